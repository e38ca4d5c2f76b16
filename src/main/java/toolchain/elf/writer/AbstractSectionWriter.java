package toolchain.elf.writer;

import com.fenreren.linker.model.Section;
import com.tools.util.IdentityMap;
import toolchain.elf.model.ElfSection;

/**
 * What the section writers share: the byte order, the machine, and the ELF section written for
 * each section of the link.
 */
public abstract class AbstractSectionWriter {

	protected final boolean		modeOn;
	protected final boolean		withSymbols;
	private final IdentityMap	written	= new IdentityMap();

	public AbstractSectionWriter(boolean modeOn, int machine, boolean withSymbols) {
		this.modeOn = modeOn;
		this.withSymbols = withSymbols;
	}

	public boolean isModeOn() {
		return modeOn;
	}

	protected void map(Section section, ElfSection elf) {
		written.put(section, elf);
	}

	/** Null when no ELF section was written for the section. */
	public ElfSection getElfSection(Section section) {
		return (ElfSection) written.get(section);
	}
}

/*
 * Assembles the header of an executable ELF object from segments, sections and symbols given one
 * call at a time. Call order matters: addContent binds a data section to whichever segment
 * addSegment added last, so contents must follow their segment. build copies both lists into the
 * header's arrays in the order they were added.
 */
package toolchain.elf.writer;

import com.fenreren.linker.model.Section;
import com.tools.util.ObjectList;
import toolchain.elf.model.ElfDataSection;
import toolchain.elf.model.ElfObject;
import toolchain.elf.model.ElfSection;
import toolchain.elf.model.ElfSegment;
import toolchain.elf.model.ElfSymbol;

/**
 * Collects the segments, sections and symbols of an executable. A content added after a segment
 * is loaded by that segment.
 */
public class SectionWriter extends AbstractSectionWriter {

	public final ElfObject	header		= new ElfObject();
	public final ObjectList	elfSections	= new ObjectList();
	private final ObjectList	segments	= new ObjectList();
	private ElfSegment		segment;

	public SectionWriter(boolean modeOn, int machine, boolean withSymbols) {
		super(modeOn, machine, withSymbols);
		header.type = 2; // ET_EXEC
		header.machine = machine;
		// In ELF's byte order codes 1 is little-endian and 2 is big-endian, so modeOn selects
		// little-endian output.
		header.data = modeOn ? 1 : 2;
	}

	public void addSegment(ElfSegment s) {
		segments.add(s);
		segment = s;
	}

	public void addContent(Section section, ElfDataSection data) {
		data.segment = segment;
		addSection(section, data);
	}

	public void addSection(Section section, ElfSection elf) {
		elfSections.add(elf);
		if (section != null)
			map(section, elf);
	}

	public void setSymbols(ElfSymbol[] symbols) {
		if (withSymbols)
			header.symbols = symbols;
	}

	public ElfObject build() {
		elfSections.toArray(header.sections = new ElfSection[elfSections.size()]);
		segments.toArray(header.segments = new ElfSegment[segments.size()]);
		return header;
	}
}

package toolchain.elf.model;

/**
 * A section of the program's data.
 */
public abstract class ElfDataSection extends ElfSection {

	public ElfDataSection(char[] name, int address, int type) {
		super(name, type);
		this.address = address;
		this.flags = SHF_ALLOC;
	}

	@Override
	public boolean hasData() {
		return true;
	}

	/** True when the file holds the section's bytes. */
	public abstract boolean hasContent();
}

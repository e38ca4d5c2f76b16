/*
 * Reserves memory without file bytes, so the size is kept in a field instead of taken from data;
 * the constructor adds the writable flag.
 */
package toolchain.elf.model;

/**
 * A section that only reserves memory (SHT_NOBITS).
 */
public class ElfReservedSection extends ElfProgramSection {

	public int	size;

	public ElfReservedSection(char[] name, int address, int type, int size) {
		super(name, address, type);
		this.size = size;
		this.flags |= 1; // SHF_WRITE
	}

	@Override
	public boolean hasContent() {
		return false;
	}

	@Override
	public int getSize() {
		return size;
	}
}

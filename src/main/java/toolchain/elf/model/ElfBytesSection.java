/*
 * An allocated section whose bytes are held in memory. Its size is the data length, and the
 * executable flag makes ElfWriter add SHF_EXECINSTR.
 */
package toolchain.elf.model;

public class ElfBytesSection extends ElfProgramSection {

	public byte[]	data;
	public boolean	executable;

	public ElfBytesSection(char[] name, int address, int type, byte[] data) {
		super(name, address, type);
		this.data = data;
	}

	@Override
	public boolean hasContent() {
		return true;
	}

	public int getDataSize() {
		return data.length;
	}

	@Override
	public int getSize() {
		return data.length;
	}
}

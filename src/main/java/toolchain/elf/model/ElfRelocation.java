package toolchain.elf.model;

public class ElfRelocation {

	public int			offset;
	public int			type;
	/** Null for the symbol index 0. */
	public ElfSymbol	symbol;
	/** Only for SHT_RELA; a REL addend is in the relocated bytes. */
	public int			addend;

	public ElfRelocation(int offset, int type, ElfSymbol symbol, int addend) {
		this.offset = offset;
		this.type = type;
		this.symbol = symbol;
		this.addend = addend;
	}
}

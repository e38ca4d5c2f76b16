package toolchain.elf.model;

/**
 * An ELF32 file: its header fields, sections and symbols.
 */
public class ElfFile {

	public int			type;
	public int			machine;
	public int			flags;
	public int			entry;
	/** EI_DATA: 1 is little-endian, 2 big-endian. */
	public int			data	= 1;
	public ElfSection[]	sections;
	public ElfSymbol[]	symbols;
}

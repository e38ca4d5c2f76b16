package toolchain.elf.model;

/**
 * A section with no data in the program: the base of the others, and the section of the
 * undefined symbols.
 */
public class ElfSection {

	public static final ElfSection	UNDEFINED	= new ElfSection(new char[0], 0);

	public static final int			SHF_ALLOC	= 2, SHF_EXECINSTR = 4;

	public char[]					name;
	public int						type;
	public int						flags;
	public int						address;
	public int						align		= 1;
	/** The segment that loads the section, if any. */
	public ElfSegment				segment;

	public ElfSection(char[] name, int type) {
		this.name = name;
		this.type = type;
	}

	public boolean hasData() {
		return false;
	}

	/** The size in bytes: what sh_size holds. */
	public int getSize() {
		return 0;
	}
}

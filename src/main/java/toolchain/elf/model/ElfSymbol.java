package toolchain.elf.model;

public class ElfSymbol {

	public static final int	SHN_ABS	= 0xfff1;

	public char[]			name;
	public int				value;
	public int				size;
	/** binding << 4 | type */
	public int				info;
	public int				other;
	/** The section index, used when section is null. */
	public int				shndx;
	public ElfSection		section;

	public ElfSymbol(char[] name, int value, int size, int info, int other, int shndx) {
		this.name = name;
		this.value = value;
		this.size = size;
		this.info = info;
		this.other = other;
		this.shndx = shndx;
	}

	public ElfSymbol(char[] name, int value, int size, int info, int other, ElfSection section) {
		this(name, value, size, info, other, 0);
		this.section = section;
	}

	public int getBinding() {
		return info >> 4;
	}

	public int getType() {
		return info & 15;
	}

	/** True when the value is relative to a section that holds no data (an undefined one). */
	public boolean isRelLit() {
		return section != null && !section.hasData();
	}
}

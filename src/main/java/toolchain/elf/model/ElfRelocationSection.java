/*
 * Holds decoded relocations and the section they patch. The size is computed from the entry count,
 * so 3 RELA entries give 36 bytes, as ElfWriter emits.
 */
package toolchain.elf.model;

/**
 * SHT_REL (9) or SHT_RELA (4): the relocations of its target section.
 */
public class ElfRelocationSection extends ElfSection {

	public static final int	SHT_RELA	= 4, SHT_REL = 9;

	public ElfSection		target;
	public ElfRelocation[]	relocations;

	public ElfRelocationSection(char[] name, int type, ElfSection target, ElfRelocation[] relocations) {
		super(name, type);
		this.target = target;
		this.relocations = relocations;
	}

	public boolean isRela() {
		return type == SHT_RELA;
	}

	@Override
	public int getSize() {
		return relocations.length * (isRela() ? 12 : 8);
	}
}

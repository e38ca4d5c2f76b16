package toolchain.elf.model;

/**
 * A section loaded with the program: the target of relocations.
 */
public abstract class ElfProgramSection extends ElfDataSection {

	public ElfProgramSection(char[] name, int address, int type) {
		super(name, address, type);
	}
}

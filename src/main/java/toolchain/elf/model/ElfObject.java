package toolchain.elf.model;

/**
 * An ELF file that is written: an executable, with its segments.
 */
public class ElfObject extends ElfFile {

	public ElfSegment[]	segments	= new ElfSegment[0];
}

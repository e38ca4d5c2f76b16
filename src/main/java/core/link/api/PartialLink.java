package core.link.api;

import toolchain.elf.model.ElfFile;

/**
 * A link whose output is a relocatable object, handed to the supports when it ends.
 */
public interface PartialLink {

	/** The output being built. */
	ElfFile getHeader();
}

package com.fenreren.linker.loaders.arch;

import toolchain.elf.model.ElfFile;

/**
 * A symbol owner read from a file of an architecture, whose header holds the architecture data.
 */
public interface ArchitectureOwner {

	ElfFile getHeader();
}

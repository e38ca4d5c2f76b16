package com.fenreren.linker.gen;

import com.fenreren.linker.GenericLinker;
import toolchain.elf.model.ElfFile;
import toolchain.elf.writer.ByteOutput;

/**
 * Writes the output in a target's own format instead of ELF.
 */
public interface OutputGenerator {

	void generate(GenericLinker linker, ByteOutput out, ElfFile file);
}

/*
 * Formats a loaded object's ELF header as readable text. It gives the machine and flags, one line
 * per section with its type and size, each relocation under its relocation section, then one line
 * per symbol.
 */
package com.fenreren.linker.gen;

import com.fenreren.linker.model.ObjectFile;
import toolchain.elf.model.ElfFile;
import toolchain.elf.model.ElfRelocation;
import toolchain.elf.model.ElfRelocationSection;
import toolchain.elf.model.ElfSection;
import toolchain.elf.model.ElfSymbol;

/**
 * Dumps an object: its sections, symbols and relocations.
 */
public class ToStringGenerator {

	public String generate(ObjectFile obj) {
		ElfFile elf = obj.getHeader();
		StringBuilder b = new StringBuilder("Object ").append(obj.name);
		b.append(String.format(" (machine %d, flags 0x%x)%n", elf.machine, elf.flags));
		for (ElfSection s : elf.sections) {
			b.append(String.format("  section %-20s type %d size %d%n", new String(s.name), s.type, s.getSize()));
			if (s instanceof ElfRelocationSection) {
				// A relocation without a symbol prints an empty name.
				for (ElfRelocation r : ((ElfRelocationSection) s).relocations)
					b.append(String.format("    relocation 0x%08x type %d %s%n", r.offset, r.type,
							r.symbol == null ? "" : new String(r.symbol.name)));
			}
		}
		for (ElfSymbol s : elf.symbols) {
			b.append(String.format("  symbol %-20s value 0x%08x size %d info 0x%02x section %s%n", new String(s.name),
					s.value, s.size, s.info, s.section == null ? "ABS" : new String(s.section.name)));
		}
		return b.toString();
	}
}

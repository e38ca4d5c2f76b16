/*
 * Makes the output bytes of a placed section and then patches them. build copies or generates the
 * contents and carries over flags and alignment; write then applies the relocations to those bytes
 * and may set the entry address. relocate depends on getRefs listing one reference per relocation
 * that has a symbol, in relocation order.
 */
package com.fenreren.linker.gen;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.loaders.ElfLoader;
import com.fenreren.linker.lscf.model.ObjectEntry;
import com.fenreren.linker.lscf.model.SectionDefinition;
import com.fenreren.linker.messages.Messages;
import com.fenreren.linker.model.Section;
import com.fenreren.linker.model.Symbol;
import com.fenreren.linker.model.UnresolvedRef;
import toolchain.elf.model.ElfBytesSection;
import toolchain.elf.model.ElfDataSection;
import toolchain.elf.model.ElfRelocation;
import toolchain.elf.writer.SectionWriter;

/**
 * Builds a laid out section's bytes, then writes its relocations into them.
 */
public class SectionBuilder {

	public ElfDataSection build(GenericLinker linker, Section s) {
		byte[] data;
		// Library sections generate their bytes in the link's byte order, object sections with
		// bytes are cloned so that relocation never writes into the loaded input, and anything
		// else becomes zeros of its size.
		if (s instanceof SectionDefinition)
			data = ((SectionDefinition) s).contents(linker.isModeOn());
		else if (s.elf instanceof ElfBytesSection)
			data = ((ElfBytesSection) s.elf).data.clone();
		else
			data = new byte[s.getVirtualSize()];
		ElfBytesSection e = new ElfBytesSection(s.getName(), s.getVirtualAddress().intValue(),
				s.getType() == 8 ? 1 : s.getType(), data);
		if (s.elf != null) {
			e.flags = s.elf.flags;
			e.executable = s.elf instanceof ElfBytesSection && ((ElfBytesSection) s.elf).executable;
		} else {
			e.flags |= 1; // SHF_WRITE
		}
		e.align = s.align;
		return e;
	}

	/** Applies the relocations; the section that holds the first entry symbol sets e_entry. */
	public void write(GenericLinker linker, SectionWriter writer, Section s, ElfDataSection data) {
		relocate(linker, s, ((ElfBytesSection) data).data);
		ObjectEntry[] entries = linker.library.objectEntries;
		if (entries.length > 0) {
			Symbol entry = linker.findSymbol(entries[0].name);
			if (entry != null && entry.getSection() == s)
				writer.header.entry = entry.getValue().intValue();
		}
	}

	/**
	 * Applies each relocation of an object section to data, a copy of its bytes. A relocation
	 * whose symbol stayed unresolved is reported, unless the reference walk reported it.
	 */
	public void relocate(GenericLinker linker, Section s, byte[] data) {
		UnresolvedRef[] refs = linker.getRefs(s);
		ElfLoader loader = (ElfLoader) s.getOwner().getDomain();
		int address = s.getVirtualAddress().intValue();
		int k = 0;
		for (ElfRelocation r : s.relocations) {
			// A relocation with no symbol is applied with value 0; k advances only for relocations
			// that have a symbol.
			int value = 0;
			if (r.symbol != null) {
				UnresolvedRef ref = refs[k++];
				Symbol sym = ref.getSymbol();
				if (sym == null) {
					if (!walked(linker, ref))
						linker.reporter.reportAt(s.getOwner().getLocation(), new Messages().unresolvedSymbol(ref.getName()));
					continue;
				}
				value = sym.getValue().intValue();
			}
			// The place passed is the section's address plus the offset; a false result means the
			// loader does not know the relocation type.
			if (!loader.relocate(data, r.offset, r.type, value, address + r.offset, r.addend, s.rela, linker.isModeOn()))
				linker.reporter.reportAt(s.getOwner().getLocation(), new Messages().unknownRelocation(r.type, s.getName()));
		}
	}

	private static boolean walked(GenericLinker linker, UnresolvedRef ref) {
		// Scans the pending references from pendingIndex down to 0, comparing by identity.
		for (int i = linker.pendingIndex + 1; --i >= 0;) {
			if (linker.pendingRefs[i] == ref)
				return true;
		}
		return false;
	}
}

package com.fenreren.linker.gen;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.lscf.ReferenceCollector;
import com.fenreren.linker.lscf.model.SectionDefinition;
import com.fenreren.linker.model.ObjectFile;
import com.fenreren.linker.model.Section;
import toolchain.elf.model.ElfRelocation;

/**
 * Queues the references a section makes: one for each relocation with a symbol, in relocation
 * order, so that getRefs lists them in that order.
 */
public class FindAllReferencedSymbols {

	public void find(Section s, GenericLinker linker) {
		if (s instanceof SectionDefinition) {
			new ReferenceCollector().collectSection((SectionDefinition) s, linker);
			return;
		}
		ObjectFile obj = (ObjectFile) s.getOwner();
		for (ElfRelocation r : s.relocations) {
			if (r.symbol != null)
				linker.addPendingRef(obj.refOf(r.symbol), obj);
		}
	}
}

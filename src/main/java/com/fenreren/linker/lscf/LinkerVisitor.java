package com.fenreren.linker.lscf;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.lscf.model.LayoutElement;
import com.fenreren.linker.lscf.model.OrderingDirective;
import com.fenreren.linker.lscf.model.SymbolDefinition;
import com.fenreren.linker.messages.Messages;

/**
 * Walks the library model and checks what holds in every phase: each place names a known
 * ordering.
 */
public class LinkerVisitor {

	protected final GenericLinker	linker;

	public LinkerVisitor(GenericLinker linker) {
		this.linker = linker;
	}

	public void visit(LayoutElement memory) {
		for (int i = 0; i < memory.directives.size(); i++) {
			OrderingDirective d = (OrderingDirective) memory.directives.elements[i];
			if (d.key != null && linker.library.orderings.get(d.key) == null)
				linker.reporter.reportAt(d.info, new Messages().unknownOrdering(d.key));
		}
	}

	/** Nothing holds of a define in every phase. */
	public void visit(SymbolDefinition definition) {
	}
}

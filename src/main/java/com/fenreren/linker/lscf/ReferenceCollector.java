/*
 * Walks the expression trees of the library's memories, symbols and sections and hands each symbol
 * reference it meets to the linker as a pending reference owned by the linker's library. Binary
 * expressions are followed into both sides; constants and any other expression add nothing.
 */
package com.fenreren.linker.lscf;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.lscf.model.BinaryExpression;
import com.fenreren.linker.lscf.model.Expression;
import com.fenreren.linker.lscf.model.LayoutElement;
import com.fenreren.linker.lscf.model.Library;
import com.fenreren.linker.lscf.model.LibrarySymbol;
import com.fenreren.linker.lscf.model.SectionDefinition;
import com.fenreren.linker.lscf.model.SymbolReference;

/**
 * Queues the symbol references of the library's expressions in the reference walk.
 */
public class ReferenceCollector {

	/** The references of the memories, which every link evaluates. */
	public void collectLibrary(Library library, GenericLinker linker) {
		for (LayoutElement memory : library.layoutElements) {
			collect(memory.address, linker);
			collect(memory.size, linker);
			// An absent expression, such as a missing load address, is null and passes through
			// collect untouched, since null is no instance of either type.
			collect(memory.loadAddress, linker);
		}
	}

	public void collectSymbol(LibrarySymbol symbol, GenericLinker linker) {
		collect(symbol.value, linker);
	}

	public void collectSection(SectionDefinition section, GenericLinker linker) {
		collect(section.sizeExpression, linker);
		collect(section.alignExpression, linker);
		// Words, when present, are walked from last to first.
		for (int i = section.words == null ? 0 : section.words.length; --i >= 0;)
			collect(section.words[i], linker);
	}

	private void collect(Expression e, GenericLinker linker) {
		if (e instanceof SymbolReference) {
			linker.addPendingRef((SymbolReference) e, linker.library);
		} else if (e instanceof BinaryExpression) {
			collect(((BinaryExpression) e).left, linker);
			collect(((BinaryExpression) e).right, linker);
		}
	}
}

package com.fenreren.linker.gen;

import com.fenreren.linker.model.Section;

/**
 * The order in which the sections were reached.
 */
public class DefaultOrdering implements SymbolOrdering {

	@Override
	public int compare(Section a, Section b) {
		return 0;
	}
}

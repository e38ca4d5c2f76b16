package com.fenreren.linker.gen;

import com.fenreren.linker.model.ObjectFile;
import com.fenreren.linker.model.Section;

/**
 * Sections sorted by the name of their object file (the unit); within one unit in declaration
 * order. Library sections come last.
 */
public class UnitOrdering extends DeclarationOrdering {

	public UnitOrdering(ObjectFile[] objects, int count) {
		super(objects, count);
	}

	private static String unitName(Section s) {
		return s.getOwner() instanceof ObjectFile ? ((ObjectFile) s.getOwner()).name : "\uffff";
	}

	@Override
	public int compare(Section a, Section b) {
		int c = unitName(a).compareTo(unitName(b));
		return c != 0 ? c : super.compare(a, b);
	}
}

/*
 * Orders sections by name as Java strings compare them, and breaks ties with the inherited object
 * and section order.
 */
package com.fenreren.linker.gen;

import com.fenreren.linker.model.ObjectFile;
import com.fenreren.linker.model.Section;

/**
 * Sections sorted by name; equal names in declaration order.
 */
public class NameOrdering extends DeclarationOrdering {

	public NameOrdering(ObjectFile[] objects, int count) {
		super(objects, count);
	}

	@Override
	public int compare(Section a, Section b) {
		int c = new String(a.getName()).compareTo(new String(b.getName()));
		return c != 0 ? c : super.compare(a, b);
	}
}

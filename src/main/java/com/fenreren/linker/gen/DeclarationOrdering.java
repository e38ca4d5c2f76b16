package com.fenreren.linker.gen;

import com.fenreren.linker.model.ObjectFile;
import com.fenreren.linker.model.Section;

import java.util.Arrays;

/**
 * The command line order of the objects, then the order of the sections in each object. Library
 * sections come after the objects' sections.
 */
public class DeclarationOrdering implements SymbolOrdering {

	private final ObjectFile[]	objects;

	public DeclarationOrdering(ObjectFile[] objects, int count) {
		this.objects = Arrays.copyOf(objects, count);
	}

	private int unit(Section s) {
		int i = objects.length;
		while (--i >= 0 && objects[i] != s.getOwner())
			;
		return i < 0 ? objects.length : i;
	}

	private static int index(Section s) {
		return s.getOwner() instanceof ObjectFile ? Arrays.asList(((ObjectFile) s.getOwner()).getSections()).indexOf(s) : 0;
	}

	@Override
	public int compare(Section a, Section b) {
		int c = Integer.compare(unit(a), unit(b));
		return c != 0 ? c : Integer.compare(index(a), index(b));
	}
}

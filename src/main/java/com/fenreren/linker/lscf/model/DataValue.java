package com.fenreren.linker.lscf.model;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.gen.Value;
import com.fenreren.linker.model.Section;
import com.fenreren.util.source.SourceInfo;

/**
 * The value of dataRef; without one, the start (kind 1) or end (kind 2) of the reached sections
 * named name, or 0 when there are none.
 */
public class DataValue implements Expression {

	private final GenericLinker	linker;
	public Value			dataRef;
	private final int		kind;
	private final char[]	name;

	public DataValue(SourceInfo info, GenericLinker linker, Value dataRef, int kind, char[] name) {
		this.linker = linker;
		this.dataRef = dataRef;
		this.kind = kind;
		this.name = name;
	}

	@Override
	public Value evaluate() {
		if (dataRef != null)
			return dataRef;
		Section s = bound();
		return linker.newLongValue(s == null ? 0 : kind == 1 ? start(s) : end(s));
	}

	/** The reached section that gives the bound: the lowest for the start, the highest for the end. */
	public Section bound() {
		Section[] sections = linker.ownerOf(name);
		Section bound = null;
		for (int i = sections == null ? 0 : sections.length; --i >= 0;) {
			Section s = sections[i];
			if (bound == null || (kind == 1 ? start(s) < start(bound) : end(s) > end(bound)))
				bound = s;
		}
		return bound;
	}

	private static long start(Section s) {
		return s.getVirtualAddress().intValue() & 0xffffffffL;
	}

	private static long end(Section s) {
		return start(s) + s.getVirtualSize();
	}
}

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
		Section[] sections = linker.ownerOf(name);
		long bound = sections == null ? 0 : kind == 1 ? Long.MAX_VALUE : Long.MIN_VALUE;
		for (int i = sections == null ? 0 : sections.length; --i >= 0;) {
			long start = sections[i].getVirtualAddress().intValue() & 0xffffffffL;
			bound = kind == 1 ? Math.min(bound, start) : Math.max(bound, start + sections[i].getVirtualSize());
		}
		return linker.newLongValue(bound);
	}
}

/*
 * Wraps a value fixed at parse time; evaluate hands back that same Value object on every call.
 */
package com.fenreren.linker.lscf.model;

import com.fenreren.linker.gen.Value;
import com.fenreren.util.source.SourceInfo;

public class Constant implements Expression {

	private final Value	value;

	public Constant(SourceInfo info, Value value) {
		this.value = value;
	}

	@Override
	public Value evaluate() {
		return value;
	}
}

/*
 * Evaluates both sides afresh on each call and folds them into a new constant value; any op other
 * than MULTIPLY adds.
 */
package com.fenreren.linker.lscf.model;

import com.fenreren.linker.gen.ConstantValue;
import com.fenreren.linker.gen.Value;
import com.fenreren.util.source.SourceInfo;

/**
 * left op right, where op 1 adds and op 5 multiplies.
 */
public class BinaryExpression implements Expression {

	public static final int	ADD	= 1, MULTIPLY = 5;

	public final int		op;
	public final Expression	left;
	public final Expression	right;

	public BinaryExpression(SourceInfo info, int op, Expression left, Expression right) {
		this.op = op;
		this.left = left;
		this.right = right;
	}

	@Override
	public Value evaluate() {
		// The int results widen to long with their sign: an intValue of -1 stays -1, not
		// 4294967295.
		long l = left.evaluate().intValue();
		long r = right.evaluate().intValue();
		return new ConstantValue(op == MULTIPLY ? l * r : l + r);
	}
}

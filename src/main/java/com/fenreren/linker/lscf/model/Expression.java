package com.fenreren.linker.lscf.model;

import com.fenreren.linker.gen.Value;

/**
 * An expression of the linker configuration. Evaluating a reference to an unresolved symbol
 * throws its message.
 */
public interface Expression {

	Value evaluate();
}

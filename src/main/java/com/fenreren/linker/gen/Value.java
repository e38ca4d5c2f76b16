package com.fenreren.linker.gen;

/**
 * A value of the link, known once what it depends on is laid out.
 */
public interface Value {

	int intValue();
}

/*
 * Holds a fixed value and returns its low 32 bits from intValue.
 */
package com.fenreren.linker.gen;

public class ConstantValue implements Value {

	private final long	value;

	public ConstantValue(long value) {
		this.value = value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}
}

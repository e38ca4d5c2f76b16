package com.fenreren.linker.model;

/**
 * A reference to a symbol by name, bound to the symbol once resolved. A switch reference (to an
 * undefined weak symbol) is bound to 0 when nothing defines the name.
 */
public class UnresolvedRef {

	private final char[]	name;
	private final boolean	isSwitch;
	private Symbol			symbol;

	public UnresolvedRef(char[] name, boolean isSwitch) {
		this.name = name;
		this.isSwitch = isSwitch;
	}

	public char[] getName() {
		return name;
	}

	public boolean isSwitch() {
		return isSwitch;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}
}

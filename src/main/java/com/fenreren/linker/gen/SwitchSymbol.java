package com.fenreren.linker.gen;

import com.fenreren.linker.model.Symbol;
import com.fenreren.linker.model.SymbolOwner;

/**
 * The symbol a switch reference is bound to when nothing defines it. Kind 1 is ignored.
 */
public class SwitchSymbol extends Symbol {

	public final int	kind;
	private final Value	value;

	public SwitchSymbol(SymbolOwner owner, char[] name, Value value, int kind) {
		super(owner, name, null, 0, 0, false, true);
		this.value = value;
		this.kind = kind;
	}

	@Override
	public Value getValue() {
		return value;
	}
}

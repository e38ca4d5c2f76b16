package com.fenreren.linker.lscf.model;

import com.fenreren.linker.gen.Value;
import com.fenreren.linker.messages.Messages;
import com.fenreren.linker.model.Symbol;
import com.fenreren.linker.model.UnresolvedRef;
import com.fenreren.util.source.SourceInfo;

/**
 * A symbol used in an expression: its value is the symbol's.
 */
public class SymbolReference extends UnresolvedRef implements Expression {

	public final SourceInfo	info;

	public SymbolReference(SourceInfo info, char[] name) {
		super(name, false);
		this.info = info;
	}

	/** A reference bound to the symbol from the start. */
	public SymbolReference(SourceInfo info, Symbol symbol) {
		this(info, symbol.getName());
		setSymbol(symbol);
	}

	@Override
	public Value evaluate() {
		if (getSymbol() == null)
			throw new Messages(info.file, info.line).unresolvedSymbol(getName());
		return getSymbol().getValue();
	}
}

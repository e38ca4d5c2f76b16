package com.fenreren.linker.lscf.model;

import com.fenreren.linker.gen.Value;
import com.fenreren.linker.model.Section;
import com.fenreren.linker.model.Symbol;
import com.fenreren.linker.values.SectionAddress;

/**
 * "define SYMBOL EXPR", or a symbol a support defines. value is the expression the reference walk
 * follows, finalValue the one the symbol evaluates to. A required symbol is written to a full
 * link's output even when nothing references it.
 */
public class SymbolDefinition extends LibrarySymbol {

	public int			priority;
	public boolean		required;
	public Expression	finalValue;

	public SymbolDefinition(LayoutInfo info, Library owner, char[] name, int priority, boolean required,
			Expression value) {
		super(info, owner, name, value);
		this.priority = priority;
		this.required = required;
		this.finalValue = value;
	}

	/** The section the value is an address in: that of a referenced symbol, or an addressed section. */
	@Override
	public Section getSection() {
		if (finalValue instanceof SymbolReference) {
			Symbol target = ((SymbolReference) finalValue).getSymbol();
			return target == null ? null : target.getSection();
		}
		if (finalValue instanceof DataValue && ((DataValue) finalValue).dataRef instanceof SectionAddress)
			return ((SectionAddress) ((DataValue) finalValue).dataRef).section;
		return null;
	}

	@Override
	public Value getValue() {
		return finalValue.evaluate();
	}
}

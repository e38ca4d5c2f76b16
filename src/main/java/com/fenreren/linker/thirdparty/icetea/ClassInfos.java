package com.fenreren.linker.thirdparty.icetea;

import com.fenreren.linker.gen.Value;
import com.fenreren.linker.lscf.model.Constant;
import com.fenreren.linker.lscf.model.SymbolDefinition;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.RuntimeClassDescriptor;

/**
 * A class linked by its id symbol, and its id once colored.
 */
public class ClassInfos {

	public final SymbolDefinition		symbol;
	public final RuntimeClassDescriptor	descriptor;
	public int							id	= -1;

	public ClassInfos(SymbolDefinition symbol, RuntimeClassDescriptor descriptor) {
		this.symbol = symbol;
		this.descriptor = descriptor;
	}

	/** The id becomes the id symbol's value. */
	public void setId(Value id) {
		this.id = id.intValue();
		symbol.value = symbol.finalValue = new Constant(symbol.info, id);
	}
}

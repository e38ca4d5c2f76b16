package com.fenreren.linker.lscf.model;

import com.fenreren.linker.model.UnresolvedRef;

/**
 * A symbol a support needs in the link.
 */
public class SymbolRequest extends UnresolvedRef {

	public SymbolRequest(char[] name) {
		super(name, false);
	}
}

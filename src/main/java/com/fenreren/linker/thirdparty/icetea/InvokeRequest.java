package com.fenreren.linker.thirdparty.icetea;

import com.fenreren.linker.lscf.model.Expression;
import com.fenreren.linker.lscf.model.SymbolDefinition;

/**
 * What an invoke is built from: the invoke routine's name, the symbol it serves and the values
 * that follow the routine's address.
 */
public interface InvokeRequest {

	char[] getInvokeSymbolName();

	SymbolDefinition getSymbol();

	Expression[] getCallSymbols();
}

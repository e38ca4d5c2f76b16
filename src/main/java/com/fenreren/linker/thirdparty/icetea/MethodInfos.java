package com.fenreren.linker.thirdparty.icetea;

import com.fenreren.linker.lscf.model.SymbolDefinition;

/**
 * A method bound by its virtual symbol, with the implementations of the classes linked so far.
 */
public class MethodInfos {

	public final SymbolDefinition			symbol;
	public final char[][]					className;
	public final char[]						name;
	public final MethodImplementationList	implementations	= new MethodImplementationList();
	public ImplementationSet				implementationSet;
	public char[]							invokeName;

	public MethodInfos(SymbolDefinition symbol, char[][] className, char[] name) {
		this.symbol = symbol;
		this.className = className;
		this.name = name;
	}

	public void addImplementation(MethodImplementation m) {
		implementations.add(m);
	}
}

package com.fenreren.linker.thirdparty.icetea;

import com.fenreren.linker.lscf.model.SymbolDefinition;

import java.util.ArrayList;

/**
 * The methods of one prototype that virtual symbols bound.
 */
public class PrototypeGroup {

	private final ArrayList<MethodInfos>	methods	= new ArrayList<>();

	/** The method of the interned name, or null. */
	public MethodInfos find(char[] name) {
		for (MethodInfos m : methods) {
			if (m.name == name)
				return m;
		}
		return null;
	}

	public MethodInfos bind(SymbolDefinition symbol, char[][] className, char[] methodName) {
		MethodInfos m = new MethodInfos(symbol, className, methodName);
		methods.add(m);
		return m;
	}

	public MethodInfos[] getMethods() {
		return methods.toArray(new MethodInfos[0]);
	}
}

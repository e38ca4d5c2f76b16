package com.fenreren.linker.thirdparty.icetea.model.descriptors;

/**
 * A named set of methods that classes implement. Names are interned.
 */
public class PrototypeDescriptor {

	public final char[][]			name;
	public final PrototypeMethod[]	methods;

	public PrototypeDescriptor(char[][] name, PrototypeMethod[] methods) {
		this.name = name;
		this.methods = methods;
	}

	/** The method of the interned name, or null. */
	public PrototypeMethod findMethod(char[] methodName) {
		for (PrototypeMethod m : methods) {
			if (m.name == methodName)
				return m;
		}
		return null;
	}
}

package com.fenreren.linker.thirdparty.icetea.model.descriptors;

/**
 * A method of a prototype, and the symbol that implements it (null: built from the class name).
 */
public class PrototypeMethod {

	public final char[]	name;
	public final char[]	implementationName;

	public PrototypeMethod(char[] name, char[] implementationName) {
		this.name = name;
		this.implementationName = implementationName;
	}
}

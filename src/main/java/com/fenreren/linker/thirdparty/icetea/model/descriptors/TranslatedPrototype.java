package com.fenreren.linker.thirdparty.icetea.model.descriptors;

/**
 * A prototype of a native API whose implementation names are built for one class.
 */
public class TranslatedPrototype extends PrototypeDescriptor {

	public TranslatedPrototype(char[][] name, PrototypeMethod[] methods) {
		super(name, methods);
	}
}

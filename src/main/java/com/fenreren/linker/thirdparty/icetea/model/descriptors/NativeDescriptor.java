package com.fenreren.linker.thirdparty.icetea.model.descriptors;

/**
 * A native: a prototype that classes implement, with a singleton when flagged.
 */
public class NativeDescriptor extends PrototypeDescriptor {

	public final boolean	singleton;

	public NativeDescriptor(char[][] name, PrototypeMethod[] methods, boolean singleton) {
		super(name, methods);
		this.singleton = singleton;
	}
}

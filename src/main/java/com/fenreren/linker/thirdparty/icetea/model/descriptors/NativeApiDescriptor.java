package com.fenreren.linker.thirdparty.icetea.model.descriptors;

/**
 * A native API: classes named after its prefix implement its prototypes, for the native named by
 * its annotation.
 */
public class NativeApiDescriptor {

	public final char[]					prefix;
	public final char[][]				annotationName;
	public final boolean				singleton;
	public final boolean				sealed;
	public char[][]						classNames;
	public PrototypeDescriptor[]		prototypes;

	public NativeApiDescriptor(char[] prefix, char[][] annotationName, boolean singleton, boolean sealed) {
		this.prefix = prefix;
		this.annotationName = annotationName;
		this.singleton = singleton;
		this.sealed = sealed;
	}
}

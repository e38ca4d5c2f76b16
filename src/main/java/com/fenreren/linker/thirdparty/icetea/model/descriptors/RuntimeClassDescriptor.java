/*
 * Describes a runtime class by its qualified name, the prototypes it implements, and two flags.
 */
package com.fenreren.linker.thirdparty.icetea.model.descriptors;

import com.tools.util.QualifiedNames;

public class RuntimeClassDescriptor {

	public final char[][]				name;
	public final PrototypeDescriptor[]	prototypes;
	public final boolean				singleton;
	public final boolean				generated;

	public RuntimeClassDescriptor(char[][] name, PrototypeDescriptor[] prototypes, boolean singleton,
			boolean generated) {
		this.name = name;
		this.prototypes = prototypes;
		this.singleton = singleton;
		this.generated = generated;
	}

	/**
	 * Matches names by content through QualifiedNames.equal, unlike the reference test of
	 * findMethod. Returns the first match in array order, or null.
	 */
	public PrototypeDescriptor findPrototype(char[][] prototypeName) {
		for (PrototypeDescriptor p : prototypes) {
			if (QualifiedNames.equal(p.name, prototypeName))
				return p;
		}
		return null;
	}
}

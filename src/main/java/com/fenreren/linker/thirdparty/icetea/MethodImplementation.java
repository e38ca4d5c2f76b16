package com.fenreren.linker.thirdparty.icetea;

import com.fenreren.linker.lscf.model.SymbolReference;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.PrototypeMethod;

/**
 * A class's implementation of a method: a reference to the implementing symbol.
 */
public class MethodImplementation {

	public final ClassInfos			classInfos;
	public final PrototypeMethod	prototypeMethod;
	public final SymbolReference	value;

	public MethodImplementation(ClassInfos classInfos, PrototypeMethod prototypeMethod, SymbolReference value) {
		this.classInfos = classInfos;
		this.prototypeMethod = prototypeMethod;
		this.value = value;
	}
}

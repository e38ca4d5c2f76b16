package com.fenreren.linker.thirdparty.icetea;

import com.fenreren.linker.lscf.model.SymbolDefinition;
import com.fenreren.linker.lscf.model.SymbolReference;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.NativeDescriptor;

/**
 * A singleton symbol of a native, bound once a class implementing the native is linked.
 */
public class PendingSingleton {

	public final SymbolDefinition	symbol;
	public final NativeDescriptor	nativeDescriptor;
	public ClassInfos				classInfos;
	public SymbolReference			value;

	public PendingSingleton(SymbolDefinition symbol, NativeDescriptor nativeDescriptor) {
		this.symbol = symbol;
		this.nativeDescriptor = nativeDescriptor;
	}

	/** value refers to the class's singleton function. */
	public void bind(ClassInfos classInfos, SymbolReference value) {
		this.classInfos = classInfos;
		this.value = value;
	}
}

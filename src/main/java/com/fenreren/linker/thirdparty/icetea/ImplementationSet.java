package com.fenreren.linker.thirdparty.icetea;

import java.util.Arrays;

/**
 * The implementations of a method indexed by class id; a slot with no class is null.
 */
public class ImplementationSet {

	public MethodImplementation[]	entries	= new MethodImplementation[0];

	public void add(MethodImplementation m) {
		int id = m.classInfos.id;
		if (id >= entries.length)
			entries = Arrays.copyOf(entries, id + 1);
		entries[id] = m;
	}

	public MethodImplementation first() {
		for (MethodImplementation m : entries) {
			if (m != null)
				return m;
		}
		return null;
	}

	/** True when other has the same implementation in every slot this set fills. */
	public boolean isCompatible(ImplementationSet other) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] != null && (i >= other.entries.length || other.entries[i] == null
					|| other.entries[i].prototypeMethod.implementationName != entries[i].prototypeMethod.implementationName))
				return false;
		}
		return true;
	}
}

package com.fenreren.linker.loaders;

import com.fenreren.linker.GenericLinker;

/**
 * Reads the inputs of one kind of file. Loaders are found through Services.
 */
public abstract class LibraryLoader {

	protected GenericLinker	linker;

	public void initialize(GenericLinker linker) {
		this.linker = linker;
	}

	public String printableName() {
		return getClass().getSimpleName();
	}
}

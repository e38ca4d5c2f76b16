package com.fenreren.linker.loaders;

import com.fenreren.linker.loaders.arch.ArchitectureOwner;
import com.fenreren.linker.model.SymbolDomain;
import core.link.api.PartialLink;

/**
 * A domain whose owners carry architecture data.
 */
public interface ArchitectureDomain extends SymbolDomain {

	/** Copies the owner's architecture data into the partial link's output. */
	void copyArchitectureData(ArchitectureOwner owner, PartialLink link);
}

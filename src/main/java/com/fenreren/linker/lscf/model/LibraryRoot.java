package com.fenreren.linker.lscf.model;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.gen.GeneratorSupport;
import com.fenreren.linker.model.Section;
import com.fenreren.util.source.SourceInfo;

/**
 * A section the library defines.
 */
public abstract class LibraryRoot extends Section {

	public final SourceInfo	info;

	protected LibraryRoot(Library owner, SourceInfo info, char[] name, int type) {
		super(owner, GeneratorSupport.intern(name), type, null);
		this.info = info;
	}

	/** Computes what the section's size depends on, once the reference walk is over. */
	public abstract void resolve(GenericLinker linker);
}

package com.fenreren.linker.lscf.model;

import com.fenreren.util.source.SourceInfo;

/**
 * "search SYMBOL": a reference the library makes, a root of the reference walk.
 */
public class LibrarySearch extends SymbolReference {

	public LibrarySearch(SourceInfo info, char[] name) {
		super(info, name);
	}
}

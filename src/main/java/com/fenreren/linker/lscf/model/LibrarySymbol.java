package com.fenreren.linker.lscf.model;

import com.fenreren.linker.model.Symbol;
import com.fenreren.util.source.SourceInfo;

/**
 * A symbol the library defines by an expression. It is a weak default: an object's definition
 * wins.
 */
public abstract class LibrarySymbol extends Symbol {

	public final SourceInfo	info;
	public Expression		value;

	protected LibrarySymbol(SourceInfo info, Library owner, char[] name, Expression value) {
		super(owner, name, null, 0, 0, true, true);
		this.info = info;
		this.value = value;
	}
}

package com.fenreren.linker.lscf.model;

import com.fenreren.util.source.SourceInfo;

/**
 * "entry SYMBOL": a requested name; the first is the entry point.
 */
public class ObjectEntry {

	public final char[]	name;

	public ObjectEntry(SourceInfo info, char[] name) {
		this.name = name;
	}
}

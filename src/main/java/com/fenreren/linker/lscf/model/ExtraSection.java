package com.fenreren.linker.lscf.model;

import com.fenreren.util.source.SourceInfo;

/**
 * "extra NAME": a section whose bounds symbols the supports publish.
 */
public class ExtraSection {

	public final char[]	name;

	public ExtraSection(SourceInfo info, char[] name) {
		this.name = name;
	}
}

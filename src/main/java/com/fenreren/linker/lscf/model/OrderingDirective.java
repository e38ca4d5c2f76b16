package com.fenreren.linker.lscf.model;

import com.fenreren.util.source.SourceInfo;

/**
 * "place PATTERN [KEY]": selects reached sections by name, ordered by the ordering KEY names. A
 * trailing '*' in the pattern matches any rest.
 */
public class OrderingDirective {

	public final SourceInfo	info;
	public final char[]		pattern;
	public final char[]		key;

	public OrderingDirective(SourceInfo info, char[] pattern, char[] key) {
		this.info = info;
		this.pattern = pattern;
		this.key = key;
	}

	public boolean matches(char[] name) {
		String p = new String(pattern);
		String n = new String(name);
		return p.endsWith("*") ? n.startsWith(p.substring(0, p.length() - 1)) : n.equals(p);
	}
}

package com.tools.util;

import java.util.HashMap;

/**
 * Returns one shared array for each distinct name, so that interned names compare by reference.
 */
public class CharInterner {

	private final HashMap<String, char[]>	table;

	public CharInterner(int size) {
		table = new HashMap<>(size);
	}

	public char[] intern(char[] chars, int start, int end) {
		return table.computeIfAbsent(new String(chars, start, end - start), String::toCharArray);
	}
}

package com.tools.util;

import java.util.HashMap;

/**
 * Maps names, compared by content, to ints. A missing name maps to 0.
 */
public class CharArrayMap {

	private final HashMap<String, Integer>	map	= new HashMap<>();

	public void put(char[] name, int value) {
		map.put(new String(name), value);
	}

	public int get(char[] name) {
		Integer value = map.get(new String(name));
		return value == null ? 0 : value;
	}
}

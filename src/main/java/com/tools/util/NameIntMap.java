package com.tools.util;

import java.util.HashMap;

/**
 * Maps qualified names, compared by content, to ints. A missing name maps to 0.
 */
public class NameIntMap {

	private final HashMap<String, Integer>	map	= new HashMap<>();

	public void put(char[][] name, int value) {
		map.put(QualifiedNames.toString(name), value);
	}

	public int get(char[][] name) {
		Integer value = map.get(QualifiedNames.toString(name));
		return value == null ? 0 : value;
	}
}

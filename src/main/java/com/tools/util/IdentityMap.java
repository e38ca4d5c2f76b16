package com.tools.util;

import java.util.IdentityHashMap;

/**
 * A map keyed by object identity. Keys are listed in the order they were first put.
 */
public class IdentityMap {

	private final IdentityHashMap<Object, Object>	map		= new IdentityHashMap<>();
	private final ObjectList						order	= new ObjectList();

	public Object get(Object key) {
		return map.get(key);
	}

	public void put(Object key, Object value) {
		if (map.put(key, value) == null)
			order.add(key);
	}

	public int size() {
		return order.size();
	}

	public Object[] keys() {
		Object[] keys = new Object[size()];
		order.toArray(keys);
		return keys;
	}

	/** Copies the keys, in insertion order, into the given array. */
	public void toArray(Object[] array) {
		order.toArray(array);
	}
}

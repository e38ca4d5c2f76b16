/*
 * Stores objects in a public array that grows when full; size is lastIndex + 1, so an empty list
 * has lastIndex -1.
 */
package com.tools.util;

/**
 * A growable array. Callers read elements up to lastIndex directly.
 */
public class ObjectList {

	public Object[]	elements;
	public int		lastIndex	= -1;

	public ObjectList() {
		this(10);
	}

	public ObjectList(int capacity) {
		elements = new Object[capacity];
	}

	public void add(Object o) {
		// Once the incremented index reaches the capacity n, the array grows to 2n+1 slots; the +1
		// lets a zero-capacity list grow (0 gives 1).
		if (++lastIndex == elements.length)
			System.arraycopy(elements, 0, elements = new Object[lastIndex * 2 + 1], 0, lastIndex);
		elements[lastIndex] = o;
	}

	public void addElement(Object o) {
		add(o);
	}

	public void addAll(Object[] array) {
		for (Object o : array)
			add(o);
	}

	public int size() {
		return lastIndex + 1;
	}

	public void toArray(Object[] array) {
		System.arraycopy(elements, 0, array, 0, lastIndex + 1);
	}
}

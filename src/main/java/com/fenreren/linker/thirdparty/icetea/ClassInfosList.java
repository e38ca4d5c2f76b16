/*
 * A growable array of ClassInfos. lastIndex is the last filled slot, and -1 when the list is
 * empty.
 */
package com.fenreren.linker.thirdparty.icetea;

public class ClassInfosList {

	public ClassInfos[]	elements	= new ClassInfos[10];
	public int			lastIndex	= -1;

	public void add(ClassInfos c) {
		// The array doubles when full: the 11th add copies 10 entries into 20 slots.
		if (++lastIndex == elements.length)
			System.arraycopy(elements, 0, elements = new ClassInfos[lastIndex * 2], 0, lastIndex);
		elements[lastIndex] = c;
	}
}

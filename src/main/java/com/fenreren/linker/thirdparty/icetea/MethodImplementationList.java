/*
 * A growable array of MethodImplementation. lastIndex is the last filled slot, and -1 when the
 * list is empty.
 */
package com.fenreren.linker.thirdparty.icetea;

public class MethodImplementationList {

	public MethodImplementation[]	elements	= new MethodImplementation[4];
	public int						lastIndex	= -1;

	public void add(MethodImplementation m) {
		// Capacity starts at 4, so the 5th add doubles it to 8.
		if (++lastIndex == elements.length)
			System.arraycopy(elements, 0, elements = new MethodImplementation[lastIndex * 2], 0, lastIndex);
		elements[lastIndex] = m;
	}
}

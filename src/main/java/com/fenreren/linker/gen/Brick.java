package com.fenreren.linker.gen;

import com.fenreren.linker.model.Section;

/**
 * A memory of the layout with the sections placed in it, in address order.
 */
public class Brick {

	public final char[]		name;
	public final Value		virtualAddress;
	public final Value		physicalAddress;
	private final boolean	loaded;
	public Section[]		sections	= new Section[8];
	public int				lastSection	= -1;
	/** The bytes used, from the address to the end of the last section. */
	public int				size;

	public Brick(char[] name, int virtualAddress, int physicalAddress, boolean loaded) {
		this.name = name;
		this.virtualAddress = new ConstantValue(virtualAddress);
		this.physicalAddress = new ConstantValue(physicalAddress);
		this.loaded = loaded;
	}

	/** False for a reserved memory, whose sections take no room in the file. */
	public boolean isLoaded() {
		return loaded;
	}

	public void add(Section s) {
		if (++lastSection == sections.length)
			System.arraycopy(sections, 0, sections = new Section[lastSection * 2], 0, lastSection);
		sections[lastSection] = s;
	}
}

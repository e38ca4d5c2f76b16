/*
 * Holds one defined symbol and computes its address on demand. getValue adds the offset to its
 * section's current virtual address, or returns the offset alone when there is no section. For
 * example, offset 0x10 in a section placed at 0x8000 gives 0x8010.
 */
package com.fenreren.linker.model;

import com.fenreren.linker.gen.ConstantValue;
import com.fenreren.linker.gen.Value;

/**
 * A symbol defined at an offset in a section, or at an absolute value when it has no section.
 */
public class Symbol {

	private final SymbolOwner	owner;
	private final char[]		name;
	private final Section		section;
	private final int			offset;
	private final int			size;
	private final boolean		global;
	private final boolean		weak;

	public Symbol(SymbolOwner owner, char[] name, Section section, int offset, int size, boolean global,
			boolean weak) {
		this.owner = owner;
		this.name = name;
		this.section = section;
		this.offset = offset;
		this.size = size;
		this.global = global;
		this.weak = weak;
	}

	public SymbolOwner getOwner() {
		return owner;
	}

	public char[] getName() {
		return name;
	}

	public Section getSection() {
		return section;
	}

	public int getSize() {
		return size;
	}

	public boolean isGlobal() {
		return global;
	}

	public boolean isWeak() {
		return weak;
	}

	/**
	 * The section address is read at each call, so before the section is placed its address counts
	 * as 0.
	 */
	public Value getValue() {
		return new ConstantValue(section == null ? offset : section.getVirtualAddress().intValue() + offset);
	}
}

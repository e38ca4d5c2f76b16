package com.fenreren.linker.model;

import com.fenreren.linker.gen.ConstantValue;
import com.fenreren.linker.gen.Value;
import toolchain.elf.model.ElfBytesSection;
import toolchain.elf.model.ElfProgramSection;
import toolchain.elf.model.ElfRelocation;

/**
 * A section of the link: a program section of an object file, or a section the library defines.
 * The layout gives it its run (virtual) and load (physical) addresses.
 */
public class Section {

	private final SymbolOwner	owner;
	private final char[]		name;
	private final int			type;
	/** The object's section; null for a library section. */
	public final ElfProgramSection	elf;
	public ElfRelocation[]		relocations	= new ElfRelocation[0];
	/** True when the relocations carry their addends (SHT_RELA). */
	public boolean				rela;
	public int					size;
	public int					align		= 1;
	private int					virtualAddress;
	private int					physicalAddress;
	private Symbol				keySymbol;

	public Section(SymbolOwner owner, char[] name, int type, ElfProgramSection elf) {
		this.owner = owner;
		this.name = name;
		this.type = type;
		this.elf = elf;
	}

	public SymbolOwner getOwner() {
		return owner;
	}

	public char[] getName() {
		return name;
	}

	/** The ELF section type: SHT_PROGBITS (1) or SHT_NOBITS (8). */
	public int getType() {
		return type;
	}

	/** True when the section has contents to load. */
	public boolean isValid() {
		return elf instanceof ElfBytesSection;
	}

	public int getVirtualSize() {
		return size;
	}

	public int getPhysicalSize() {
		return size;
	}

	public Value getVirtualAddress() {
		return new ConstantValue(virtualAddress);
	}

	public Value getPhysicalAddress() {
		return new ConstantValue(physicalAddress);
	}

	public String describeKeySymbol() {
		return keySymbol == null ? "" : new String(keySymbol.getName());
	}

	public void place(int virtualAddress, int physicalAddress) {
		this.virtualAddress = virtualAddress;
		this.physicalAddress = physicalAddress;
	}

	/** The symbol through which the reference walk reached the section, shown in the map. */
	public void setKeySymbol(Symbol symbol) {
		keySymbol = symbol;
	}
}

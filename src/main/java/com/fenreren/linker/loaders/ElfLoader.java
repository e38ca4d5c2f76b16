package com.fenreren.linker.loaders;

import com.fenreren.linker.gen.GeneratorSupport;
import com.fenreren.linker.loaders.arch.ArchitectureOwner;
import com.fenreren.linker.model.ObjectFile;
import core.link.api.PartialLink;
import toolchain.elf.ElfSupport;
import toolchain.elf.model.ElfFile;

/**
 * The loader of the ELF objects of one machine, named by a target tag. It applies the machine's
 * relocations.
 */
public abstract class ElfLoader extends LibraryLoader implements ArchitectureDomain {

	public final GeneratorSupport	generators	= new GeneratorSupport();

	private ElfSupport			elfSupport;

	/** The tag of -target, an interned string. */
	public abstract String getTag();

	public abstract int getMachine();

	/**
	 * Applies a relocation of the given type at offset in data, for the symbol value S and the
	 * place P. A REL addend is read from data. Returns false for a type the target does not apply.
	 */
	public abstract boolean relocate(byte[] data, int offset, int type, int S, int P, int addend, boolean rela,
			boolean little);

	public ElfSupport getElfSupport() {
		if (elfSupport == null)
			elfSupport = new ElfSupport(getMachine());
		return elfSupport;
	}

	public boolean supportsFullLink() {
		return true;
	}

	/** A generator that replaces the ELF writer; none. */
	public Object newGenerator(Class<?> type) {
		return null;
	}

	public ObjectFile load(String name, ElfFile elf, boolean library) {
		return new ObjectFile(this, linker, name, elf, library);
	}

	/** Copies the ELF flags (e_flags). */
	@Override
	public void copyArchitectureData(ArchitectureOwner owner, PartialLink link) {
		link.getHeader().flags = owner.getHeader().flags;
	}
}

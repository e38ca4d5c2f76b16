/*
 * Builds the linker's view of one ELF relocatable input. The constructor wraps each program
 * section in a Section, appends each relocation section's entries to the Section it relocates, and
 * turns each named, defined symbol into a Symbol, keeping the global ones in globals for lookup by
 * name. Three identity maps tie ELF objects to these wrappers: sectionOf for sections, symbolOf
 * for symbols, and refs for the UnresolvedRef that relocations use, which refOf builds on first
 * request. collectSections and collectSymbols serve the linker's reference walk and its choice of
 * symbols to keep.
 */
package com.fenreren.linker.model;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.gen.GeneratorSupport;
import com.fenreren.linker.loaders.ElfLoader;
import com.fenreren.linker.loaders.arch.ArchitectureOwner;
import com.fenreren.util.source.SourceInfo;
import com.tools.util.IdentityMap;
import com.tools.util.ObjectList;
import toolchain.elf.model.ElfFile;
import toolchain.elf.model.ElfProgramSection;
import toolchain.elf.model.ElfRelocation;
import toolchain.elf.model.ElfRelocationSection;
import toolchain.elf.model.ElfSection;
import toolchain.elf.model.ElfSymbol;

/**
 * An ELF relocatable object given as input, or a member of an input library.
 */
public class ObjectFile extends SymbolOwner implements ArchitectureOwner {

	public final String				name;
	private final ElfLoader			loader;
	private final GenericLinker		linker;
	private final ElfFile			elf;
	private final boolean			library;
	private final SourceInfo		location;
	private final Section[]			sections;
	private final IdentityMap		sectionOf	= new IdentityMap();
	private final IdentityMap		symbolOf	= new IdentityMap();
	private final IdentityMap		refs		= new IdentityMap();
	private final ObjectList		globals		= new ObjectList();

	/**
	 * Throws the message of castSection when a relocation section relocates no program section.
	 */
	public ObjectFile(ElfLoader loader, GenericLinker linker, String name, ElfFile elf, boolean library) {
		this.loader = loader;
		this.linker = linker;
		this.name = name;
		this.elf = elf;
		this.library = library;
		this.location = new SourceInfo(name, name, -1, -1);

		// Program sections are wrapped first so that the relocation pass below can find each
		// target's Section in sectionOf, whatever the order of the section table.
		ObjectList list = new ObjectList();
		for (ElfSection es : elf.sections) {
			if (es instanceof ElfProgramSection) {
				Section s = new Section(this, es.name, es.type, (ElfProgramSection) es);
				s.size = es.getSize();
				s.align = es.align;
				sectionOf.put(es, s);
				list.add(s);
			}
		}
		list.toArray(sections = new Section[list.size()]);

		for (ElfSection es : elf.sections) {
			if (es instanceof ElfRelocationSection) {
				ElfProgramSection target = linker.castSection((ElfRelocationSection) es, true);
				if (target != null) {
					Section s = (Section) sectionOf.get(target);
					ElfRelocation[] more = ((ElfRelocationSection) es).relocations;
					// Appending lets several relocation sections for one target accumulate: 3
					// entries already there and 2 more give 5, with the new ones last.
					ElfRelocation[] all = new ElfRelocation[s.relocations.length + more.length];
					System.arraycopy(s.relocations, 0, all, 0, s.relocations.length);
					System.arraycopy(more, 0, all, s.relocations.length, more.length);
					s.relocations = all;
					// The flag follows the last relocation section read for this target.
					s.rela = ((ElfRelocationSection) es).isRela();
				}
			}
		}

		for (ElfSymbol es : elf.symbols) {
			int type = es.getType();
			// In ELF, types 3 and 4 are section and file symbols. These, undefined symbols and
			// unnamed ones get no Symbol here; refOf handles them when a relocation names them.
			if (type == 3 || type == 4 || es.section == ElfSection.UNDEFINED || es.name.length == 0)
				continue;
			Section s = (Section) sectionOf.get(es.section);
			// A null section gives a Symbol with no Section, whose value is its raw ELF value. A
			// section that is not a program section drops the symbol.
			if (s == null && es.section != null)
				continue;
			// Any non-zero binding counts as global, so weak symbols (binding 2) are global too
			// and go into globals.
			Symbol sym = new Symbol(this, es.name, s, es.value, es.size, es.getBinding() != 0, es.getBinding() == 2);
			symbolOf.put(es, sym);
			if (sym.isGlobal())
				globals.add(sym);
		}
	}

	public boolean isLibrary() {
		return library;
	}

	public Section[] getSections() {
		return sections;
	}

	@Override
	public ElfFile getHeader() {
		return elf;
	}

	@Override
	public GeneratorSupport getGenerators() {
		return loader.generators;
	}

	@Override
	public SourceInfo getLocation() {
		return location;
	}

	@Override
	public int getMode() {
		// ELF data encoding 1 is little-endian.
		return elf.data == 1 ? GenericLinker.MODE_ON : GenericLinker.MODE_OFF;
	}

	@Override
	public char[][] getFileNames() {
		ObjectList names = new ObjectList();
		for (ElfSymbol es : elf.symbols) {
			if (es.getType() == 4)
				names.add(es.name);
		}
		char[][] result = new char[names.size()][];
		names.toArray(result);
		return result;
	}

	@Override
	public SymbolDomain getDomain() {
		return loader;
	}

	/** The global symbol this object defines under the interned name, or null. */
	public Symbol findSymbol(char[] name) {
		// Names are interned, so == compares them. Scanning from the end makes the last global of
		// a duplicated name win.
		for (int i = globals.size(); --i >= 0;) {
			Symbol sym = (Symbol) globals.elements[i];
			if (sym.getName() == name)
				return sym;
		}
		return null;
	}

	/** Adds the section that defines the named symbol. */
	public void collectSections(ObjectList useful, char[] name) {
		Symbol sym = findSymbol(name);
		if (sym != null && sym.getSection() != null)
			useful.add(sym.getSection());
	}

	/** Adds the symbols of the reached sections: the locals, and the globals that won. */
	public void collectSymbols(IdentityMap set) {
		// Only symbols made by the constructor are seen here, not those refOf builds. A global is
		// kept only when the linker's symbol of that name is this very object, so a losing
		// duplicate is dropped.
		for (Object o : symbolOf.keys()) {
			Symbol sym = (Symbol) symbolOf.get(o);
			Section s = sym.getSection();
			if (s != null && linker.isReached(s) && (!sym.isGlobal() || linker.findSymbol(sym.getName()) == sym))
				set.put(sym, sym);
		}
	}

	public Section sectionOf(ElfSection elfSection) {
		return (Section) sectionOf.get(elfSection);
	}

	/**
	 * The reference for a relocation's symbol, one for each symbol. A local symbol's reference is
	 * bound at once; a section symbol is bound to a local symbol at the start of its section.
	 */
	public UnresolvedRef refOf(ElfSymbol es) {
		UnresolvedRef ref = (UnresolvedRef) refs.get(es);
		// The reference is cached per ELF symbol, so every relocation naming that symbol shares
		// one reference.
		if (ref == null) {
			boolean global = es.getBinding() != 0;
			// The switch flag is set only for an undefined weak symbol.
			ref = new UnresolvedRef(es.name, global && es.section == ElfSection.UNDEFINED && es.getBinding() == 2);
			// Global references stay unbound here, for the linker to resolve by name.
			if (!global) {
				Symbol sym = (Symbol) symbolOf.get(es);
				// No Symbol was made for it, as with a section symbol. One is built at the ELF
				// value, named after its section when it has one, and is held only by this
				// reference.
				if (sym == null) {
					Section s = sectionOf(es.section);
					sym = new Symbol(this, s == null ? es.name : s.getName(), s, es.value, 0, false, false);
				}
				ref.setSymbol(sym);
			}
			refs.put(es, ref);
		}
		return ref;
	}
}

package com.fenreren.linker.gen;

import com.tools.util.CharInterner;

/**
 * Makes the generators that walk, relax, build and print the sections of a symbol owner.
 */
public class GeneratorSupport {

	private static CharInterner	interner;

	/** The interner of the names of the sections that generators make. */
	public static void init(CharInterner names) {
		interner = names;
	}

	public static char[] intern(char[] name) {
		return interner.intern(name, 0, name.length);
	}

	public ToStringGenerator newToStringGenerator() {
		return new ToStringGenerator();
	}

	public RelaxGenerator newRelaxGenerator() {
		return new RelaxGenerator();
	}

	public SectionBuilder sectionBuilder() {
		return new SectionBuilder();
	}

	public FindAllReferencedSymbols newFindAllReferencedSymbols() {
		return new FindAllReferencedSymbols();
	}
}

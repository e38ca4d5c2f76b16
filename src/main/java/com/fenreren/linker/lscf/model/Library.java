/*
 * Holds everything SymbolResolver parses from the .lscf files, as a symbol owner the linker
 * handles like an input. The arrays are set once after parsing, while sections and defines are
 * added one at a time. Lookups by name are linear searches, and accept walks the memories first
 * and then the defines in order.
 */
package com.fenreren.linker.lscf.model;

import com.fenreren.linker.gen.GeneratorSupport;
import com.fenreren.linker.lscf.LinkerVisitor;
import com.fenreren.linker.messages.Messages;
import com.fenreren.linker.model.Section;
import com.fenreren.linker.model.Symbol;
import com.fenreren.linker.model.SymbolOwner;
import com.fenreren.linker.model.UnresolvedRef;
import com.fenreren.util.source.SourceInfo;
import com.tools.util.IdentityMap;
import com.tools.util.ObjectList;
import toolchain.linker.report.Reporter;

import java.util.Arrays;

/**
 * What the .lscf files of a link say, as one library.
 */
public class Library extends SymbolOwner {

	public char[]					name;
	public LayoutInfo				layoutInfo;
	public char[][]					requiredNames;
	public ObjectEntry[]			objectEntries;
	public LibrarySearch[]			searches;
	public ExtraSection[]			extraSections;
	public LayoutElement[]			layoutElements;
	/** Ordering key to ordering name, both interned. */
	public final IdentityMap		orderings	= new IdentityMap();
	public final ObjectList			definitions	= new ObjectList();
	/**
	 * Sections added by addSection, in order; getRoots copies them into a new array on each call.
	 */
	private final ObjectList		roots		= new ObjectList();
	private final GeneratorSupport	generators	= new GeneratorSupport();

	public void addSection(LibraryRoot root) {
		roots.add(root);
	}

	public LibraryRoot[] getRoots() {
		LibraryRoot[] array = new LibraryRoot[roots.size()];
		roots.toArray(array);
		return array;
	}

	public LibraryRoot findRoot(char[] name) {
		// Searching from the end, the last root with a given name wins when names repeat.
		for (int i = roots.size(); --i >= 0;) {
			LibraryRoot root = (LibraryRoot) roots.elements[i];
			if (Arrays.equals(root.getName(), name))
				return root;
		}
		return null;
	}

	/** The define of the name, or null. */
	public Symbol findDefinition(char[] name) {
		for (int i = definitions.size(); --i >= 0;) {
			SymbolDefinition d = (SymbolDefinition) definitions.elements[i];
			if (Arrays.equals(d.getName(), name))
				return d;
		}
		return null;
	}

	/**
	 * layoutElements must be set before this runs, as resolve does.
	 */
	public void accept(LinkerVisitor visitor) {
		for (LayoutElement memory : layoutElements)
			visitor.visit(memory);
		for (int i = 0; i < definitions.size(); i++)
			visitor.visit((SymbolDefinition) definitions.elements[i]);
	}

	@Override
	public GeneratorSupport getGenerators() {
		return generators;
	}

	@Override
	public SourceInfo getLocation() {
		return layoutInfo;
	}

	@Override
	public SourceInfo getSymbolSource(Symbol symbol) {
		// The cast needs a LibrarySymbol; any other symbol type throws ClassCastException.
		return ((LibrarySymbol) symbol).info;
	}

	@Override
	public SourceInfo getSectionSource(Section section) {
		return ((LibraryRoot) section).info;
	}

	/** Reported on the line that makes the reference, when it has one. */
	@Override
	public void reportUnresolved(Reporter reporter, UnresolvedRef ref, Messages message) {
		// Other unresolved references, such as a SymbolRequest, fall back to the library's own
		// location.
		reporter.reportAt(ref instanceof SymbolReference ? ((SymbolReference) ref).info : layoutInfo, message);
	}
}

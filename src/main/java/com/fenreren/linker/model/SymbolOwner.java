package com.fenreren.linker.model;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.gen.GeneratorSupport;
import com.fenreren.linker.messages.Messages;
import com.fenreren.util.source.SourceInfo;
import toolchain.linker.report.Reporter;

/**
 * What defines symbols and sections: an object file or the library.
 */
public abstract class SymbolOwner {

	public abstract GeneratorSupport getGenerators();

	public abstract SourceInfo getLocation();

	/** The byte order, GenericLinker.MODE_ON (little-endian) or MODE_OFF, or UNSET. */
	public int getMode() {
		return GenericLinker.UNSET;
	}

	/** The source file names, for STT_FILE symbols. */
	public char[][] getFileNames() {
		return new char[0][];
	}

	public SourceInfo getSymbolSource(Symbol symbol) {
		return getLocation();
	}

	public SourceInfo getSectionSource(Section section) {
		return getLocation();
	}

	public void reportUnresolved(Reporter reporter, UnresolvedRef ref, Messages message) {
		reporter.reportAt(getLocation(), message);
	}

	public SymbolDomain getDomain() {
		return null;
	}
}

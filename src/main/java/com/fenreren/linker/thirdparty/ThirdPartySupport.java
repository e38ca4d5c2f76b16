package com.fenreren.linker.thirdparty;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.lscf.model.DataValue;
import com.fenreren.linker.lscf.model.Library;
import com.fenreren.linker.lscf.model.SymbolDefinition;
import com.fenreren.linker.model.Symbol;
import com.fenreren.linker.model.SymbolOwner;
import core.link.api.PartialLink;

import java.util.Properties;

/**
 * A support resolves special symbols and takes part in every step of a link. Supports are found
 * through Services; the hooks below do nothing unless a support overrides them.
 */
public abstract class ThirdPartySupport {

	public static final char[]	baseSuffix	= "$$Base".toCharArray();
	public static final char[]	limitSuffix	= "$$Limit".toCharArray();

	public GenericLinker		linker;

	public void initialize(GenericLinker linker) {
		this.linker = linker;
	}

	/** The class name less "ThirdPartySupport": the name -extension takes. */
	public String getExtensionName() {
		return getClass().getSimpleName().substring(ThirdPartySupport.class.getSimpleName().length());
	}

	public String printableName() {
		return getExtensionName();
	}

	/** The symbol the support defines under the name, or null. */
	public abstract Symbol resolveSymbol(char[] name);

	/** Called each time the reference walk runs out of references. */
	public void addNeededSymbols() {
	}

	public void finalizeSymbolsAndSection() {
	}

	public void endPartialLink(PartialLink link) {
	}

	/** The -D KEY=VALUE properties. */
	public Properties getExtensionProperties() {
		return linker.getOptions().properties;
	}

	/** What the support's requests are reported on: the library. */
	public SymbolOwner getOwner() {
		return linker.library;
	}

	/**
	 * A symbol whose value is the start (kind 1) or the end (kind 2) of the reached sections named
	 * section (interned), or 0 when there are none.
	 */
	public Symbol newSectionSymbol(char[] name, char[] section, int kind) {
		Library library = linker.library;
		return new SymbolDefinition(library.layoutInfo, library, name, 0, false,
				new DataValue(library.layoutInfo, linker, null, kind, section));
	}
}

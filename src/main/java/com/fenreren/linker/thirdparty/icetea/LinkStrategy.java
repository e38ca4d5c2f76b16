package com.fenreren.linker.thirdparty.icetea;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.loaders.ArchitectureDomain;
import com.fenreren.linker.lscf.model.DataValue;
import com.fenreren.linker.lscf.model.Expression;
import com.fenreren.linker.lscf.model.Library;
import com.fenreren.linker.lscf.model.SectionDefinition;
import com.fenreren.linker.lscf.model.SymbolReference;
import com.fenreren.linker.model.Symbol;
import com.fenreren.linker.model.SymbolOwner;
import com.fenreren.linker.thirdparty.ThirdPartySupportIcetea;
import com.fenreren.linker.values.SectionAddress;
import core.link.api.PartialLink;

import java.util.ArrayList;

/**
 * Builds invokes: each a library data section ".icetea.invoke.SYMBOL" holding the invoke
 * routine's address, then each call value, 4 bytes each. Relative entries hold their value less
 * the section's address.
 */
public abstract class LinkStrategy {

	protected final ThirdPartySupportIcetea			support;
	private final boolean							relative;
	private final ArrayList<SectionDefinition>		invokes	= new ArrayList<>();

	protected LinkStrategy(ThirdPartySupportIcetea support, boolean relative) {
		this.support = support;
		this.relative = relative;
	}

	/**
	 * Returns the address of the new invoke section. The invoke routine is taken from the objects,
	 * and its section loaded in an executable link; a missing one throws.
	 */
	public Expression createInvoke(InvokeRequest request) {
		GenericLinker linker = support.linker;
		Library library = linker.library;
		Symbol invoke = support.getInvokeSymbol(request.getInvokeSymbolName());
		if (!linker.isFullLink())
			linker.collectReferences(invoke.getSection());
		Expression[] calls = request.getCallSymbols();
		Expression[] words = new Expression[calls.length + 1];
		words[0] = new SymbolReference(library.layoutInfo, invoke);
		System.arraycopy(calls, 0, words, 1, calls.length);
		char[] name = (".icetea.invoke." + new String(request.getSymbol().getName())).toCharArray();
		SectionDefinition section = new SectionDefinition(library, library.layoutInfo, name, words, request.getSymbol(),
				support.newConstant(4 * words.length), support.newConstant(4), relative);
		invokes.add(section);
		return new DataValue(library.layoutInfo, null, new SectionAddress(section), 1, name);
	}

	/** m1 uses the invoke of m2: its value is a reference to m2's symbol. */
	public Expression shareInvoke(MethodInfos m1, MethodInfos m2) {
		return new SymbolReference(support.linker.library.layoutInfo, m2.symbol);
	}

	/** Adds the invokes built to the library and to the link. */
	public void complete() {
		for (SectionDefinition section : invokes)
			support.addNewSection(section);
	}

	/** Exports what the strategy adds to the architecture data the domain copied: nothing here. */
	public void exportArchitecture(SymbolOwner owner, ArchitectureDomain domain, PartialLink link) {
	}
}

package com.fenreren.linker.lscf.model;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.model.Symbol;
import toolchain.elf.ElfSupport;
import toolchain.linker.report.LinkerException;

/**
 * A library section of the given size and alignment. With words, it holds their values, 4 bytes
 * each; relative words hold their value less the section's address. Without, it is reserved
 * (SHT_NOBITS).
 */
public class SectionDefinition extends LibraryRoot {

	public final Expression		sizeExpression;
	public final Expression		alignExpression;
	public final Expression[]	words;
	public final boolean		relative;

	public SectionDefinition(Library owner, LayoutInfo info, char[] name, Expression[] words, Symbol keySymbol,
			Expression size, Expression align, boolean relative) {
		super(owner, info, name, words == null ? 8 : 1);
		this.words = words;
		this.sizeExpression = size;
		this.alignExpression = align;
		this.relative = relative;
		setKeySymbol(keySymbol);
	}

	@Override
	public boolean isValid() {
		return words != null;
	}

	/** A size that does not evaluate is reported on the section. */
	@Override
	public void resolve(GenericLinker linker) {
		try {
			if (linker.isReached(this))
				evaluateSize();
		} catch (LinkerException e) {
			linker.reporter.reportAt(info, e);
		}
	}

	public void evaluateSize() {
		size = sizeExpression.evaluate().intValue();
		align = alignExpression == null ? 4 : alignExpression.evaluate().intValue();
	}

	/** An unresolved word stays 0: a full link keeps it as a relocation, an executable link reported it. */
	public byte[] contents(boolean little) {
		byte[] data = new byte[size];
		int base = relative ? getVirtualAddress().intValue() : 0;
		for (int i = 0; words != null && i < words.length; i++)
			if (!(words[i] instanceof SymbolReference) || ((SymbolReference) words[i]).getSymbol() != null)
				ElfSupport.putInt(data, i * 4, words[i].evaluate().intValue() - base, little);
		return data;
	}
}

package com.fenreren.linker.lscf;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.gen.Brick;
import com.fenreren.linker.lscf.model.LayoutElement;
import com.fenreren.linker.lscf.model.SymbolDefinition;
import com.fenreren.linker.messages.Messages;
import toolchain.linker.report.LinkerException;

/**
 * The checks of one phase. Phase 1 (after the reference walk): every define in the link
 * evaluates. Phase 2 (after the layout): no memory overflows its size.
 */
public class PhaseVisitor extends LinkerVisitor {

	private final int	phase;

	public PhaseVisitor(GenericLinker linker, int phase) {
		super(linker);
		this.phase = phase;
	}

	@Override
	public void visit(LayoutElement memory) {
		if (phase != 2)
			return;
		Brick brick = linker.layoutOfElement(memory);
		int limit = memory.size.evaluate().intValue();
		if (brick != null && Integer.compareUnsigned(brick.size, limit) > 0)
			linker.reporter.reportAt(memory.info, new Messages().memoryOverflow(memory.name, brick.size, limit));
	}

	@Override
	public void visit(SymbolDefinition definition) {
		if (phase != 1 || !linker.isDefined(definition))
			return;
		try {
			definition.getValue();
		} catch (LinkerException e) {
			linker.reporter.reportAt(definition.info, e);
		}
	}
}

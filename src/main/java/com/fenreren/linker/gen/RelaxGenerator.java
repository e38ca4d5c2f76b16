package com.fenreren.linker.gen;

import com.fenreren.linker.lscf.model.SectionDefinition;
import com.fenreren.linker.model.Section;

/**
 * Re-evaluates a library section whose size depends on symbols. An object section never changes.
 */
public class RelaxGenerator {

	private int	size;

	public void prepare(Section s) {
		size = s.getVirtualSize();
	}

	/** Returns true when the size changed since the last call. */
	public boolean relax(Section s) {
		if (!(s instanceof SectionDefinition))
			return false;
		((SectionDefinition) s).evaluateSize();
		boolean changed = s.getVirtualSize() != size;
		size = s.getVirtualSize();
		return changed;
	}
}

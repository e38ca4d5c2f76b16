package com.fenreren.linker;

import com.fenreren.linker.gen.Brick;
import com.fenreren.linker.lscf.model.LayoutElement;
import com.fenreren.linker.lscf.model.Library;
import com.fenreren.linker.lscf.model.OrderingDirective;
import com.fenreren.linker.messages.Messages;
import com.fenreren.linker.model.Section;
import com.tools.util.IdentityMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the reached sections: each memory, in file order, fills from its address with the
 * sections its places select, each aligned. A full link with no memory puts every section in one
 * brick at 0.
 */
public class Layout {

	/** Each section and each memory to its brick. */
	public IdentityMap			brickMap;
	private final GenericLinker	linker;

	public Layout(GenericLinker linker) {
		this.linker = linker;
	}

	public Brick[] compute(Library library) {
		brickMap = new IdentityMap();
		Section[] sections = linker.sections;
		boolean[] placed = new boolean[sections.length];
		LayoutElement[] memories = library.layoutElements;
		List<Brick> bricks = new ArrayList<>();

		if (memories.length == 0 && linker.isFullLink()) {
			Brick brick = new Brick(library.name, 0, 0, true);
			place(brick, List.of(sections), 0, 0);
			bricks.add(brick);
			placed = null;
		}
		for (LayoutElement memory : memories) {
			int address = memory.address.evaluate().intValue();
			int load = memory.loadAddress == null ? address : memory.loadAddress.evaluate().intValue();
			Brick brick = new Brick(memory.name, address, load, !memory.reserved);
			long at = address & 0xffffffffL;
			for (int j = 0; j < memory.directives.size(); j++) {
				OrderingDirective d = (OrderingDirective) memory.directives.elements[j];
				List<Section> selected = new ArrayList<>();
				for (int i = 0; i < sections.length; i++) {
					if (!placed[i] && d.matches(sections[i].getName())) {
						placed[i] = true;
						selected.add(sections[i]);
					}
				}
				selected.sort(linker.newOrdering(d));
				at = place(brick, selected, at, load - address);
			}
			brickMap.put(memory, brick);
			bricks.add(brick);
		}
		for (int i = 0; placed != null && i < sections.length; i++) {
			if (!placed[i]) {
				Section s = sections[i];
				linker.reporter.reportAt(s.getOwner().getSectionSource(s), new Messages().sectionNotPlaced(s.getName()));
			}
		}
		return bricks.toArray(new Brick[0]);
	}

	/** Returns the address after the last section; a section is loaded at its address plus delta. */
	private long place(Brick brick, List<Section> sections, long at, int delta) {
		for (Section s : sections) {
			at = (at + s.align - 1) / s.align * s.align;
			s.place((int) at, (int) at + delta);
			at += s.getVirtualSize();
			brick.add(s);
			brickMap.put(s, brick);
			brick.size = (int) (at - (brick.virtualAddress.intValue() & 0xffffffffL));
		}
		return at;
	}
}

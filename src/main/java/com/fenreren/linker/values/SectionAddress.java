package com.fenreren.linker.values;

import com.fenreren.linker.gen.Value;
import com.fenreren.linker.model.Section;

/**
 * The address of a section, once laid out.
 */
public class SectionAddress implements Value {

	public final Section	section;

	public SectionAddress(Section section) {
		this.section = section;
	}

	@Override
	public int intValue() {
		return section.getVirtualAddress().intValue();
	}
}

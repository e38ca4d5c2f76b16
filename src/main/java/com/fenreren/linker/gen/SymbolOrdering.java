package com.fenreren.linker.gen;

import com.fenreren.linker.model.Section;

import java.util.Comparator;

/**
 * The order of the sections that one place selects. Sorting is stable: equal sections stay in
 * the order the reference walk reached them.
 */
public interface SymbolOrdering extends Comparator<Section> {
}

/*
 * Builds the whole map as text in memory, then writes it as UTF-8 to the linker's map file. Bricks
 * are listed in the given order with their sections, followed by the global symbols sorted by
 * name.
 */
package com.fenreren.linker;

import com.fenreren.linker.gen.Brick;
import com.fenreren.linker.messages.Messages;
import com.fenreren.linker.model.Section;
import com.fenreren.linker.model.Symbol;
import com.tools.io.FileSystem;
import com.tools.util.FileUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Writes the map file: each brick with its sections (address, size, source, the symbol that
 * reached it), then the global symbols of the link with their values.
 */
public class MapFileWriter {

	public void write(GenericLinker linker, Brick[] bricks) {
		StringBuilder b = new StringBuilder();
		for (Brick brick : bricks) {
			b.append(String.format("%s 0x%08x load 0x%08x size 0x%x%s%n", new String(brick.name),
					brick.virtualAddress.intValue(), brick.physicalAddress.intValue(), brick.size,
					brick.isLoaded() ? "" : " reserved"));
			// lastSection is the index of the last used slot, so the bound is inclusive.
			for (int i = 0; i <= brick.lastSection; i++) {
				Section s = brick.sections[i];
				b.append(String.format("  0x%08x 0x%08x %-24s %s %s%n", s.getVirtualAddress().intValue(),
						s.getVirtualSize(), new String(s.getName()), linker.describeSection(linker.layout, s),
						s.describeKeySymbol()));
			}
		}
		b.append(String.format("%nSymbols%n"));
		Symbol[] symbols = linker.getSymbolArray();
		// Sorts the returned array in place, by name compared as a string.
		Arrays.sort(symbols, Comparator.comparing(s -> new String(s.getName())));
		for (Symbol s : symbols) {
			if (s.isGlobal())
				b.append(String.format("  0x%08x %s%n", s.getValue().intValue(), new String(s.getName())));
		}
		// The output directory is prepared before writing; a failed write is reported as an error,
		// not thrown.
		FileSystem.prepareDirectory(linker.getOptions().outputDir);
		byte[] bytes = b.toString().getBytes(StandardCharsets.UTF_8);
		if (!FileUtil.writeFile(bytes, 0, bytes.length, linker.getMapFile()))
			linker.reporter.error(new Messages().cannotWriteFile(linker.getMapFile()));
	}
}

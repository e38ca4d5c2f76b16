/*
 * Runs the linker in-process and reads back what it wrote. link parses and starts, asserting the
 * parse, so a bad command line fails with an AssertionError. capture does the same while
 * collecting everything printed into output. The lookups find sections, symbols and words in a
 * parsed ELF file.
 */
package com.fenreren.linker;

import static org.junit.Assert.assertTrue;

import com.tools.util.FileUtil;
import toolchain.elf.ElfSupport;
import toolchain.elf.model.ElfBytesSection;
import toolchain.elf.model.ElfFile;
import toolchain.elf.model.ElfSection;
import toolchain.elf.model.ElfSymbol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** Links as main does, without exiting, and reads what was written. */
class Links {

	static final String	OBJS	= "src/test/resources/objs/";

	static GenericLinker link(String... args) {
		LinkOptions options = new LinkOptions();
		assertTrue(options.parse(args));
		GenericLinker linker = new GenericLinker();
		linker.start(options);
		return linker;
	}

	static String[] concat(String[] a, String... b) {
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** What the last captured link printed, stdout and stderr together. */
	static String output;

	static GenericLinker capture(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Both streams feed one buffer, so output keeps their print order; the finally restores
		// them and records output even when link throws.
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			return link(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
			output = printed.toString();
		}
	}

	static Path dir() throws IOException {
		return Files.createTempDirectory("link");
	}

	static String file(Path dir, String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	static ElfFile read(Path file) {
		return ElfSupport.read(FileUtil.readFile(file.toString()));
	}

	static ElfSection section(ElfFile f, String name, int nth) {
		// nth counts down only on matching names, so 0 gives the first section of that name and 1
		// the second.
		for (ElfSection s : f.sections)
			if (new String(s.name).equals(name) && nth-- == 0)
				return s;
		return null;
	}

	static int symbol(ElfFile f, String name) {
		// The first symbol of that name wins; a missing name fails the test.
		for (ElfSymbol s : f.symbols)
			if (new String(s.name).equals(name))
				return s.value;
		throw new AssertionError(name);
	}

	/** The word at an address of an executable. */
	static int word(ElfFile f, int address) {
		// Reads from the bytes section whose address range holds the address, in the file's byte
		// order (data 1 is little-endian).
		for (ElfSection s : f.sections)
			if (s instanceof ElfBytesSection && s.address <= address && address < s.address + s.getSize())
				return ElfSupport.getInt(((ElfBytesSection) s).data, address - s.address, f.data == 1);
		throw new AssertionError(Integer.toHexString(address));
	}
}

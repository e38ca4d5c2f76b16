/*
 * Checks the linker's error reporting by running whole links through the shared helpers and
 * reading what they printed. One test feeds a table of bad command lines and configurations,
 * expecting each message as an ERROR and no executable. Another lowers named messages with -report
 * and checks the printed prefix. The rest check format options against the written ELF bytes, and
 * that only a full link needs a loader able to make one.
 */
package com.fenreren.linker;

import static com.fenreren.linker.Links.*;
import static org.junit.Assert.*;

import com.fenreren.linker.loaders.LibraryLoader;
import com.fenreren.linker.loaders.LibraryLoaderArm;
import org.junit.Test;
import toolchain.elf.ElfSupport;
import toolchain.elf.model.ElfFile;

import java.nio.file.Files;
import java.nio.file.Path;

public class DiagnosticsTest {

	/**
	 * The example configuration and its two objects, which link without errors together.
	 */
	private static final String	APP	= "example/app.lscf", M = "example/main.o", U = "example/util.o";

	@Test
	public void reportsEachUserMistakeAndWritesNoOutput() throws Exception {
		Path d = dir();
		// Configurations written to a fresh temporary directory; the messages of three of them
		// carry their path and a line, so the expected texts below are built from the returned
		// paths.
		String search = file(d, "s.lscf", "entry main\nsearch nosuch\n");
		String dup = file(d, "d.lscf", "define x 1\ndefine x 2\n");
		String noBss = file(d, "n.lscf", "entry main\nmemory M 0 0x100\nplace .text\nplace .data\n");
		String small = file(d, "f.lscf", "entry main\nmemory M 0 0x20\nplace .text\nplace .data\nplace .bss\n");
		// An existing directory that holds no .lscf file, for the link path cases.
		String empty = Files.createDirectory(d.resolve("empty")).toString();
		// Each row holds the expected message first, without its ERROR prefix, then the command
		// line arguments.
		String[][] cases = {
				{"no target given", "-linkFilename", APP, M, U},
				{"no loader for the target foo", "-target", "foo", "-linkFilename", APP, M, U},
				{"nothere.o: cannot read file", "-target", "arm", "-linkFilename", APP, "nothere.o"},
				{"example/main.s: not an ELF object", "-target", "arm", "-linkFilename", APP, "example/main.s"},
				{"-linkPath and -linkFilename cannot", "-target", "arm", "-linkPath", empty, "-linkFilename", APP, M},
				{"no linker configuration given", "-target", "arm", M, U},
				{"nodir is not a directory", "-target", "arm", "-linkPath", "nodir", M, U},
				{"no .lscf file in the link paths", "-target", "arm", "-linkPath", empty, M, U},
				{"no support has the extension Nope", "-target", "arm", "-extension", "Nope", "-linkFilename", APP, M, U},
				{"example/main.o: unresolved symbol increment", "-target", "arm", "-linkFilename", APP, M},
				{search + ":2: unresolved symbol nosuch", "-target", "arm", "-linkFilename", search, M, U},
				{dup + ":2: symbol x is already defined at " + dup + ":1", "-target", "arm", "-linkFilename", dup, M},
				{"example/main.o is little-endian, " + OBJS + "bigutil.o is big-endian", "-target", "arm",
						"-linkFilename", APP, M, OBJS + "bigutil.o"},
				{"example/util.o is little-endian, the link is big-endian", "-target", "arm", "-mode", "big",
						"-linkFilename", APP, M, U},
				{"no object gives the byte order", "-target", "arm", "-linkFilename", APP},
				{"cannot write file " + dup + "/app.out", "-target", "arm", "-linkFilename", APP, "-outputDir", dup, M, U},
				{OBJS + "got.o: relocation type 26 in .text is not supported", "-target", "arm", "-linkFilename", APP, OBJS + "got.o"},
				{OBJS + "dbg.o: relocation section .rel.debug_info relocates the section .debug_info, which is not loaded",
						"-target", "arm", "-linkFilename", APP, OBJS + "dbg.o", M, U},
				{"example/util.o: no place selects the section .bss", "-target", "arm", "-linkFilename", noBss, M, U},
				{small + ":2: memory M overflows: 92 bytes used of 32", "-target", "arm", "-linkFilename", small, M, U}};
		for (int i = 0; i < cases.length; i++) {
			Path out = d.resolve("out" + i);
			String[] c = cases[i];
			// Every case gets its own output directory in front of its arguments, so one case's
			// output cannot pass another's check; the message is dropped from the arguments.
			GenericLinker linker = capture(concat(new String[] {"-outputDir", out.toString()},
					java.util.Arrays.copyOfRange(c, 1, c.length)));
			assertTrue(c[0], linker.reporter.hasErrors());
			assertTrue(output, output.contains("ERROR: " + c[0]));
			// A link that stops early may never create the directory, so existence is checked
			// before listing it.
			assertFalse(c[0], Files.exists(out) && Files.list(out).anyMatch(f -> f.toString().endsWith(".out")));
		}
	}

	@Test
	public void reportsNamedMessagesAtTheirSetLevel() throws Exception {
		Path out = dir();
		String[] base = {"-target", "arm", "-linkFilename", APP, "-outputDir", out.toString(), M, "-report"};
		// Lowered to a warning, the unresolved symbol no longer fails the link, and the executable
		// is written.
		assertFalse(capture(concat(base, "unresolvedSymbol=warning")).reporter.hasErrors());
		assertTrue(output.contains("WARNING: example/main.o: unresolved symbol increment"));
		assertTrue(Files.exists(out.resolve("app.out")));
		assertFalse(capture(concat(base, "unresolvedSymbol=info")).reporter.hasErrors());
		assertTrue(output.contains("INFO: example/main.o: unresolved symbol twice"));
		assertFalse(capture(concat(base, "unresolvedSymbol=ignore")).reporter.hasErrors());
		// The reporter prints nothing at the ignore level, so the captured output is empty.
		assertEquals("", output);
		assertTrue(capture(concat(base, "unresolvedSymbol=error")).reporter.hasErrors());
		// The cannotReadFile message is printed as a warning, yet the link is still expected to
		// end with errors.
		assertTrue(capture(concat(base, "cannotReadFile=warning", "nothere.o")).reporter.hasErrors());
		assertTrue(output.contains("WARNING: nothere.o: cannot read file"));
		// An unknown level and a supportMode of 1 are both rejected at parse time.
		assertFalse(new LinkOptions().parse(new String[] {"-report", "unresolvedSymbol=loud"}));
		assertFalse(new LinkOptions().parse(new String[] {"-supportMode", "1"}));
	}

	@Test
	public void writesTheOutputFormatTheOptionsAsk() throws Exception {
		Path out = dir();
		String[] base = {"-target", "arm", "-linkFilename", APP, "-outputDir", out.toString(), "-outputName"};
		link(concat(base, "s", "-strip", "-flags", "0x5000200", M, U));
		ElfFile f = read(out.resolve("s.out"));
		assertNull(section(f, ".symtab", 0));
		assertEquals(0x5000200, f.flags);
		link(concat(base, "m", "-relLitSections", M, U));
		f = read(out.resolve("m.out"));
		assertEquals(0x40, section(f, "FLASH", 0).getSize());
		assertEquals(0xe80cf000, word(f, 0x08000004));
		link(concat(base, "b", "-mode", "big", OBJS + "bigmain.o", OBJS + "bigutil.o"));
		f = read(out.resolve("b.out"));
		assertEquals(2, f.data);
		assertEquals(0x20001000 - 0x20000008, word(f, 0x20000008));
		link(concat(base, "x", "-extendedFormat", M, U));
		byte[] b = Files.readAllBytes(out.resolve("x.out"));
		// ELF32 keeps e_shoff at byte 32 and e_shnum at 48; in extended numbering e_shnum is 0 and
		// the count, 8, sits in the sh_size field of section header 0, 20 bytes in.
		int shoff = ElfSupport.getInt(b, 32, true);
		assertEquals(0, ElfSupport.getShort(b, 48, true));
		assertEquals(8, ElfSupport.getInt(b, shoff + 20, true));
		String part = file(out, "part.lscf", "library part\nentry main\n");
		// This full link writes part.o, after its library statement, which the next link takes as
		// an input.
		link("-target", "arm", "-fullLink", "-extendedFormat", "-linkFilename", part, "-outputDir", out.toString(), M);
		link(concat(base, "again", out + "/part.o", U));
		assertEquals(0xb510, word(read(out.resolve("again.out")), 0x08000000) & 0xffff); // main: push {r4, lr}
		link(concat(base, "n", "-nonStandardFormat", M, U));
		b = Files.readAllBytes(out.resolve("n.out"));
		// No section header table (e_shoff is 0) and two program headers, e_phnum being the
		// half-word at byte 44.
		assertEquals(0, ElfSupport.getInt(b, 32, true));
		assertEquals(2, ElfSupport.getShort(b, 44, true));
	}

	@Test
	public void onlyAFullLinkNeedsATargetThatCanMakeOne() throws Exception {
		Path out = dir();
		String part = file(out, "part.lscf", "library part\nentry main\n");
		// The executable link must succeed; the full link must report errors, since the loader
		// below refuses full links.
		String[][] links = {{"-linkFilename", APP, M, U}, {"-fullLink", "-linkFilename", part, M}};
		for (int i = 0; i < 2; i++) {
			LinkOptions options = new LinkOptions();
			assertTrue(options.parse(concat(new String[] {"-target", "arm", "-outputDir", out.toString()}, links[i])));
			GenericLinker linker = new GenericLinker() {
				@Override
				public LibraryLoader[] loadLibraryLoaders() {
					// An arm loader whose supportsFullLink answers false, initialized with this
					// linker before it is returned.
					LibraryLoader arm = new LibraryLoaderArm() {
						@Override
						public boolean supportsFullLink() {
							return false;
						}
					};
					arm.initialize(this);
					return new LibraryLoader[] {arm};
				}
			};
			linker.start(options);
			assertEquals(i == 1, linker.reporter.hasErrors());
		}
		assertTrue(Files.exists(out.resolve("app.out")));
		assertFalse(Files.exists(out.resolve("part.o")));
	}
}

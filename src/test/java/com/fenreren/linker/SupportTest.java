/*
 * Tests the built-in support that gives section bound symbols, and the -extension option, through
 * a small RAM-only configuration that keeps bounds.
 */
package com.fenreren.linker;

import static com.fenreren.linker.Links.*;
import static org.junit.Assert.*;

import org.junit.Test;
import toolchain.elf.model.ElfFile;

import java.nio.file.Path;
import java.util.Arrays;

public class SupportTest {

	private static String[] args(Path out, String... more) throws Exception {
		// Rewrites b.lscf on each call, so every link in a test writes b.out to the same
		// directory.
		String lscf = file(out, "b.lscf", "keep bounds\nmemory RAM 0x1000 0x100\nplace .data\nplace .bss\n");
		return concat(new String[] {"-target", "arm", "-linkFilename", lscf, "-outputDir", out.toString()}, more);
	}

	@Test
	public void builtInSupportGivesTheBoundsOfSections() throws Exception {
		Path out = dir();
		// prebounds.o names the bounds with the my_ prefix, so it links only with -symbolPrefix
		// my_.
		for (String[] c : new String[][] {{"bounds.o"}, {"prebounds.o", "-symbolPrefix", "my_"}}) {
			assertFalse(link(concat(args(out, "-supportMode", "2", OBJS + c[0]), Arrays.copyOfRange(c, 1, c.length))).reporter.hasErrors());
			ElfFile f = read(out.resolve("b.out"));
			int bounds = symbol(f, "bounds");
			assertEquals(0x1000, word(f, bounds)); // .data$$Base
			// .data takes 0x10 bytes from 0x1000, and .bss follows with 8, ending at 0x1018.
			assertEquals(0x1010, word(f, bounds + 4)); // .data$$Limit
			assertEquals(0x1018, word(f, bounds + 8)); // .bss$$Limit
		}
		assertTrue(capture(args(out, "-supportMode", "2", OBJS + "prebounds.o")).reporter.hasErrors());
		assertTrue(output.contains("unresolved symbol my_.data$$Base"));
	}

	@Test
	public void extensionsNameTheInstalledSupports() throws Exception {
		Path out = dir();
		assertFalse(capture(args(out, "-verbose", "1", "-supportMode", "2", "-extension", "IS2T", "-extension", "Icetea",
				OBJS + "bounds.o")).reporter.hasErrors());
		assertTrue(output.contains("INFO: ThirdPartySupport [IS2T] successfully installed"));
		assertTrue(capture(args(out, "-extension", "IS2T", OBJS + "bounds.o")).reporter.hasErrors());
		assertTrue(output.contains("ERROR: no support has the extension IS2T"));
		// supportMode 1 fails parsing, which link turns into an AssertionError.
		assertThrows(AssertionError.class, () -> link(args(out, "-supportMode", "1", OBJS + "bounds.o")));
	}
}

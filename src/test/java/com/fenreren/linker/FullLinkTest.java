/*
 * Tests full links, which write a relocatable object instead of an executable. main.o alone is
 * full-linked, its kept relocation inspected, and the result linked again with util.o and compared
 * with a direct link. Section bound words are compared the same way between the two routes.
 */
package com.fenreren.linker;

import static com.fenreren.linker.Links.*;
import static org.junit.Assert.*;

import org.junit.Test;
import toolchain.elf.model.ElfBytesSection;
import toolchain.elf.model.ElfFile;
import toolchain.elf.model.ElfRelocation;
import toolchain.elf.model.ElfRelocationSection;
import toolchain.elf.model.ElfSection;

import java.nio.file.Path;

public class FullLinkTest {

	/** main.o alone: increment, twice and scratch stay unresolved. */
	private static Path fullLink() throws Exception {
		// Each call uses a new temporary directory, so the tests share no output.
		Path out = dir();
		String lscf = file(out, "part.lscf", "library part\nentry main\n");
		assertFalse(link("-target", "arm", "-fullLink", "-linkFilename", lscf, "-outputDir", out.toString(),
				"example/main.o").reporter.hasErrors());
		return out;
	}

	@Test
	public void keepsAnUnresolvedCallAsARelocation() throws Exception {
		ElfFile f = read(fullLink().resolve("part.o"));
		// ELF type 1 is ET_REL, a relocatable object.
		assertEquals(1, f.type);
		ElfRelocation r = ((ElfRelocationSection) section(f, ".rel.text", 0)).relocations[0];
		// Offset 4 of .text is the word the executable link patches at 0x08000004 in LinkTest.
		assertEquals(4, r.offset);
		assertEquals(10, r.type); // R_ARM_THM_CALL
		assertEquals("increment", new String(r.symbol.name));
		assertSame(ElfSection.UNDEFINED, r.symbol.section);
		assertEquals(0x10, r.symbol.info); // global
	}

	@Test
	public void linkingTheOutputAgainGivesTheSameProgram() throws Exception {
		Path out = fullLink();
		String[] common = {"-target", "arm", "-linkFilename", "example/app.lscf", "-outputName", "app", "-outputDir"};
		link(concat(common, out + "/again", out + "/part.o", "example/util.o"));
		link(concat(common, out + "/once", "example/main.o", "example/util.o"));
		ElfFile again = read(out.resolve("again/app.out")), once = read(out.resolve("once/app.out"));
		for (String[] s : new String[][] {{".text", "0"}, {".text", "1"}, {".data", "0"}}) {
			ElfBytesSection a = (ElfBytesSection) section(again, s[0], Integer.parseInt(s[1]));
			ElfBytesSection b = (ElfBytesSection) section(once, s[0], Integer.parseInt(s[1]));
			assertEquals(b.address, a.address);
			assertArrayEquals(b.data, a.data);
		}
	}

	@Test
	public void keepsSectionBoundsRelativeToTheSectionsThatGiveThem() throws Exception {
		Path out = dir();
		String tab = OBJS + "tab.o", place = "memory FLASH 0x08000000 0x1000\nplace .text*\nplace .tab\n";
		String[] common = {"-target", "arm", "-outputDir", out.toString(), "-linkFilename"};
		// tab.o is full-linked with tab_a kept and then placed by a second link; a third link
		// places tab.o directly with the same memory and place lines.
		link(concat(common, file(out, "part.lscf", "entry entry_fn\nkeep tab_a\n"), "-fullLink", tab));
		link(concat(common, file(out, "fin.lscf", "entry entry_fn\n" + place), out + "/part.o"));
		link(concat(common, file(out, "direct.lscf", "entry entry_fn\nkeep tab_a\n" + place), tab));
		ElfFile fin = read(out.resolve("fin.out")), direct = read(out.resolve("direct.out"));
		// Clearing bit 0 removes the Thumb bit from entry_fn; the words at +8 and +12 must agree
		// between both routes, the first being the .tab address.
		int at = symbol(direct, "entry_fn") & ~1;
		assertEquals(section(direct, ".tab", 0).address, word(direct, at + 8));
		assertEquals(word(direct, at + 8), word(fin, at + 8));
		assertEquals(word(direct, at + 12), word(fin, at + 12));
	}
}

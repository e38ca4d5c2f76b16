/*
 * Tests successful links: placement and patched words of the example, the order of placed
 * sections, which definition a reference takes, weak references, and a link path holding several
 * .lscf files.
 */
package com.fenreren.linker;

import static com.fenreren.linker.Links.*;
import static org.junit.Assert.*;

import com.tools.util.FileUtil;
import toolchain.elf.ElfSupport;
import toolchain.elf.model.ElfFile;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;

public class LinkTest {

	@Test
	public void linksTheExample() throws Exception {
		Path out = dir();
		GenericLinker linker = link("-target", "arm", "-linkFilename", "example/app.lscf", "-outputDir", out.toString(),
				"-map", "example/main.o", "example/util.o");
		assertFalse(linker.reporter.hasErrors());
		ElfFile f = read(out.resolve("app.out"));
		// main's address with the Thumb bit set.
		assertEquals(0x08000001, f.entry);
		assertEquals(0x08000000, section(f, ".text", 0).address);
		assertEquals(0x08000020, section(f, ".text", 1).address);
		assertEquals(0x20000000, section(f, ".data", 0).address);
		assertEquals(0x20001000, section(f, ".bss", 0).address);
		assertEquals(0xe80cf000, word(f, 0x08000004)); // blx increment
		assertEquals(0x20000000, word(f, 0x08000010)); // R_ARM_ABS32 counter
		assertEquals(0x20001000 - 0x20000008, word(f, 0x20000008)); // R_ARM_REL32 scratch - .
		byte[] b = FileUtil.readFile(out.resolve("app.out").toString());
		// e_phoff is at byte 28 and each ELF32 program header takes 32 bytes, so this is the
		// second one; its p_vaddr at 8 and p_paddr at 12 show .data running in RAM and loaded from
		// flash.
		int ph = ElfSupport.getInt(b, 28, true) + 32;
		assertEquals(0x20000000, ElfSupport.getInt(b, ph + 8, true));
		assertEquals(0x08001000, ElfSupport.getInt(b, ph + 12, true));
		assertTrue(Files.readString(out.resolve("app.map")).contains("RAM 0x20000000 load 0x08001000"));
	}

	@Test
	public void ordersThePlacedSections() throws Exception {
		// Each ordering keyword with the symbol order it must give, lowest address first.
		String[][] cases = {{"order", "za zc yb"}, {"name", "za yb zc"}, {"unit", "yb za zc"}, {"reached", "yb zc za"}};
		for (String[] c : cases) {
			Path out = dir();
			String lscf = file(out, "o.lscf", "entry yb\nordering code " + c[0] + "\nmemory M 0x1000 0x100\nplace .text.* code\n");
			link("-target", "arm", "-linkFilename", lscf, "-outputDir", out.toString(), OBJS + "z.o", OBJS + "y.o");
			ElfFile f = read(out.resolve("o.out"));
			String[] names = {"za", "zc", "yb"};
			// Sorting by symbol value gives the names in memory order.
			Arrays.sort(names, Comparator.comparingInt(n -> symbol(f, n)));
			assertEquals(c[0], c[1], String.join(" ", names));
		}
	}

	@Test
	public void strongBeatsWeakBeatsDefine() throws Exception {
		// Each row: whether the configuration defines val, the section whose address ref must hold
		// (null for the defined 0x111), then the objects added after ref.o.
		String[][] cases = {{"define", ".data.strong", "strong.o", "weak.o"}, {"define", ".data.weak", "weak.o"},
				{"define", null}, {"", ".data.weak", "weak.o", "lib.a"}, {"", ".data.lib", "lib.a"}};
		for (String[] c : cases) {
			Path out = dir();
			String lscf = file(out, "p.lscf", "keep ref\nmemory M 0x2000 0x100\nplace .data*\n"
					+ (c[0].isEmpty() ? "" : "define val 0x111\n"));
			String[] args = {"-target", "arm", "-linkFilename", lscf, "-outputDir", out.toString(), OBJS + "ref.o"};
			for (int i = 2; i < c.length; i++)
				args = concat(args, OBJS + c[i]);
			link(args);
			ElfFile f = read(out.resolve("p.out"));
			// The word at ref holds whatever the reference resolved to.
			assertEquals(c[1], c[1] == null ? 0x111 : section(f, c[1], 0).address, word(f, symbol(f, "ref")));
		}
	}

	@Test
	public void weakReferenceTakesAReachedDefinitionElseZero() throws Exception {
		Path out = dir();
		String lscf = file(out, "w.lscf", "keep ref\nkeep wref\nmemory M 0x2000 0x100\nplace .data*\n");
		link("-target", "arm", "-linkFilename", lscf, "-outputDir", out.toString(), OBJS + "ref.o", OBJS + "wref.o",
				OBJS + "strong.o");
		ElfFile f = read(out.resolve("w.out"));
		int wref = symbol(f, "wref");
		assertEquals(section(f, ".data.strong", 0).address, word(f, wref));
		// The second word at wref is the weak reference that found no reached definition, so it is
		// 0.
		assertEquals(0, word(f, wref + 4));
	}

	@Test
	public void readsEveryLscfOfALinkPath() throws Exception {
		Path out = dir();
		// The configuration is split over two .lscf files; notes.txt in the same directory is not
		// one of them.
		file(out, "a.lscf", "library split\nentry main\n");
		file(out, "b.lscf", "memory FLASH 0x100 0x1000\nplace .text\nplace .data\nmemory RAM 0x2000 0x100 reserved\nplace .bss\n");
		file(out, "notes.txt", "not a statement\n");
		GenericLinker linker = link("-target", "arm", "-linkPath", out.toString(), "-outputDir", out.toString(),
				"example/main.o", "example/util.o");
		assertFalse(linker.reporter.hasErrors());
		// split.out comes from the library line of a.lscf, and entry 0x101 is the FLASH base 0x100
		// of b.lscf plus the Thumb bit.
		assertEquals(0x101, read(out.resolve("split.out")).entry);
	}
}

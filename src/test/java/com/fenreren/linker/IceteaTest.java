/*
 * Tests the icetea symbols in arm links: class ids, invoke tables for virtual methods, singleton
 * getters and arrays in reserved RAM. Executable and full links are checked through words read
 * back from the output. A bad object and a changed input order are checked through the captured
 * messages.
 */
package com.fenreren.linker;

import static com.fenreren.linker.Links.*;
import static org.junit.Assert.*;

import org.junit.Test;
import toolchain.elf.model.ElfFile;
import toolchain.elf.model.ElfRelocation;
import toolchain.elf.model.ElfRelocationSection;
import toolchain.elf.model.ElfSection;

import java.nio.file.Path;

public class IceteaTest {

	private static final String	ICE	= OBJS + "ice.o", BAD = OBJS + "icebad.o";

	/**
	 * Writes a configuration named after the kept symbol, so the output is that name with .out;
	 * the reserved RAM region at 0x8000 receives the .noinit sections.
	 */
	private static String lscf(Path out, String keep) throws Exception {
		return file(out, keep + ".lscf", "keep " + keep + "\nmemory FLASH 0x1000 0x1000\nplace .text\nplace .data*\n"
				+ "place .icetea.*\nmemory RAM 0x8000 0x1000 reserved\nplace .noinit.*\n");
	}

	@Test
	public void executableLinkGivesIdsInvokesSingletonsAndArrays() throws Exception {
		Path out = dir();
		assertFalse(link("-target", "arm", "-linkFilename", lscf(out, "main"), "-outputDir", out.toString(), ICE)
				.reporter.hasErrors());
		ElfFile f = read(out.resolve("main.out"));
		int main = symbol(f, "main");
		// main's data is a row of words read one by one: two class ids, invoke addresses for area
		// and size, the draw implementation, the singleton getter and the array.
		int circle = word(f, main), square = word(f, main + 4);
		assertEquals(1, circle + square); // ids 0 and 1
		ElfSection invoke = section(f, ".icetea.invoke.__icetea__virtual__com_foo_Shape___area", 0);
		assertEquals(invoke.address, word(f, main + 8)); // area
		assertEquals(invoke.address, word(f, main + 12)); // size shares the invoke of area
		assertEquals(symbol(f, "__icetea__invokevirtual"), word(f, invoke.address));
		// An invoke table is a dispatcher word followed by one word per class id, so id n is at 4
		// + 4 * n.
		assertEquals(symbol(f, "circle_area"), word(f, invoke.address + 4 + 4 * circle));
		assertEquals(symbol(f, "square_area"), word(f, invoke.address + 4 + 4 * square));
		assertEquals(symbol(f, "shape_draw"), word(f, main + 16)); // one implementation
		assertEquals(symbol(f, "com_foo_Circle___getSingleton"), word(f, main + 20));
		ElfSection array = section(f, ".noinit.__icetea__array__16_buf", 0);
		assertEquals(array.address, word(f, main + 24));
		// The array section holds three 16-byte elements plus 4 bytes and is placed first in the
		// reserved RAM at 0x8000.
		assertEquals(3 * 16 + 4, array.getSize());
		assertEquals(0x8000, array.address);
	}

	@Test
	public void fullLinkReadsTheIlinkFilesAndKeepsInvokesRelocatable() throws Exception {
		Path out = dir();
		// ilink.signed selects the relocation type kept for invoke entries; both values are linked
		// and checked.
		for (String signed : new String[] {"false", "true"}) {
			assertFalse(link("-target", "arm", "-fullLink", "-outputDir", out.toString(), "-outputName", signed, "-D",
					"ilink.files=" + OBJS + "ice.ilink", "-D", "ilink.signed=" + signed, ICE).reporter.hasErrors());
			ElfFile f = read(out.resolve(signed + ".o"));
			// Ids summing to 1 means the full link already gave 0 and 1, in either order.
			assertEquals(1, symbol(f, "__icetea__id__com_foo_Circle") + symbol(f, "__icetea__id__com_foo_Square"));
			// Called only for the AssertionError it throws when the symbol is missing.
			symbol(f, "__icetea__getSingleton__com_foo_Gfx");
			ElfRelocation r = ((ElfRelocationSection) section(f, ".rel.icetea.invoke.__icetea__virtual__com_foo_Gfx___draw", 0))
					.relocations[0];
			assertEquals("__icetea__invokespecial", new String(r.symbol.name));
			assertEquals(signed.equals("true") ? 3 : 2, r.type); // R_ARM_REL32 : R_ARM_ABS32
		}
	}

	@Test
	public void fullLinkKeepsAnInvokeEntryWhoseImplementationComesLater() throws Exception {
		Path out = dir();
		assertFalse(link("-target", "arm", "-fullLink", "-outputDir", out.toString(), "-D",
				"ilink.files=" + OBJS + "late.ilink", OBJS + "late.o").reporter.hasErrors());
		String lscf = file(out, "go.lscf", "entry go\nmemory FLASH 0x1000 0x1000\nplace .text*\nplace .icetea.*\n");
		assertFalse(link("-target", "arm", "-linkFilename", lscf, "-outputDir", out.toString(), out + "/a.o", OBJS + "sq.o")
				.reporter.hasErrors());
		ElfFile f = read(out.resolve("go.out"));
		// Only lab_Square's id is read, from the intermediate object; with two ids the other class
		// takes the other slot, at invoke + 8 - 4 * square.
		int invoke = word(f, symbol(f, "go")), square = symbol(read(out.resolve("a.o")), "__icetea__id__lab_Square");
		assertEquals(symbol(f, "__icetea__invokevirtual"), word(f, invoke));
		assertEquals(symbol(f, "sq_area"), word(f, invoke + 4 + 4 * square));
		assertEquals(symbol(f, "tri_area"), word(f, invoke + 8 - 4 * square));
	}

	@Test
	public void reportsWhatTheDescriptorsCannotGive() throws Exception {
		Path out = dir();
		String[] base = {"-target", "arm", "-outputDir", out.toString(), "-linkFilename"};
		// The bad object follows the good one, and every listed descriptor message is expected
		// somewhere in the output.
		capture(concat(base, lscf(out, "bad"), ICE, BAD));
		for (String m : new String[] {"invalid array symbol __icetea__array__x_buf", "invalid nid symbol __icetea__nid__FOO",
				"invalid virtual symbol __icetea__virtual__com_foo_Shape", "no class com.foo.Nope", "no native com.foo.Nope",
				"no native API BAR", "no method nope in com.foo.Shape",
				"native com.foo.Shape has several implementations: com.foo.Square com.foo.Circle"})
			assertTrue(m, output.contains(m));
		capture(concat(base, lscf(out, "late"), ICE, BAD));
		assertTrue(output.contains("ERROR: no class implements com.foo.Other.m"));
		assertTrue(output.contains("WARNING: no class implements the native com.foo.Lone"));
		// With the bad object first, the phase 1 error about the architecture is expected instead.
		capture(concat(base, lscf(out, "late"), BAD, ICE));
		assertTrue(output.contains("ERROR: the ICETEA architecture is not in the link (phase 1)"));
		assertTrue(capture("-target", "arm", "-fullLink", "-D", "ilink.files=nothere.ilink", ICE).reporter.hasErrors());
		assertTrue(output.contains("ERROR: cannot read file nothere.ilink"));
	}
}

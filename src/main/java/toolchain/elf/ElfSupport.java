/*
 * Decodes ELF32 relocatable images into the ElfFile model in this order: header fields, section
 * headers, the symbol table, then relocation sections, which need the symbols already built. Names
 * go through a static interner that init must set before read runs. The static get and put helpers
 * handle 16-bit and 32-bit values in either byte order.
 */
package toolchain.elf;

import com.tools.util.CharInterner;
import toolchain.elf.model.ElfBytesSection;
import toolchain.elf.model.ElfFile;
import toolchain.elf.model.ElfRelocation;
import toolchain.elf.model.ElfRelocationSection;
import toolchain.elf.model.ElfReservedSection;
import toolchain.elf.model.ElfSection;
import toolchain.elf.model.ElfSymbol;

import java.nio.charset.StandardCharsets;

/**
 * Reads ELF32 relocatable files into the model. An instance stands for the ELF files of one
 * machine.
 */
public class ElfSupport {

	private static CharInterner	interner;

	private final int			machine;

	public ElfSupport(int machine) {
		this.machine = machine;
	}

	public int getMachine() {
		return machine;
	}

	/** Section and symbol names are interned with this interner, so they compare by reference. */
	public static void init(CharInterner names) {
		interner = names;
	}

	/**
	 * Masks each byte with 0xff so sign extension cannot corrupt the result; little-endian bytes
	 * 0x34 0x12 give 0x1234.
	 */
	public static int getShort(byte[] b, int off, boolean little) {
		return little ? (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 : (b[off] & 0xff) << 8 | (b[off + 1] & 0xff);
	}

	/**
	 * Combines two 16-bit halves, low half first when little-endian, so bytes 78 56 34 12 give
	 * 0x12345678.
	 */
	public static int getInt(byte[] b, int off, boolean little) {
		return little ? getShort(b, off, true) | getShort(b, off + 2, true) << 16
				: getShort(b, off, false) << 16 | getShort(b, off + 2, false);
	}

	public static void putShort(byte[] b, int off, int v, boolean little) {
		b[off + (little ? 0 : 1)] = (byte) v;
		b[off + (little ? 1 : 0)] = (byte) (v >> 8);
	}

	public static void putInt(byte[] b, int off, int v, boolean little) {
		putShort(b, off + (little ? 0 : 2), v, little);
		putShort(b, off + (little ? 2 : 0), v >>> 16, little);
	}

	/**
	 * Scans to the NUL terminator, decodes the bytes as UTF-8, and interns the result so equal
	 * names share one array.
	 */
	private static char[] name(byte[] b, int off) {
		int end = off;
		while (b[end] != 0)
			end++;
		char[] name = new String(b, off, end - off, StandardCharsets.UTF_8).toCharArray();
		return interner.intern(name, 0, name.length);
	}

	/**
	 * Returns null when the bytes are not an ELF file, and throws when they are not a well formed
	 * ELF32 file.
	 */
	public static ElfFile read(byte[] b) {
		// 52 is the ELF32 header size. Shorter input or a missing magic number means the bytes are
		// not ELF, so the method returns null instead of throwing.
		if (b.length < 52 || b[0] != 0x7f || b[1] != 'E' || b[2] != 'L' || b[3] != 'F')
			return null;
		// b[4] is EI_CLASS (1 means 32-bit) and b[5] is EI_DATA (1 little-endian, 2 big-endian).
		if (b[4] != 1 || (b[5] != 1 && b[5] != 2))
			throw new IllegalArgumentException("not ELF32");
		boolean le = b[5] == 1;
		ElfFile f = new ElfFile();
		f.data = b[5];
		f.type = getShort(b, 16, le);
		f.machine = getShort(b, 18, le);
		f.entry = getInt(b, 24, le);
		f.flags = getInt(b, 36, le);
		int shoff = getInt(b, 32, le);
		int shnum = getShort(b, 48, le);
		// A zero e_shnum with a section table present means the real count is in sh_size of
		// section 0 (offset 20 of its header).
		if (shnum == 0 && shoff != 0)
			shnum = getInt(b, shoff + 20, le);
		int[] hdr = new int[shnum];
		ElfSection[] sections = new ElfSection[shnum];
		int strndx = getShort(b, 50, le);
		// 0xffff means the string table index is in sh_link of section 0 (offset 24).
		if (strndx == 0xffff)
			strndx = getInt(b, shoff + 24, le);
		// Section headers are 40 bytes each, with sh_offset at 16; this gives the start of the
		// section name strings.
		int namesAt = getInt(b, shoff + strndx * 40 + 16, le);
		int symtab = -1;
		for (int i = 0; i < shnum; i++) {
			int h = hdr[i] = shoff + i * 40;
			char[] name = name(b, namesAt + getInt(b, h, le));
			int type = getInt(b, h + 4, le);
			int flags = getInt(b, h + 8, le);
			int addr = getInt(b, h + 12, le);
			int offset = getInt(b, h + 16, le);
			int size = getInt(b, h + 20, le);
			ElfSection s;
			// Type 2 is SHT_SYMTAB; if there are several, the last one seen is kept.
			if (type == 2)
				symtab = i;
			// Unallocated sections and symbol, string, RELA and REL tables keep no bytes. Type 8
			// (SHT_NOBITS) only reserves its size. All others copy their bytes from the file.
			if ((flags & ElfSection.SHF_ALLOC) == 0 || type == 2 || type == 3 || type == 4 || type == 9)
				s = new ElfSection(name, type);
			else if (type == 8)
				s = new ElfReservedSection(name, addr, type, size);
			else {
				byte[] data = new byte[size];
				System.arraycopy(b, offset, data, 0, size);
				ElfBytesSection bytes = new ElfBytesSection(name, addr, type, data);
				bytes.executable = (flags & ElfSection.SHF_EXECINSTR) != 0;
				s = bytes;
			}
			s.flags = flags;
			s.align = Math.max(1, getInt(b, h + 32, le));
			sections[i] = s;
		}
		f.sections = sections;
		f.symbols = new ElfSymbol[0];
		if (symtab >= 0) {
			int h = hdr[symtab];
			int at = getInt(b, h + 16, le);
			// sh_link (offset 24) of the symbol table names its string table, whose sh_offset is
			// the base for symbol names.
			int strings = getInt(b, hdr[getInt(b, h + 24, le)] + 16, le);
			ElfSymbol[] symbols = new ElfSymbol[getInt(b, h + 20, le) / 16];
			for (int i = 0; i < symbols.length; i++, at += 16) {
				int shndx = getShort(b, at + 14, le);
				// Index 0 maps to the shared UNDEFINED section. Reserved indexes from 0xff00 get
				// no section, so the raw shndx is kept.
				ElfSection section = shndx == 0 ? ElfSection.UNDEFINED : shndx >= 0xff00 ? null : sections[shndx];
				symbols[i] = new ElfSymbol(name(b, strings + getInt(b, at, le)), getInt(b, at + 4, le),
						getInt(b, at + 8, le), b[at + 12] & 0xff, b[at + 13] & 0xff, shndx);
				symbols[i].section = section;
			}
			f.symbols = symbols;
		}
		// Relocation sections are replaced in a second pass because their entries refer to symbols
		// and to their sh_info target, both built above.
		for (int i = 0; i < shnum; i++) {
			int type = sections[i].type;
			if (type != ElfRelocationSection.SHT_REL && type != ElfRelocationSection.SHT_RELA)
				continue;
			int h = hdr[i];
			int at = getInt(b, h + 16, le);
			int entry = type == ElfRelocationSection.SHT_RELA ? 12 : 8;
			ElfRelocation[] relocations = new ElfRelocation[getInt(b, h + 20, le) / entry];
			for (int j = 0; j < relocations.length; j++, at += entry) {
				// r_info holds the symbol index above an 8-bit type, so info 0x302 gives symbol 3
				// and type 2; index 0 becomes a null symbol.
				int info = getInt(b, at + 4, le);
				relocations[j] = new ElfRelocation(getInt(b, at, le), info & 0xff,
						info >>> 8 == 0 ? null : f.symbols[info >>> 8], entry == 12 ? getInt(b, at + 8, le) : 0);
			}
			ElfRelocationSection rs = new ElfRelocationSection(sections[i].name, type,
					sections[getInt(b, h + 28, le)], relocations);
			rs.flags = sections[i].flags;
			sections[i] = rs;
		}
		return f;
	}
}

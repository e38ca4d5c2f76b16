/*
 * Lays out an ElfFile in two passes. The first assigns section indexes, builds the symbol and
 * string tables, and computes every content offset. The second writes the header, program headers,
 * contents padded to those offsets, and the section header table. Section and symbol indexes share
 * one identity map, which is filled before any entry that refers to them is encoded. Byte order
 * comes from the ByteOutput, not from the file's data field.
 */
package toolchain.elf.writer;

import com.tools.util.IdentityMap;
import com.tools.util.ObjectList;
import toolchain.elf.model.ElfBytesSection;
import toolchain.elf.model.ElfFile;
import toolchain.elf.model.ElfObject;
import toolchain.elf.model.ElfRelocation;
import toolchain.elf.model.ElfRelocationSection;
import toolchain.elf.model.ElfSection;
import toolchain.elf.model.ElfSegment;
import toolchain.elf.model.ElfSymbol;
import toolchain.linker.report.Reporter;

/**
 * Writes an ELF32 file: header, program headers, section contents, then .symtab, .strtab,
 * .shstrtab and the section header table. The sections of a segment are written at the distance
 * from the segment's start that their addresses have.
 */
public class ElfWriter {

	private int	extendedFormat;
	private int	nonStandardFormat;

	/** Writing reports nothing itself; the reporter is the link's. */
	public ElfWriter(Reporter reporter) {
	}

	/** With 1, e_shnum is 0 and section 0's sh_size holds the section count. */
	public void setExtendedFormat(int value) {
		extendedFormat = value;
	}

	/** With 1, no section header table is written. */
	public void setNonStandardFormat(int value) {
		nonStandardFormat = value;
	}

	/**
	 * Rounds up to a multiple of a: align(53, 4) is 56.
	 */
	private static int align(int v, int a) {
		return (v + a - 1) / a * a;
	}

	public void write(ElfFile f, ByteOutput out) {
		boolean le = out.isModeOn();
		boolean headers = nonStandardFormat == 0;
		ElfSegment[] segments = f instanceof ElfObject ? ((ElfObject) f).segments : new ElfSegment[0];

		ObjectList all = new ObjectList();
		// Slot 0 stands for the null section header, so real sections start at index 1.
		all.add(null);
		all.addAll(f.sections);
		IdentityMap index = new IdentityMap();
		for (int i = 1; i < all.size(); i++)
			index.put(all.elements[i], i);

		int symtab = 0, firstGlobal = 0;
		if (headers && f.symbols != null) {
			symtab = all.size();
			StringTableWriter names = new StringTableWriter(".strtab".toCharArray(), le, f.machine, true);
			ByteOutput symbols = new ByteOutput(le, f.symbols.length * 16);
			for (int i = 0; i < f.symbols.length; i++) {
				ElfSymbol s = f.symbols[i];
				// Ends as one past the last local (binding 0) symbol, which becomes the symbol
				// table's sh_info.
				if (s.getBinding() == 0)
					firstGlobal = i + 1;
				index.put(s, i);
				symbols.writeInt(names.add(s.name));
				symbols.writeInt(s.value);
				symbols.writeInt(s.size);
				symbols.writeByte(s.info);
				symbols.writeByte(s.other);
				// A null section writes the raw shndx, such as SHN_ABS; UNDEFINED writes 0.
				symbols.writeShort(s.section == null ? s.shndx
						: s.section == ElfSection.UNDEFINED ? 0 : (Integer) index.get(s.section));
			}
			ElfBytesSection table = new ElfBytesSection(".symtab".toCharArray(), 0, 2, symbols.toByteArray());
			table.flags = 0;
			table.align = 4;
			all.add(table);
			all.add(names.build());
		}
		StringTableWriter sectionNames = new StringTableWriter(".shstrtab".toCharArray(), le, f.machine, true);
		// .shstrtab goes last, after the optional .symtab and .strtab, and count already includes
		// it.
		int shstrndx = headers ? all.size() : 0;
		int count = headers ? all.size() + 1 : 0;
		int[] nameAt = new int[all.size()];
		for (int i = 1; i < all.size(); i++)
			nameAt[i] = sectionNames.add(((ElfSection) all.elements[i]).name);
		// .shstrtab is added after nameAt was sized, so its own name offset is kept separately and
		// used at shstrndx.
		int shstrName = sectionNames.add(".shstrtab".toCharArray());
		if (headers)
			all.add(sectionNames.build());

		// File contents and offsets
		byte[][] contents = new byte[all.size()][];
		int[] offsets = new int[all.size()];
		IdentityMap segmentAt = new IdentityMap();
		// Contents start after the 52-byte ELF header and 32 bytes per program header.
		int off = 52 + 32 * segments.length;
		for (int i = 1; i < all.size(); i++) {
			ElfSection s = (ElfSection) all.elements[i];
			if (s instanceof ElfBytesSection)
				contents[i] = ((ElfBytesSection) s).data;
			else if (s instanceof ElfRelocationSection)
				contents[i] = relocations((ElfRelocationSection) s, index, le);
			// The first section of a segment fixes the segment's 4-aligned file offset, and each
			// section keeps its address distance from the segment's virtual start. With the
			// segment at offset 0x100 and address 0x8000, a section at 0x8040 lands at 0x140.
			if (s.segment != null) {
				if (segmentAt.get(s.segment) == null)
					segmentAt.put(s.segment, align(off, 4));
				offsets[i] = (Integer) segmentAt.get(s.segment) + s.address - s.segment.virtualAddress;
			} else {
				offsets[i] = align(off, contents[i] == null ? 1 : Math.max(s.align, 1));
			}
			// off keeps the furthest end reached; sections without content take no file space.
			off = Math.max(off, offsets[i] + (contents[i] == null ? 0 : contents[i].length));
		}
		int shoff = headers ? align(off, 4) : 0;

		// ELF header
		out.write(new byte[] {0x7f, 'E', 'L', 'F', 1, (byte) (le ? 1 : 2), 1, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		out.writeShort(f.type);
		out.writeShort(f.machine);
		out.writeInt(1);
		out.writeInt(f.entry);
		out.writeInt(segments.length > 0 ? 52 : 0);
		out.writeInt(shoff);
		out.writeInt(f.flags);
		out.writeShort(52);
		out.writeShort(32);
		out.writeShort(segments.length);
		out.writeShort(40);
		// Under extended numbering, the section count goes in sh_size of section 0 and an index
		// from 0xff00 up goes in its sh_link, which is what ElfSupport.read decodes.
		boolean extended = extendedFormat != 0 && headers;
		out.writeShort(extended ? 0 : count);
		out.writeShort(extended && shstrndx >= 0xff00 ? 0xffff : shstrndx);

		for (ElfSegment seg : segments) {
			out.writeInt(1); // PT_LOAD
			Object at = segmentAt.get(seg);
			// A segment with no sections placed gets the end of the contents as its offset.
			out.writeInt(at == null ? off : (Integer) at);
			out.writeInt(seg.virtualAddress);
			out.writeInt(seg.physicalAddress);
			out.writeInt(seg.physicalSize);
			out.writeInt(seg.virtualSize);
			out.writeInt(7); // PF_R | PF_W | PF_X
			out.writeInt(4);
		}
		for (int i = 1; i < all.size(); i++) {
			if (contents[i] != null) {
				// Pads with zeros up to the offset computed in the first pass.
				out.skip(offsets[i] - out.position());
				out.write(contents[i]);
			}
		}
		if (!headers)
			return;

		out.skip(shoff - out.position());
		out.write(new byte[20]);
		out.writeInt(extended ? count : 0);
		out.writeInt(extended && shstrndx >= 0xff00 ? shstrndx : 0);
		out.write(new byte[12]);
		for (int i = 1; i < all.size(); i++) {
			ElfSection s = (ElfSection) all.elements[i];
			int link = 0, info = 0, entsize = 0;
			if (s instanceof ElfRelocationSection) {
				// Relocation sections link to the symbol table and take their target's index as
				// sh_info.
				link = symtab;
				info = (Integer) index.get(((ElfRelocationSection) s).target);
				entsize = ((ElfRelocationSection) s).isRela() ? 12 : 8;
			} else if (i == symtab) {
				// The symbol table links to .strtab, which was added right after it.
				link = symtab + 1;
				info = firstGlobal;
				entsize = 16;
			}
			out.writeInt(i == shstrndx ? shstrName : nameAt[i]);
			out.writeInt(s.type);
			// SHF_EXECINSTR comes from the executable flag even when flags lacks it.
			out.writeInt(s.flags | (s instanceof ElfBytesSection && ((ElfBytesSection) s).executable
					? ElfSection.SHF_EXECINSTR : 0));
			out.writeInt(s.address);
			out.writeInt(offsets[i]);
			out.writeInt(s.getSize());
			out.writeInt(link);
			out.writeInt(info);
			// Symbol and relocation tables are written with alignment 4 whatever their align field
			// holds.
			out.writeInt(s instanceof ElfRelocationSection || i == symtab ? 4 : s.align);
			out.writeInt(entsize);
		}
	}

	private static byte[] relocations(ElfRelocationSection s, IdentityMap symbols, boolean le) {
		ByteOutput out = new ByteOutput(le, s.getSize());
		for (ElfRelocation r : s.relocations) {
			out.writeInt(r.offset);
			// Packs the symbol index above the 8-bit type, the reverse of ElfSupport.read; a null
			// symbol uses index 0.
			out.writeInt((r.symbol == null ? 0 : (Integer) symbols.get(r.symbol)) << 8 | r.type);
			if (s.isRela())
				out.writeInt(r.addend);
		}
		return out.toByteArray();
	}
}

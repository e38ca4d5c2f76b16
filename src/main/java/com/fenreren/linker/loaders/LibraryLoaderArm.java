/*
 * Resolves ARM ELF32 relocations for the generic ELF loader: the tag and machine number select
 * this loader, and relocate patches one field of a section's bytes in place. Each handled type
 * takes the addend from the field for REL or the given one for RELA, computes the new value from S
 * and P, and writes it back in the given byte order. Types 0 and 40 change nothing, and any type
 * not listed returns false.
 */
package com.fenreren.linker.loaders;

import toolchain.elf.ElfSupport;

/**
 * ARM (EM_ARM, 40) ELF32 objects.
 */
public class LibraryLoaderArm extends ElfLoader {

	@Override
	public String getTag() {
		return "arm";
	}

	@Override
	public int getMachine() {
		return 40;
	}

	@Override
	public boolean relocate(byte[] d, int off, int type, int S, int P, int addend, boolean rela, boolean le) {
		switch (type) {
		case 0: // R_ARM_NONE
		case 40: // R_ARM_V4BX
			return true;
		case 2: // R_ARM_ABS32
		case 3: { // R_ARM_REL32
			int A = rela ? addend : ElfSupport.getInt(d, off, le);
			ElfSupport.putInt(d, off, type == 2 ? S + A : S + A - P, le);
			return true;
		}
		case 28: // R_ARM_CALL
		case 29: { // R_ARM_JUMP24
			int insn = ElfSupport.getInt(d, off, le);
			// Shifting the 24-bit field up by eight and arithmetically back by six sign-extends it
			// and scales it by 4: a field of 0xfffffe gives -8.
			int A = rela ? addend : insn << 8 >> 6;
			int X = (S & ~1) + A - P;
			if (type == 28 && (S & 1) != 0) // BLX to Thumb
				insn = 0xfa000000 | (X >> 1 & 1) << 24;
			else if (insn >>> 28 == 0xf) // BLX to ARM becomes BL
				insn = 0xeb000000;
			ElfSupport.putInt(d, off, insn & 0xff000000 | X >> 2 & 0xffffff, le);
			return true;
		}
		case 10: // R_ARM_THM_CALL
		case 30: { // R_ARM_THM_JUMP24
			int hi = ElfSupport.getShort(d, off, le);
			int lo = ElfSupport.getShort(d, off + 2, le);
			int s = hi >> 10 & 1;
			int A = rela ? addend
					: (s << 24 | (~(lo >> 13 ^ s) & 1) << 23 | (~(lo >> 11 ^ s) & 1) << 22 | (hi & 0x3ff) << 12
							| (lo & 0x7ff) << 1) << 7 >> 7;
			boolean toArm = type == 10 && (S & 1) == 0;
			// A BLX to ARM code counts from the place rounded down to a multiple of 4.
			int X = toArm ? S + A - (P & ~3) : (S & ~1) + A - P;
			if (type == 10) // BL to Thumb, BLX to ARM
				lo = toArm ? lo & ~0x1000 : lo | 0x1000;
			s = X >> 24 & 1;
			hi = hi & 0xf800 | s << 10 | X >> 12 & 0x3ff;
			lo = lo & 0xd000 | (~(X >> 23 ^ s) & 1) << 13 | (~(X >> 22 ^ s) & 1) << 11 | X >> 1 & 0x7ff;
			ElfSupport.putShort(d, off, hi, le);
			ElfSupport.putShort(d, off + 2, lo, le);
			return true;
		}
		default:
			return false;
		}
	}
}

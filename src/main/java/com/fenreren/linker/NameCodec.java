package com.fenreren.linker;

import com.tools.util.CharArrays;

/**
 * Undoes CharArrays.escape: '_' followed by ESCAPE_DIGITS decimal digits is the character of that
 * code. Results are interned, so they compare by reference.
 */
public class NameCodec {

	private final GenericLinker	linker;

	public NameCodec(GenericLinker linker) {
		this.linker = linker;
	}

	public char[] decode(char[] name) {
		return decodeRange(name, 0, name.length);
	}

	public char[] decodeRange(char[] name, int start, int end) {
		StringBuilder b = new StringBuilder();
		for (int i = start; i < end; i++) {
			int code = name[i] == '_' && i + CharArrays.ESCAPE_DIGITS < end ? code(name, i + 1) : -1;
			if (code < 0) {
				b.append(name[i]);
			} else {
				b.append((char) code);
				i += CharArrays.ESCAPE_DIGITS;
			}
		}
		return linker.intern(b.toString().toCharArray());
	}

	private static int code(char[] name, int at) {
		int code = 0;
		for (int i = at; i < at + CharArrays.ESCAPE_DIGITS; i++) {
			if (name[i] < '0' || name[i] > '9')
				return -1;
			code = code * 10 + name[i] - '0';
		}
		return code;
	}
}

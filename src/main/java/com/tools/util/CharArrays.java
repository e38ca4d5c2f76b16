package com.tools.util;

import java.util.Arrays;

public class CharArrays {

	/** Width of the decimal code that follows the '_' of an escaped character. */
	public static final int	ESCAPE_DIGITS	= 5;

	public static boolean startsWith(char[] array, char[] prefix) {
		return array.length >= prefix.length && Arrays.equals(array, 0, prefix.length, prefix, 0, prefix.length);
	}

	public static boolean endsWith(char[] array, char[] suffix) {
		int start = array.length - suffix.length;
		return start >= 0 && Arrays.equals(array, start, array.length, suffix, 0, suffix.length);
	}

	/** Returns the index of the first occurrence of sub at or after from, or -1. */
	public static int indexOf(char[] array, char[] sub, int from) {
		for (int i = from, last = array.length - sub.length; i <= last; i++) {
			if (Arrays.equals(array, i, i + sub.length, sub, 0, sub.length))
				return i;
		}
		return -1;
	}

	public static int indexOfChar(char[] array, int from, char c) {
		for (int i = from; i < array.length; i++) {
			if (array[i] == c)
				return i;
		}
		return -1;
	}

	public static char[] subArray(char[] array, int start, int end) {
		return Arrays.copyOfRange(array, start, end);
	}

	/**
	 * Makes a name usable inside a symbol name whose parts are joined by '_': every character
	 * other than an ASCII letter or digit becomes '_' followed by its code in ESCAPE_DIGITS decimal
	 * digits, so an escaped '_' is always followed by a digit. ".data" gives "_00046data".
	 */
	public static char[] escape(char[] name) {
		StringBuilder b = new StringBuilder();
		for (char c : name) {
			if (c < 128 && Character.isLetterOrDigit(c))
				b.append(c);
			else
				b.append('_').append(String.format("%05d", (int) c));
		}
		return b.toString().toCharArray();
	}
}

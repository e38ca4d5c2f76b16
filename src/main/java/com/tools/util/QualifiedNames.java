package com.tools.util;

import java.util.Arrays;

/**
 * Qualified names are arrays of segments: "com.foo.Bar" is {"com", "foo", "Bar"}.
 */
public class QualifiedNames {

	public static boolean equal(char[][] a, char[][] b) {
		return Arrays.deepEquals(a, b);
	}

	public static String toString(char[][] name) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < name.length; i++)
			b.append(i > 0 ? "." : "").append(name[i]);
		return b.toString();
	}
}

/*
 * Throws an AssertionError with no message when the condition is false.
 */
package com.fenreren.debug;

public class Assert {

	public static void check(boolean condition) {
		if (!condition)
			throw new AssertionError();
	}
}

/*
 * Overrides the level of named messages from a comma-separated NAME=LEVEL list; messages without a
 * setting keep their own level.
 */
package com.fenreren.linker.messages;

import toolchain.linker.report.LinkerException;
import toolchain.linker.report.Reporter;

import java.util.HashMap;

/**
 * A reporter whose message levels can be set by name (-report NAME=LEVEL,...).
 */
public class LinkerReporter extends Reporter {

	private static final String[]			LEVELS	= {"ignore", "info", "warning", "error"};

	private final HashMap<String, Integer>	levels	= new HashMap<>();

	public void configure(String settings) {
		if (settings == null)
			return;
		for (String setting : settings.split(",")) {
			String[] pair = setting.split("=");
			// A level is its index in LEVELS, so warning is 2 and an unknown word is -1; a pair
			// without = throws.
			levels.put(pair[0], java.util.Arrays.asList(LEVELS).indexOf(pair[1]));
		}
	}

	@Override
	protected int levelOf(LinkerException e) {
		Integer level = levels.get(e.name);
		return level == null ? e.level : level;
	}
}

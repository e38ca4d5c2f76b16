package com.fenreren.linker;

import toolchain.linker.Options;
import toolchain.linker.report.Reporter;

/**
 * What every linker has: options, a reporter, and the phases that start runs.
 */
public abstract class Linker {

	public Options	options;
	public Reporter	reporter;

	public abstract Options createOptions();

	public abstract Reporter createReporter();

	public abstract void initialize();

	public abstract void link();

	public abstract boolean isVerbose(int level, boolean needsDebug);

	public abstract void info(int level, String message);

	public abstract void infoDebug(int level, String message, boolean needsDebug);
}

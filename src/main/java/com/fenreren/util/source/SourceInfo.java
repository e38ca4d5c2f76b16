package com.fenreren.util.source;

/**
 * Where something comes from: a description for messages, and a file and line when known.
 */
public class SourceInfo {

	public final String	description;
	public final String	file;
	public final int	line;
	public final int	column;

	public SourceInfo(String description, String file, int line, int column) {
		this.description = description;
		this.file = file;
		this.line = line;
		this.column = column;
	}

	public boolean hasPosition() {
		return file != null && line > 0;
	}
}

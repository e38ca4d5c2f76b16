package com.fenreren.linker.lscf.model;

import com.fenreren.util.source.SourceInfo;

/**
 * The source of something the linker configuration defines: source describes it, path is its
 * file.
 */
public class LayoutInfo extends SourceInfo {

	public final String	source;
	public final String	path;

	public LayoutInfo(String source, String path, int line) {
		super(source, path, line, -1);
		this.source = source;
		this.path = path;
	}
}

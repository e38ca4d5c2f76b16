package com.tools.io;

import java.io.File;

public class FileSystem {

	/** Creates the directory and its parents when missing. A failure shows when the file is written. */
	public static void prepareDirectory(String dir) {
		new File(dir).mkdirs();
	}
}

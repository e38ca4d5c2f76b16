package com.tools.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

	/** Returns the file's contents, or null when it cannot be read. */
	public static byte[] readFile(String file) {
		try {
			return Files.readAllBytes(Paths.get(file));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** Returns false when the file cannot be written. */
	public static boolean writeFile(byte[] buffer, int offset, int length, String file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(buffer, offset, length);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}

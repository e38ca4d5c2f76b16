/*
 * Splits each command line input into objects and appends them to objects. An ar archive yields
 * one library object per member, named file(member), and any other input is one object. Each
 * buffer is read as ELF and kept only when the linker finds a loader for it and it is relocatable;
 * anything else is reported, not thrown.
 */
package com.fenreren.linker;

import com.fenreren.linker.loaders.ElfLoader;
import com.fenreren.linker.loaders.LibraryLoader;
import com.fenreren.linker.messages.Messages;
import com.fenreren.linker.model.ObjectFile;
import toolchain.elf.ElfSupport;
import toolchain.elf.model.ElfFile;
import toolchain.linker.report.LinkerException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The input objects, in command line order. An input that starts with "!<arch>\n" is a library:
 * each of its members is an object marked as from a library.
 */
public class InputFiles {

	public final LibraryLoader[]	loaders;
	public ObjectFile[]				objects		= new ObjectFile[10];
	/** The index of the last object. */
	public int						lastObject	= -1;
	private final GenericLinker		linker;

	public InputFiles(GenericLinker linker) {
		this.linker = linker;
		this.loaders = linker.loadLibraryLoaders();
	}

	/** Reports what the input cannot give, and ends the current file. */
	public void add(String file, byte[] buf) {
		if (new String(buf, 0, Math.min(8, buf.length), StandardCharsets.ISO_8859_1).equals("!<arch>\n")) {
			try {
				String longNames = "";
				// Each member starts with a 60-byte header, with the name in bytes 0-15 and the
				// decimal size in bytes 48-57.
				for (int at = 8; at + 60 <= buf.length;) {
					String name = new String(buf, at, 16, StandardCharsets.ISO_8859_1).trim();
					int size = Integer.parseInt(new String(buf, at + 48, 10, StandardCharsets.ISO_8859_1).trim());
					int data = at + 60;
					if (name.equals("//")) {
						longNames = new String(buf, data, size, StandardCharsets.ISO_8859_1);
					} else if (!name.equals("/") && !name.equals("/SYM64/")) {
						if (name.startsWith("/")) {
							// A name like /123 is an offset into the // table, and the name ends
							// at the next newline there.
							int off = Integer.parseInt(name.substring(1));
							name = longNames.substring(off, longNames.indexOf('\n', off));
						}
						if (name.endsWith("/"))
							name = name.substring(0, name.length() - 1);
						addObject(file + '(' + name + ')', Arrays.copyOfRange(buf, data, data + size), true);
					}
					// Members are padded to even length, so a 5-byte member whose data starts at
					// 68 puts the next header at 74.
					at = data + size + (size & 1);
				}
			} catch (RuntimeException e) {
				// A malformed header reports the whole archive once; members added before it stay
				// in objects.
				linker.reporter.report(new Messages(file, -1).unknownInput());
			}
		} else {
			addObject(file, buf, false);
		}
		linker.reporter.setCurrentFile(null);
	}

	private void addObject(String name, byte[] data, boolean library) {
		ElfFile elf;
		try {
			elf = ElfSupport.read(data);
		} catch (RuntimeException e) {
			elf = null;
		}
		ElfLoader loader = elf == null ? null : linker.findLoaderForElf(elf);
		if (loader == null || elf.type != 1) {
			linker.reporter.report(new Messages(name, -1).unknownInput());
			return;
		}
		try {
			ObjectFile obj = loader.load(name, elf, library);
			// lastObject is an index, so the array doubles when it reaches the length: the 11th
			// object grows 10 slots to 20.
			if (++lastObject == objects.length)
				objects = Arrays.copyOf(objects, lastObject * 2);
			objects[lastObject] = obj;
		} catch (LinkerException e) {
			linker.reporter.fail(e);
		}
	}
}

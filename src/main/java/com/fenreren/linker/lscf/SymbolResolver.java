/*
 * Turns .lscf text into a Library: resolve reads each file in turn, strips comments, splits each
 * line into words and lets statement add to the library or to one of the lists below. After the
 * last file the library name falls back to the first file's name, and the lists become the
 * library's arrays. A statement that returns false or throws is reported as a syntax error at its
 * file and line, and parsing goes on with the next line.
 */
package com.fenreren.linker.lscf;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.lscf.model.BinaryExpression;
import com.fenreren.linker.lscf.model.Constant;
import com.fenreren.linker.lscf.model.Expression;
import com.fenreren.linker.lscf.model.ExtraSection;
import com.fenreren.linker.lscf.model.LayoutElement;
import com.fenreren.linker.lscf.model.LayoutInfo;
import com.fenreren.linker.lscf.model.Library;
import com.fenreren.linker.lscf.model.LibrarySearch;
import com.fenreren.linker.lscf.model.ObjectEntry;
import com.fenreren.linker.lscf.model.OrderingDirective;
import com.fenreren.linker.lscf.model.SectionDefinition;
import com.fenreren.linker.lscf.model.SymbolDefinition;
import com.fenreren.linker.lscf.model.SymbolReference;
import com.fenreren.linker.messages.Messages;
import com.tools.util.FileUtil;
import com.tools.util.ObjectList;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Reads .lscf files into one library: one statement a line, words separated by blanks, '#' to
 * the end of the line a comment.
 */
public class SymbolResolver {

	private final GenericLinker	linker;
	private final Library		library		= new Library();
	/**
	 * Filled in file and line order across all files, then copied to arrays at the end of resolve.
	 */
	private final ObjectList	required	= new ObjectList();
	private final ObjectList	entries		= new ObjectList();
	private final ObjectList	searches	= new ObjectList();
	private final ObjectList	extras		= new ObjectList();
	private final ObjectList	memories	= new ObjectList();

	public SymbolResolver(GenericLinker linker) {
		this.linker = linker;
	}

	public Library resolve(File[] files) {
		String first = files.length == 0 ? null : files[0].getPath();
		for (File file : files) {
			byte[] data = FileUtil.readFile(file.getPath());
			// An unreadable file is reported and skipped; the remaining files are still read.
			if (data == null) {
				linker.reporter.error(new Messages().cannotReadFile(file.getPath()));
				continue;
			}
			String[] lines = new String(data, StandardCharsets.UTF_8).split("\n");
			for (int i = 0; i < lines.length; i++) {
				String text = lines[i].replaceAll("#.*", "").trim();
				// Lines count from 1, and the source reads as path:line.
				LayoutInfo info = new LayoutInfo(file.getPath() + ':' + (i + 1), file.getPath(), i + 1);
				if (!text.isEmpty() && !statement(info, text.split("\\s+")))
					linker.reporter.reportAt(info, new Messages().syntaxError(text));
			}
		}
		// Only when no library statement gave a name: lib/boot.lscf yields boot, and no files at
		// all yields a.
		if (library.name == null)
			library.name = (first == null ? "a" : new File(first).getName().replaceFirst("\\.lscf$", "")).toCharArray();
		library.layoutInfo = new LayoutInfo("library " + new String(library.name), first, -1);
		library.requiredNames = new char[required.size()][];
		required.toArray(library.requiredNames);
		entries.toArray(library.objectEntries = new ObjectEntry[entries.size()]);
		searches.toArray(library.searches = new LibrarySearch[searches.size()]);
		extras.toArray(library.extraSections = new ExtraSection[extras.size()]);
		memories.toArray(library.layoutElements = new LayoutElement[memories.size()]);
		return library;
	}

	private char[] name(String word) {
		return linker.intern(word.toCharArray());
	}

	/** Returns false when the statement is not valid. */
	private boolean statement(LayoutInfo info, String[] w) {
		int n = w.length;
		try {
			switch (w[0]) {
			// Each statement stores its words before the word count is checked, so a line with
			// extra words is reported yet still takes effect.
			case "library":
				library.name = name(w[1]);
				return n == 2;
			case "entry":
				entries.add(new ObjectEntry(info, name(w[1])));
				return n == 2;
			case "keep":
				required.add(name(w[1]));
				return n == 2;
			case "search":
				searches.add(new LibrarySearch(info, name(w[1])));
				return n == 2;
			case "extra":
				extras.add(new ExtraSection(info, name(w[1])));
				return n == 2;
			case "ordering":
				library.orderings.put(name(w[1]), name(w[2]));
				return n == 3;
			case "define":
				define(new SymbolDefinition(info, library, name(w[1]), 0, false, expression(info, w, 2, n)));
				return true;
			case "section":
				library.addSection(new SectionDefinition(library, info, name(w[1]), null, null, term(info, w[2]),
						n > 3 ? term(info, w[3]) : null, false));
				return n == 3 || n == 4;
			case "memory":
				// A trailing reserved word is set aside before counting: memory ram 0 64 reserved
				// has n 5 and end 4.
				boolean reserved = w[n - 1].equals("reserved");
				int end = reserved ? n - 1 : n;
				if (end != 4 && !(end == 6 && w[4].equals("load")))
					return false;
				memories.add(new LayoutElement(info, name(w[1]), term(info, w[2]), term(info, w[3]),
						end == 6 ? term(info, w[5]) : null, reserved));
				return true;
			case "place":
				// A place joins the memory declared last, so one must come before it; with only
				// two words it has no key.
				if (memories.size() == 0 || n > 3)
					return false;
				((LayoutElement) memories.elements[memories.lastIndex]).directives
						.add(new OrderingDirective(info, name(w[1]), n == 3 ? name(w[2]) : null));
				return true;
			default:
				return false;
			}
		} catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
			// Missing words overrun the array, and a bad number or operator throws
			// IllegalArgumentException (NumberFormatException is one), so each becomes false.
			return false;
		}
	}

	/** A second define of a name is reported against the first; the first stays. */
	private void define(SymbolDefinition d) {
		SymbolDefinition old = (SymbolDefinition) library.findDefinition(d.getName());
		if (old != null)
			linker.reportConflict(old, old.info, d, d.info);
		else
			library.definitions.add(d);
	}

	/** TERM (+|* TERM)..., evaluated left to right. */
	private Expression expression(LayoutInfo info, String[] w, int from, int to) {
		Expression e = term(info, w[from]);
		// No precedence: define x 2 + 3 * 4 builds (2 + 3) * 4 and gives 20; a trailing operator
		// overruns w and is caught in statement.
		for (int i = from + 1; i < to; i += 2) {
			if (!w[i].equals("+") && !w[i].equals("*"))
				throw new IllegalArgumentException();
			e = new BinaryExpression(info, w[i].equals("+") ? BinaryExpression.ADD : BinaryExpression.MULTIPLY, e,
					term(info, w[i + 1]));
		}
		return e;
	}

	/** A number, decimal or 0x, or a symbol name. A malformed number throws. */
	private Expression term(LayoutInfo info, String word) {
		// Long.decode also reads a leading 0 as octal, so 010 is 8; a word starting with anything
		// but a digit becomes a symbol reference.
		if (Character.isDigit(word.charAt(0)))
			return new Constant(info, linker.newLongValue(Long.decode(word)));
		return new SymbolReference(info, name(word));
	}
}

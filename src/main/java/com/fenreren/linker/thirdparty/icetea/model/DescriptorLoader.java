/*
 * Parses .ilink text into class, native and api descriptors, which getLinkData returns together.
 * Each unindented line opens a statement held in top, and indented lines collect prototypes,
 * methods and api class names into pending lists. closeTop turns the pending state into one
 * descriptor when the next unindented line or the end of the file arrives, and closePrototype does
 * the same for a prototype and its methods. A rejected line is reported as a syntax error with its
 * 1-based line number and otherwise ignored.
 */
package com.fenreren.linker.thirdparty.icetea.model;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.messages.Messages;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.LinkData;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.NativeApiDescriptor;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.NativeDescriptor;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.PrototypeDescriptor;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.PrototypeMethod;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.RuntimeClassDescriptor;
import com.fenreren.util.source.SourceInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads link descriptor (.ilink) files. A line that starts with a blank belongs to the last
 * unindented one: "class NAME [singleton] [generated]", "native NAME [singleton]" or
 * "api PREFIX ANNOTATION [singleton] [sealed]". Under them: "prototype NAME",
 * "method NAME [IMPLEMENTATION]" (of the last prototype, or of the native) and, under an api,
 * "class NAME". Dotted names are split into segments; every name is interned.
 */
public class DescriptorLoader {

	private final GenericLinker					linker;
	private final List<RuntimeClassDescriptor>	classes		= new ArrayList<>();
	private final List<NativeDescriptor>		natives		= new ArrayList<>();
	private final List<NativeApiDescriptor>		apis		= new ArrayList<>();
	private String[]							top;
	private char[][]							prototype;
	private List<PrototypeDescriptor>			prototypes	= new ArrayList<>();
	/**
	 * Holds the methods of the open prototype, or the methods placed directly under a native.
	 */
	private List<PrototypeMethod>				methods		= new ArrayList<>();
	private List<char[]>						classNames	= new ArrayList<>();

	public DescriptorLoader(GenericLinker linker) {
		this.linker = linker;
	}

	public void load(String file, byte[] data) {
		String[] lines = new String(data, StandardCharsets.UTF_8).split("\n");
		for (int i = 0; i < lines.length; i++) {
			// Everything from the first # to the end of the line is dropped as a comment.
			String line = lines[i].replaceAll("#.*", "");
			if (line.isBlank())
				continue;
			// A leading blank marks a nested line. Words are split on runs of whitespace, so
			// "method  a  b" gives three words.
			if (!statement(Character.isWhitespace(line.charAt(0)), line.trim().split("\\s+")))
				linker.reporter.reportAt(new SourceInfo(file, file, i + 1, -1), new Messages().syntaxError(line.trim()));
		}
		// This closes the last statement, which no following unindented line would close.
		closeTop();
	}

	public LinkData getLinkData() {
		return new LinkData(classes.toArray(new RuntimeClassDescriptor[0]), natives.toArray(new NativeDescriptor[0]),
				apis.toArray(new NativeApiDescriptor[0]));
	}

	private boolean statement(boolean nested, String[] w) {
		// With no open statement the kind is empty, so every nested line is rejected.
		String kind = top == null ? "" : top[0];
		if (!nested) {
			closeTop();
			// Flags are the words after the name, or after the prefix and annotation for api. For
			// example, "api P A sealed" gives [sealed]. Math.min keeps a short line from going out
			// of range.
			List<String> flags = Arrays.asList(w).subList(Math.min(w.length, w[0].equals("api") ? 3 : 2), w.length);
			top = w;
			switch (w[0]) {
			case "class":
				return w.length > 1 && List.of("singleton", "generated").containsAll(flags);
			case "native":
				return w.length > 1 && List.of("singleton").containsAll(flags);
			case "api":
				return w.length > 2 && List.of("singleton", "sealed").containsAll(flags);
			default:
				// An unknown keyword leaves no open statement, so its nested lines are rejected
				// too.
				top = null;
				return false;
			}
		}
		if (w[0].equals("prototype") && w.length == 2 && (kind.equals("class") || kind.equals("api"))) {
			closePrototype();
			prototype = dotted(w[1]);
		} else if (w[0].equals("method") && (w.length == 2 || w.length == 3) && (prototype != null || kind.equals("native"))) {
			methods.add(new PrototypeMethod(name(w[1]), w.length == 3 ? name(w[2]) : null));
		} else if (w[0].equals("class") && w.length == 2 && kind.equals("api")) {
			classNames.add(name(w[1]));
		} else {
			return false;
		}
		return true;
	}

	private void closePrototype() {
		if (prototype != null) {
			prototypes.add(new PrototypeDescriptor(prototype, methods.toArray(new PrototypeMethod[0])));
			methods = new ArrayList<>();
		}
		prototype = null;
	}

	private void closeTop() {
		// The open prototype is saved first so that it is included in protos. Under a native no
		// prototype is ever open, so methods still holds the native's methods for the branch
		// below.
		closePrototype();
		if (top != null) {
			List<String> w = Arrays.asList(top);
			PrototypeDescriptor[] protos = prototypes.toArray(new PrototypeDescriptor[0]);
			if (top[0].equals("class")) {
				classes.add(new RuntimeClassDescriptor(dotted(top[1]), protos, w.contains("singleton"), w.contains("generated")));
			} else if (top[0].equals("native")) {
				natives.add(new NativeDescriptor(dotted(top[1]), methods.toArray(new PrototypeMethod[0]),
						w.contains("singleton")));
			} else {
				// Only class, native and api keep top open, so this branch handles api.
				NativeApiDescriptor api = new NativeApiDescriptor(name(top[1]), dotted(top[2]), w.contains("singleton"),
						w.contains("sealed"));
				api.classNames = classNames.toArray(new char[0][]);
				api.prototypes = protos;
				apis.add(api);
			}
		}
		top = null;
		// These are fresh lists for the next statement.
		prototypes = new ArrayList<>();
		methods = new ArrayList<>();
		classNames = new ArrayList<>();
	}

	private char[] name(String word) {
		return linker.intern(word.toCharArray());
	}

	private char[][] dotted(String word) {
		String[] parts = word.split("\\.");
		char[][] name = new char[parts.length][];
		for (int i = 0; i < parts.length; i++)
			name[i] = name(parts[i]);
		return name;
	}
}

/*
 * Builds each linker message as a LinkerException: a builder method fills in the name and text of
 * a fresh instance and returns it, ready to be reported or thrown. Each name equals its method's
 * name, and that name is the key that -report settings in LinkerReporter match against.
 */
package com.fenreren.linker.messages;

import com.fenreren.linker.model.SymbolOwner;
import toolchain.elf.model.ElfRelocationSection;
import toolchain.linker.report.LinkerException;

/**
 * The linker's messages: each method sets the message's name, default level and text.
 */
public class Messages extends LinkerException {

	public Messages() {
	}

	/**
	 * Carries a file and line, as SymbolReference uses to place an unresolved-symbol message.
	 */
	public Messages(String file, int line) {
		super(file, line);
	}

	/**
	 * Writes into this instance, so a second call on the same object replaces the first message.
	 */
	protected Messages set(String name, String text) {
		this.name = name;
		this.text = text;
		return this;
	}

	/**
	 * Only mode 1 reads as little-endian; every other value, 0 included, reads as big-endian.
	 */
	private static String mode(int mode) {
		return mode == 1 ? "little-endian" : "big-endian";
	}

	public Messages unknownExtension(String extension) {
		return set("unknownExtension", "no support has the extension " + extension);
	}

	public Messages cannotReadFile(String file) {
		return set("cannotReadFile", "cannot read file " + file);
	}

	public Messages cannotWriteFile(String file) {
		return set("cannotWriteFile", "cannot write file " + file);
	}

	public Messages unknownInput() {
		return set("unknownInput", "not an ELF object or library of a known target");
	}

	public Messages noTarget() {
		return set("noTarget", "no target given (-target)");
	}

	public Messages unknownTarget(String target) {
		return set("unknownTarget", "no loader for the target " + target);
	}

	public Messages fullLinkUnsupported(String target) {
		return set("fullLinkUnsupported", "the target " + target + " cannot make a full link");
	}

	/**
	 * Turns the char name into a String; SymbolReference.evaluate throws this when its symbol is
	 * unbound.
	 */
	public Messages unresolvedSymbol(char[] name) {
		return set("unresolvedSymbol", "unresolved symbol " + new String(name));
	}

	/**
	 * The object's own mode comes from getMode and is set against the link's mode passed in.
	 */
	public Messages incompatibleMode(SymbolOwner obj, int mode) {
		return set("incompatibleMode", obj.getLocation().description + " is " + mode(obj.getMode())
				+ ", the link is " + mode(mode));
	}

	/**
	 * Describes both owners by location and mode, for two inputs that disagree with each other.
	 */
	public Messages incompatibleModes(SymbolOwner obj, SymbolOwner other) {
		return set("incompatibleModes", obj.getLocation().description + " is " + mode(obj.getMode())
				+ ", " + other.getLocation().description + " is " + mode(other.getMode()));
	}

	public Messages noMode() {
		return set("noMode", "no object gives the byte order of the output");
	}

	public Messages noLinkPath() {
		return set("noLinkPath", "no linker configuration given (-linkPath or -linkFilename)");
	}

	/**
	 * a and b are printed in the order given.
	 */
	public Messages exclusiveOptions(String a, String b) {
		return set("exclusiveOptions", a + " and " + b + " cannot be used together");
	}

	public Messages noLscfFile() {
		return set("noLscfFile", "no .lscf file in the link paths");
	}

	public Messages invalidDirectory(String path) {
		return set("invalidDirectory", path + " is not a directory");
	}

	/**
	 * first is text that already describes where the earlier definition sits.
	 */
	public Messages duplicateSymbol(char[] name, String first) {
		return set("duplicateSymbol", "symbol " + new String(name) + " is already defined at " + first);
	}

	/**
	 * Names both the relocation section and the section it targets, by their raw char names.
	 */
	public Messages unsupportedRelocation(ElfRelocationSection section) {
		return set("unsupportedRelocation", "relocation section " + new String(section.name)
				+ " relocates the section " + new String(section.target.name) + ", which is not loaded");
	}

	public Messages invalidRelocationTarget(ElfRelocationSection section) {
		return set("invalidRelocationTarget", "relocation section " + new String(section.name)
				+ " has no program section as target");
	}

	public Messages unknownRelocation(int type, char[] section) {
		return set("unknownRelocation", "relocation type " + type + " in " + new String(section)
				+ " is not supported by the target");
	}

	public Messages syntaxError(String statement) {
		return set("syntaxError", "invalid statement: " + statement);
	}

	public Messages unknownOrdering(char[] key) {
		return set("unknownOrdering", "no ordering named " + new String(key));
	}

	public Messages sectionNotPlaced(char[] section) {
		return set("sectionNotPlaced", "no place selects the section " + new String(section));
	}

	/**
	 * size and limit are written as Java int decimals.
	 */
	public Messages memoryOverflow(char[] memory, int size, int limit) {
		return set("memoryOverflow", "memory " + new String(memory) + " overflows: " + size + " bytes used of "
				+ limit);
	}

	public Messages invokeSymbolNotFound(char[] name) {
		return set("invokeSymbolNotFound", "invoke symbol " + new String(name) + " not found");
	}

	/**
	 * phase is printed as the caller passes it.
	 */
	public Messages invalidArchitecture(String architecture, int phase) {
		return set("invalidArchitecture", "the " + architecture + " architecture is not in the link (phase "
				+ phase + ")");
	}
}

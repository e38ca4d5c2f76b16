/*
 * Builds the Icetea support's diagnostics on the Messages base. Each method fills in a message
 * name and its text, and the methods that take error also choose the severity through the private
 * set.
 */
package com.fenreren.linker.thirdparty.icetea.messages;

import com.fenreren.linker.messages.Messages;
import com.fenreren.linker.thirdparty.icetea.ClassInfos;
import com.fenreren.linker.thirdparty.icetea.MethodInfos;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.NativeDescriptor;
import com.tools.util.QualifiedNames;

/**
 * The messages of the Icetea support. Where a method takes error, false makes it a warning.
 */
public class IceteaMessages extends Messages {

	/**
	 * The level is assigned after the name and text are set, and then this same object is
	 * returned.
	 */
	private Messages set(String name, boolean error, String text) {
		set(name, text);
		level = error ? ERROR : WARNING;
		return this;
	}

	/**
	 * The text names the symbol and the form it should have had. The two methods that follow do
	 * the same for virtual and nid symbols.
	 */
	public Messages invalidArraySymbol(char[] symbol) {
		return set("invalidArraySymbol", "invalid array symbol " + new String(symbol) + ": expected array__SIZE_NAME");
	}

	public Messages invalidVirtualSymbol(char[] symbol) {
		return set("invalidVirtualSymbol", "invalid virtual symbol " + new String(symbol) + ": expected CLASS___METHOD");
	}

	public Messages invalidNidSymbol(char[] symbol) {
		return set("invalidNidSymbol", "invalid nid symbol " + new String(symbol) + ": expected PREFIX___CLASS");
	}

	/**
	 * Class and native names come as segment arrays and are joined by QualifiedNames for the text.
	 */
	public Messages unknownClass(char[] symbol, char[][] name) {
		return set("unknownClass", "symbol " + new String(symbol) + ": no class " + QualifiedNames.toString(name));
	}

	public Messages unknownNative(char[] symbol, char[][] name) {
		return set("unknownNative", "symbol " + new String(symbol) + ": no native " + QualifiedNames.toString(name));
	}

	public Messages unknownNativeApi(char[] prefix, char[] symbol) {
		return set("unknownNativeApi", "symbol " + new String(symbol) + ": no native API " + new String(prefix));
	}

	/**
	 * The text names the method first, then the class it was looked up in.
	 */
	public Messages unknownMethod(char[] symbol, char[][] className, char[] method) {
		return set("unknownMethod", "symbol " + new String(symbol) + ": no method " + new String(method) + " in "
				+ QualifiedNames.toString(className));
	}

	/**
	 * Each class name is appended after a space, so n classes add n names in array order. An empty
	 * array leaves the text ending with the colon.
	 */
	public Messages multipleImplementations(NativeDescriptor desc, ClassInfos[] classes) {
		StringBuilder b = new StringBuilder();
		for (ClassInfos c : classes)
			b.append(' ').append(QualifiedNames.toString(c.descriptor.name));
		return set("multipleImplementations", "native " + QualifiedNames.toString(desc.name)
				+ " has several implementations:" + b);
	}

	/**
	 * The three missing-implementation messages share the private set's choice between error and
	 * warning.
	 */
	public Messages missingImplementation(boolean error, NativeDescriptor desc) {
		return set("missingImplementation", error, "no class implements the native "
				+ QualifiedNames.toString(desc.name));
	}

	public Messages missingMethodImplementation(boolean error, MethodInfos m) {
		return set("missingMethodImplementation", error, "no class implements " + QualifiedNames.toString(m.className)
				+ "." + new String(m.name));
	}

	public Messages missingNativeImplementation(boolean error, char[][] name) {
		return set("missingNativeImplementation", error, "no implementation of the native "
				+ QualifiedNames.toString(name));
	}
}

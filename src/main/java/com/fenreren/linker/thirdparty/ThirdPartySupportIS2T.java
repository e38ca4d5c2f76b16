package com.fenreren.linker.thirdparty;

import com.fenreren.linker.model.ObjectFile;
import com.fenreren.linker.model.Section;
import com.fenreren.linker.model.Symbol;
import com.tools.util.CharArrays;

/**
 * The built-in support (-supportMode 2): [symbolPrefix]SECTION$$Base and $$Limit are the start
 * and end of the sections named SECTION, when an input object or the library has one.
 */
public class ThirdPartySupportIS2T extends ThirdPartySupport {

	@Override
	public Symbol resolveSymbol(char[] name) {
		String p = linker.getOptions().symbolPrefix;
		char[] prefix = (p == null ? "" : p).toCharArray();
		char[] suffix = CharArrays.endsWith(name, baseSuffix) ? baseSuffix : CharArrays.endsWith(name, limitSuffix) ? limitSuffix : null;
		if (suffix == null || !CharArrays.startsWith(name, prefix) || name.length < prefix.length + suffix.length)
			return null;
		char[] section = linker.intern(CharArrays.subArray(name, prefix.length, name.length - suffix.length));
		return hasSection(section) ? newSectionSymbol(name, section, suffix == baseSuffix ? 1 : 2) : null;
	}

	private boolean hasSection(char[] name) {
		if (linker.library.findRoot(name) != null)
			return true;
		for (int i = linker.inputs.lastObject + 1; --i >= 0;) {
			ObjectFile obj = linker.inputs.objects[i];
			for (Section s : obj.getSections()) {
				if (s.getName() == name)
					return true;
			}
		}
		return false;
	}
}

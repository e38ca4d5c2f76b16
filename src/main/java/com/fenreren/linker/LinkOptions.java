/*
 * Parses the linker's command line into public fields that are read after parse returns true.
 * Arguments without a leading dash are collected as input files, a fixed set of dash flags take no
 * value, and every other option consumes the next argument. An unknown option, a missing value, a
 * bad number or a value outside its allowed set makes parse return false, and the fields set so
 * far keep their values.
 */
package com.fenreren.linker;

import toolchain.linker.Options;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The options of GenericLinker, one field for each command line option.
 */
public class LinkOptions extends Options {

	public static final String	USAGE					= "usage: java -jar linker.jar [options] FILE...\n"
			+ "  -target TAG  -linkPath DIR  -linkFilename FILE  -outputDir DIR  -outputName NAME\n"
			+ "  -fullLink  -map  -strip  -extendedFormat  -nonStandardFormat  -relLitSections\n"
			+ "  -flags N  -mode little|big  -verbose N  -debug  -internerSize N  -extension NAME\n"
			+ "  -supportMode 0|2  -symbolPrefix P  -D KEY=VALUE  -report NAME=LEVEL,...";

	public String				target;
	public String[]				linkPaths;
	public String				linkFilename;
	public String				outputDir				= ".";
	public String				outputName;
	public boolean				fullLink;
	public boolean				generateMap;
	public boolean				stripSymbols;
	public boolean				extendedFormat;
	public boolean				standardFormat			= true;
	public boolean				relLitSectionAllowed;
	public boolean				overrideFlags;
	public int					flags;
	public int					libraryMode				= GenericLinker.UNSET;
	public int					verboseLevel;
	public boolean				debug;
	public int					internerSize			= 1024;
	public int					supportMode;
	public String				symbolPrefix;
	public String				reportSettings;
	public final Properties		properties				= new Properties();
	public String[]				inputFiles				= new String[0];
	/** The index of the last input file. */
	public int					inputFilesTop			= -1;

	private final ArrayList<String>	extensions			= new ArrayList<>();

	public String[] getExtensions() {
		return extensions.toArray(new String[0]);
	}

	@Override
	public boolean parse(String[] args) {
		ArrayList<String> files = new ArrayList<>();
		ArrayList<String> paths = new ArrayList<>();
		try {
			for (int i = 0; i < args.length; i++) {
				String a = args[i];
				if (!a.startsWith("-")) {
					files.add(a);
					continue;
				}
				// Value-less flags continue the loop here, so they never reach the second switch
				// that reads a value.
				switch (a) {
				case "-fullLink": fullLink = true; continue;
				case "-map": generateMap = true; continue;
				case "-strip": stripSymbols = true; continue;
				case "-extendedFormat": extendedFormat = true; continue;
				case "-nonStandardFormat": standardFormat = false; continue;
				case "-relLitSections": relLitSectionAllowed = true; continue;
				case "-debug": debug = true; continue;
				}
				// An option at the end with no value throws ArrayIndexOutOfBoundsException, which
				// is caught below as a parse failure; an unknown option still consumes the next
				// argument before the default case rejects it.
				String v = args[++i];
				switch (a) {
				case "-target": target = v.intern(); break;
				case "-linkPath": paths.add(v); break;
				case "-linkFilename": linkFilename = v; break;
				case "-outputDir": outputDir = v; break;
				case "-outputName": outputName = v; break;
				// Integer.decode accepts hex and octal prefixes, so -flags 0x10 gives 16.
				case "-flags": overrideFlags = true; flags = Integer.decode(v); break;
				case "-verbose": verboseLevel = Integer.parseInt(v); break;
				case "-internerSize": internerSize = Integer.parseInt(v); break;
				case "-extension": extensions.add(v); break;
				case "-supportMode":
					supportMode = Integer.parseInt(v);
					if (supportMode != 0 && supportMode != 2)
						return false;
					break;
				case "-symbolPrefix": symbolPrefix = v; break;
				case "-mode":
					if (!v.equals("little") && !v.equals("big"))
						return false;
					// little maps to MODE_ON and big to MODE_OFF; libraryMode stays UNSET when
					// -mode is not given.
					libraryMode = v.equals("little") ? GenericLinker.MODE_ON : GenericLinker.MODE_OFF;
					break;
				case "-D":
					// Rejects a value with no '=' or with an empty key; A= sets A to an empty
					// string.
					int eq = v.indexOf('=');
					if (eq <= 0)
						return false;
					properties.setProperty(v.substring(0, eq), v.substring(eq + 1));
					break;
				case "-report":
					// Accepts comma-separated NAME=LEVEL pairs with no spaces, such as
					// unused=warning,relocs=ignore.
					if (!v.matches("\\w+=(error|warning|info|ignore)(,\\w+=(error|warning|info|ignore))*"))
						return false;
					reportSettings = v;
					break;
				default:
					return false;
				}
			}
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
			return false;
		}
		// linkPaths stays null unless at least one -linkPath was given.
		if (!paths.isEmpty())
			linkPaths = paths.toArray(new String[0]);
		inputFiles = files.toArray(new String[0]);
		// With no input files, inputFilesTop is -1.
		inputFilesTop = inputFiles.length - 1;
		return true;
	}
}

/*
 * Links input object files against a library description into one output image. link() drives it
 * in fixed phases: load support plug-ins and inputs, resolve references through a worklist that
 * grows as sections become reachable, fix the mode, lay out bricks and relax them, then write an
 * ELF or generator-specific output and an optional map file. Symbols live in a name-indexed table
 * filled by findSymbol and addSymbol, and reached sections and defined symbols live in identity
 * sets. References are filed per section while collectReferences walks a section. Many query
 * methods, such as getRefs, isModeOn and layoutOf, hold only after the phase of link() that sets
 * their state.
 */
package com.fenreren.linker;

import toolchain.elf.ElfSupport;
import toolchain.elf.model.ElfBytesSection;
import toolchain.elf.model.ElfDataSection;
import toolchain.elf.model.ElfFile;
import toolchain.elf.model.ElfObject;
import toolchain.elf.model.ElfProgramSection;
import toolchain.elf.model.ElfRelocation;
import toolchain.elf.model.ElfRelocationSection;
import toolchain.elf.model.ElfReservedSection;
import toolchain.elf.model.ElfSection;
import toolchain.elf.model.ElfSegment;
import toolchain.elf.model.ElfSymbol;
import toolchain.elf.writer.AbstractSectionWriter;
import toolchain.elf.writer.ByteOutput;
import toolchain.elf.writer.ElfWriter;
import toolchain.elf.writer.SectionWriter;
import toolchain.elf.writer.StringTableWriter;
import com.fenreren.linker.Linker;
import toolchain.linker.Options;
import toolchain.linker.report.LinkerException;
import toolchain.linker.report.Reporter;

import com.tools.io.FileSystem;
import com.tools.util.CharArrayMap;
import com.tools.util.CharInterner;
import com.tools.util.FileUtil;
import com.tools.util.IdentityMap;
import com.tools.util.ObjectList;
import com.fenreren.debug.Assert;
import com.fenreren.util.Services;
import com.fenreren.util.source.SourceInfo;
import com.fenreren.linker.fulllink.FullLinkBuilder;
import com.fenreren.linker.gen.Brick;
import com.fenreren.linker.gen.ConstantValue;
import com.fenreren.linker.gen.DeclarationOrdering;
import com.fenreren.linker.gen.DefaultOrdering;
import com.fenreren.linker.gen.GeneratorSupport;
import com.fenreren.linker.gen.NameOrdering;
import com.fenreren.linker.gen.OutputGenerator;
import com.fenreren.linker.gen.RelaxGenerator;
import com.fenreren.linker.gen.SectionBuilder;
import com.fenreren.linker.gen.SupportVisitor;
import com.fenreren.linker.gen.SwitchSymbol;
import com.fenreren.linker.gen.SymbolOrdering;
import com.fenreren.linker.gen.ToStringGenerator;
import com.fenreren.linker.gen.UnitOrdering;
import com.fenreren.linker.gen.Value;
import com.fenreren.linker.lscf.LinkerVisitor;
import com.fenreren.linker.lscf.PhaseVisitor;
import com.fenreren.linker.lscf.ReferenceCollector;
import com.fenreren.linker.lscf.SymbolResolver;
import com.fenreren.linker.lscf.model.LayoutElement;
import com.fenreren.linker.lscf.model.Library;
import com.fenreren.linker.lscf.model.LibraryRoot;
import com.fenreren.linker.lscf.model.LibrarySearch;
import com.fenreren.linker.lscf.model.LibrarySymbol;
import com.fenreren.linker.lscf.model.ObjectEntry;
import com.fenreren.linker.lscf.model.OrderingDirective;
import com.fenreren.linker.messages.LinkerReporter;
import com.fenreren.linker.messages.Messages;
import com.fenreren.linker.model.ObjectFile;
import com.fenreren.linker.model.Section;
import com.fenreren.linker.model.Symbol;
import com.fenreren.linker.model.SymbolOwner;
import com.fenreren.linker.model.UnresolvedRef;
import com.fenreren.linker.loaders.ElfLoader;
import com.fenreren.linker.loaders.LibraryLoader;
import com.fenreren.linker.thirdparty.ThirdPartySupport;
import com.fenreren.linker.thirdparty.ThirdPartySupportIS2T;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class GenericLinker extends Linker {

	/**
	 * Symbol table indexed by the value nameIndex holds for each name; addSymbol pre-increments
	 * symbolCount from 0, so slot 0 is never filled and the first symbol lands at index 1.
	 */
	private Symbol[]		symbols;
	/**
	 * Parallel to symbols: symbolOwners[k] is the owner that registered symbols[k].
	 */
	private SymbolOwner[]	symbolOwners;
	/**
	 * Index of the last filled slot in symbols, which is also the number of registered symbols
	 * because slot 0 is skipped.
	 */
	private int				symbolCount;
	private CharArrayMap	nameIndex;

	/**
	 * Identity set, each key mapped to itself, of the symbols the worklist has reached; isDefined
	 * and getSymbolArray read it, and writeSymbolTable seeds its candidates from it.
	 */
	private IdentityMap		definedSymbols;

	public Library			library;
	public CharInterner		interner;
	public Section[]		sections;

	public InputFiles		inputs;
	public Layout			layout;

	/**
	 * Identity set of sections whose references have been collected; it guards collectReferences
	 * against walking a section twice and becomes the sections array after resolution.
	 */
	private IdentityMap		reachedSections;
	/**
	 * Names whose matching sections and roots are pulled in each time the worklist drains; filled
	 * by requestName and compared by reference.
	 */
	private char[][]		requestedNames;
	private int				requestedCount;
	/**
	 * Section being walked by collectReferences, or null; addPendingRef files each reference under
	 * it.
	 */
	private Section			currentSection;
	/**
	 * Maps each section to the references found in it: an ObjectList while collecting, replaced by
	 * an UnresolvedRef array in freezeSectionRefs.
	 */
	private IdentityMap		sectionRefs;

	/**
	 * Cached by getTargetLoader once a loader matches the target option.
	 */
	private ElfLoader		targetLoader;
	private ThirdPartySupport[]	supports;

	public static String	outputSuffix		= ".out";
	public static String	objectSuffix		= ".o";
	public static String	mapSuffix			= ".map";

	public static String	loaderPropertiesFile	= "loader.properties";
	public static String	loaderSuffixKey			= "loader.suffix";

	public static String	supportPropertiesFile	= "support.properties";
	public static String	supportSuffixKey		= "suffix";

	/**
	 * Constant values 1 and 0, recreated on every initialize call.
	 */
	public static Value		trueValue;
	public static Value		falseValue;

	public NameCodec		nameCodec			= new NameCodec(this);

	/**
	 * Exits 2 on a bad command line (usage on stderr), 1 when the link reported errors, else 0.
	 */
	public static void main(String[] args) {
		GenericLinker linker = new GenericLinker();
		LinkOptions options = (LinkOptions) linker.createOptions();
		if (!options.parse(args)) {
			System.err.println(LinkOptions.USAGE);
			System.exit(2);
		}
		linker.start(options);
		System.exit(linker.reporter.hasErrors() ? 1 : 0);
	}

	@Override
	public Options createOptions() {
		return new LinkOptions();
	}

	@Override
	public void link() {
		// Most phases below return on the first reported error, so each later phase can assume the
		// state built by earlier ones is complete.
		LinkOptions d = (LinkOptions) options;
		((LinkerReporter) reporter).configure(d.reportSettings);

		new LinkerVisitor(this);
		// Supports must be loaded before the extension check, because findSupport scans the
		// supports array.
		loadSupports();

		// Validate the requested extensions
		String[] extensions = d.getExtensions();
		for (int j = extensions.length; --j >= 0;) {
			String arg = extensions[j];
			if (findSupport(arg) == null)
				reporter.error(new Messages().unknownExtension(arg));
		}

		// Created before the error check; getTargetLoader and findLoaderForElf later search its
		// loaders.
		inputs = new InputFiles(this);

		if (reporter.hasErrors())
			return;

		// Read library
		readLibrary();

		// ... and other input files
		int i = -1;
		// inputFilesTop is the last used index, so n is the number of input files.
		int n = d.inputFilesTop + 1;
		while (++i < n) {
			String file = d.inputFiles[i];
			byte[] buf = FileUtil.readFile(file);
			
			
			// Set before the read result is checked, so a cannot-read message is attributed to
			// this file; one unreadable file does not stop the loop, only the error check after
			// it.
			reporter.setCurrentFile(file);
			if (buf == null) {
				reporter.report(new Messages().cannotReadFile(file));
			} else {
				inputs.add(file, buf);
			}
		}

		if (reporter.hasErrors())
			return;

		// Target checks run in order: no target given, no ELF loader whose tag matches, or a full
		// link the loader cannot do; each one reports an error and stops the link.
		if (getOptions().target == null) {
			reporter.error(new Messages().noTarget());
			return;
		} else if (getTargetLoader() == null) {
			reporter.error(new Messages().unknownTarget(getOptions().target));
			return;
		} else if (isFullLink() && !targetLoader.supportsFullLink()) {
			reporter.error(new Messages().fullLinkUnsupported(getOptions().target));
			return;
		}

		ObjectFile[] objs = inputs.objects;
		int objCount = inputs.lastObject + 1;

		// At verbose level 9 or more, each input object is dumped through its text generator
		// before resolution starts.
		if (isVerbose(9, false)) {
			for (i = objCount; --i >= 0;) {
				ObjectFile obj = objs[i];
				ToStringGenerator dump = obj.getGenerators().newToStringGenerator();
				System.out.println(dump.generate(obj));
				System.out.println();
				System.out.println();
			}
		}

		// Worklist of references: pendingTop is the last queued entry and pendingIndex the last
		// processed one, both -1 for empty; pendingRefOwners[k] is the owner that queued
		// pendingRefs[k].
		pendingRefs = new UnresolvedRef[20];
		pendingRefOwners = new SymbolOwner[20];
		pendingTop = -1;
		pendingIndex = -1;

		seenRefs = new IdentityMap();
		definedSymbols = new IdentityMap();

		reachedSections = new IdentityMap();
		sectionRefs = new IdentityMap();

		// Ten spare slots beyond the required names; requestName doubles the array when it fills.
		char[][] requiredNames = library.requiredNames;
		requestedNames = new char[requiredNames.length + 10][];
		requestedCount = -1;

		// Seeds: each required name and object entry name is requested, library searches are
		// queued as references owned by the library, and the library itself is then walked for
		// references.
		for (i = requiredNames.length; --i >= 0;) {
			requestName(requiredNames[i]);
		}

		ObjectEntry[] entries = library.objectEntries;
		if (entries != null)
			for (i = entries.length; --i >= 0;) {
				requestName(entries[i].name);
			}

		LibrarySearch[] searches = library.searches;
		if (searches != null)
			for (i = searches.length; --i >= 0;) {
				addPendingRef(searches[i], library);
			}

		new ReferenceCollector().collectLibrary(library, this);

		boolean shouldRelax = false;

		// Create the set of used sections by iterating over the pending references
		for (;;) {
			if (pendingIndex < pendingTop) {
				UnresolvedRef ref = pendingRefs[++pendingIndex];
				SymbolOwner client = pendingRefOwners[pendingIndex];
				Symbol sym = ref.getSymbol();

				if (sym == null) {
					// Switch references stay unresolved here and are settled after the loop, once
					// every definition is known.
					if (ref.isSwitch()) {
						shouldRelax = true;
						continue;
					}

					char[] name = ref.getName();
					sym = findSymbol(name);

					if (sym == null) {
						// An unresolved name is only an info message at verbose level 1 in a full
						// link, and an error reported through the referring owner otherwise;
						// either way the reference keeps no symbol.
						if (isFullLink())
							info(1, "Symbol " + new String(ref.getName())
									+ " is unresolved");
						else {
							// Emit an error on the given client
							client.reportUnresolved(reporter, ref, new Messages().unresolvedSymbol(name));
						}
						continue;
					}
					// Caching the symbol on the reference means a later pass over it skips
					// findSymbol.
					ref.setSymbol(sym);
				}

				// definedSymbols makes this branch run once per symbol, however many references
				// point at it.
				if (definedSymbols.get(sym) == null) {
					addDefinedSymbol(sym);

					Section s = sym.getSection();
					if (s != null) {
						// The section records this symbol as its key symbol, then its own
						// references are collected unless it was already reached.
						s.setKeySymbol(sym);
						collectReferences(s);
					} else if (sym instanceof LibrarySymbol) {
						new ReferenceCollector().collectSymbol((LibrarySymbol) sym, this);
					}
				}
			} else {
				// Try to resolve the names left in the requested names set
				ObjectList useful = new ObjectList();

				// Every requested name is rescanned on each drain; collectReferences ignores
				// sections already reached, so a repeat costs only the scan.
				for (i = requestedCount + 1; --i >= 0;) {
					char[] name = requestedNames[i];

					for (int j = objCount; --j >= 0;) {
						objs[j].collectSections(useful, name);
					}

					LibraryRoot root;
					if ((root = library.findRoot(name)) != null)
						useful.add(root);
				}

				// Collect symbols from the selected sections
				Object[] array = useful.elements;
				for (i = useful.size(); --i >= 0;) {
					// Roots from library.findRoot share this list and are cast to Section here, so
					// they must be Sections.
					collectReferences((Section) array[i]);
				}

				ThirdPartySupport[] supports = this.supports;
				for (i = supports.length; --i >= 0;) {
					supports[i].addNeededSymbols();
				}

				// The requested sections and the supports queued nothing new, so every reachable
				// reference has been processed.
				if (pendingIndex == pendingTop) {
					// We're done
					break;
				}
			}
		}

		if (reporter.hasErrors())
			return;

		if (shouldRelax) {
			// Resolve the remaining switch references
			for (i = pendingTop + 1; --i >= 0;) {
				UnresolvedRef ref = pendingRefs[i];
				if (!ref.isSwitch() || ref.getSymbol() != null)
					continue;

				Symbol sym = findSymbol(ref.getName());
				if (sym == null || !isDefined(sym)) {
					sym = new SwitchSymbol(library, ref.getName(),
							newValue(0), 1);
				}
				ref.setSymbol(sym);
			}
		}

		// The mode is fixed only after all inputs are known; isModeOn, and through it every
		// writer, depends on it.
		mode = computeMode();

		if (reporter.hasErrors())
			return;

		try {
			// Supports finalize after resolution and the mode, before the reached sections are
			// frozen into an array.
			finalizeSymbols();
		} catch (LinkerException e) {
			reporter.fail(e);
			return;
		}
		
		// Snapshot of the reached sections; ownerOf and relaxLayout iterate this array.
		sections = new Section[reachedSections.size()];
		reachedSections.toArray(sections);

		LibraryRoot[] sectionOwners = library.getRoots();
		for (i = sectionOwners.length; --i >= 0;) {
			sectionOwners[i].resolve(this);
		}

		// Phase 1 checks run after library roots are resolved and before layout.
		checkLibrary(1);

		if (reporter.hasErrors())
			return;

		// Turns per-section reference lists into arrays; getRefs works only from here on.
		freezeSectionRefs();

		layout = new Layout(this);
		Brick[] result = layout.compute(library);

		// On layout errors a map with no bricks is written regardless of generateMap, then the
		// link stops.
		if (reporter.hasErrors()) {
			new MapFileWriter().write(this, new Brick[0]);
			return;
		}

		// Relaxation is skipped for full links, whose output FullLinkBuilder builds instead.
		if (! isFullLink())
			result = relaxLayout(result);

		checkLibrary(2);

		if (reporter.hasErrors())
			return;

		writeOutput(result);
	}

	/**
	 * Options must be set before the reporter and initialize, since initialize sizes the interner
	 * from them.
	 */
	public void start(LinkOptions options) {
		this.options = options;
		reporter = createReporter();
		initialize();
		link();
	}
	
	/**
	 * Lets each support finalize its symbols and sections, last support first.
	 */
	protected void finalizeSymbols() {
		ThirdPartySupport[] supports = this.supports;
		for (int i = supports.length; --i >= 0;) {
			supports[i].finalizeSymbolsAndSection();
		}
	}
	
	/**
	 * The map file is still written when building reports errors, and after a successful write,
	 * but not when writing the output reports errors.
	 */
	protected void writeOutput(Brick[] layout) {
		ElfFile sections;
		if (isFullLink())
			sections = new FullLinkBuilder(this).build(layout);
		else
			sections = buildSections(layout);

		if (reporter.hasErrors()) {
			writeMapFile(layout);
			return;
		}

		writeSections(sections);

		if (reporter.hasErrors())
			return;

		writeMapFile(layout);
	}

	private void writeMapFile(Brick[] layout) {
		LinkOptions d = getOptions();
		if (d.generateMap) {
			MapFileWriter writer = new MapFileWriter();
			writer.write(this, layout);
		}
	}

	/**
	 * Output comes from the target loader's OutputGenerator when it provides one, otherwise from
	 * the standard ElfWriter with the format flags from the options. Either way the collected
	 * bytes go to getOutputFile after the output directory is prepared, and a failed write is
	 * reported as an error.
	 */
	protected void writeSections(ElfFile stream) {
		// The mode flag and an initial capacity of 20000 bytes configure the buffer.
		ByteOutput writer = new ByteOutput(isModeOn(), 20000);

		ElfLoader loader = getTargetLoader();
		LinkOptions d = getOptions();

		OutputGenerator gen = (OutputGenerator) loader.newGenerator(OutputGenerator.class);
		if (gen != null) {
			gen.generate(
					this, writer, stream);
		} else {
			ElfWriter fw = new ElfWriter(reporter);
			if (d.extendedFormat)
				fw.setExtendedFormat(1);
			if (! d.standardFormat)
				fw.setNonStandardFormat(1);
			fw.write(stream, writer);
		}
		FileSystem.prepareDirectory(d.outputDir);
		if (!FileUtil.writeFile(writer.buffer, 0,
				writer.size(), getOutputFile()))
			reporter.error(new Messages().cannotWriteFile(getOutputFile()));
	}

	/**
	 * The libraryMode option wins when set; otherwise the first object found with a mode, scanning
	 * from the last, sets it. An object with a different mode is reported against the option
	 * value, or against the object that set the mode. Example: option UNSET, objects 0 and 1 with
	 * modes 1 and 2: object 1 sets mode 2 and object 0 is reported. If nothing sets a mode, noMode
	 * is reported and UNSET is returned.
	 */
	private int computeMode() {
		int nLibraryMode = getOptions().libraryMode;
		SymbolOwner modeOwner = null;
		ObjectFile[] objs = inputs.objects;
		int objCount = inputs.lastObject;

		for (int i = objCount + 1; --i >= 0;) {
			SymbolOwner obj = objs[i];
			int mode = obj.getMode();
			if (mode == UNSET)
				continue;

			if (nLibraryMode == UNSET) {
				nLibraryMode = mode;
				modeOwner = obj;
			} else // Check compatibility
			if (nLibraryMode != mode) {
				Messages m;
				if (modeOwner == null) {
					m = new Messages()
							.incompatibleMode(obj, nLibraryMode);
				} else {
					m = new Messages()
							.incompatibleModes(obj, modeOwner);
				}
				reporter.error(m);
			}
		}
		if (nLibraryMode == UNSET) {
			reporter.error(new Messages()
					.noMode());
		}

		return nLibraryMode;
	}

	/**
	 * Valid only once link() has created layout; the assertion checks this.
	 */
	public Brick layoutOf(Section elem) {
		Assert.check(layout != null);
		return (Brick) layout.brickMap.get(elem);
	}

	public Brick layoutOfElement(LayoutElement elem) {
		Assert.check(layout != null);
		return (Brick) layout.brickMap.get(elem);
	}

	/**
	 * Duplicates are detected by reference, so equal names in two different arrays are both stored
	 * unless interned. On overflow the array doubles: with 12 slots, the 13th name takes
	 * requestedCount to 12 and throws, then 12 entries are copied into 24 slots and the name is
	 * stored at index 12.
	 */
	public void requestName(char[] name) {
		for (int i = requestedCount + 1; --i >= 0;) {
			if (requestedNames[i] == name)
				return;
		}
		
		try {
			requestedNames[++requestedCount] = name;
		} catch (ArrayIndexOutOfBoundsException ex) {
			System.arraycopy(requestedNames, 0, 
					requestedNames = new char[requestedCount * 2][], 0, requestedCount);
			
			requestedNames[requestedCount] = name;
		}
	}

	/**
	 * Each pass runs every section's relax generator until it reports no further change, and
	 * recomputes the layout if any call changed something. Passes repeat until a whole pass
	 * changes nothing. A LinkerException is reported at the owner's location and ends that
	 * section's loop without counting as a change.
	 */
	protected Brick[] relaxLayout(Brick[] bricks) {
		Section[] sections = this.sections;

		int hasChanged = 0;
		int i, n;
		do {
			hasChanged = 0;
			for (i = -1, n = sections.length; ++i < n;) {
				Section s = sections[i];
				SymbolOwner owner = s.getOwner();
				RelaxGenerator pass = owner.getGenerators()
						.newRelaxGenerator();

				pass.prepare(s);

				boolean ret = false;
				do {
					try {
						ret = pass.relax(s);
						// Sets hasChanged to 1 when ret is true and keeps it at 1 once set; it
						// stays 0 only while every call returns false.
						hasChanged |= (hasChanged == 0) && !ret ? 0 : 1;
					} catch (LinkerException e) {
						reporter.reportException(owner.getLocation(), e);
						ret = false;
					}
				} while (ret);
			}

			if (hasChanged != 0) {
				bricks = layout.compute(library);
			}

		} while (hasChanged != 0);

		return bricks;
	}

	/**
	 * Loaded bricks become ELF segments filled by each section's SectionBuilder, and other bricks
	 * become reserved sections without content. Returns null as soon as a brick leaves an error
	 * reported.
	 */
	protected ElfObject buildSections(Brick[] bricks) {
		boolean isRelLitSectionAllowed = getOptions().relLitSectionAllowed;
		SectionWriter writer = newSectionWriter();

		for (int i = -1, n = bricks.length; ++i < n;) {
			Brick brick = bricks[i];
			Section[] sections = brick.sections;
			int scount = brick.lastSection + 1;
			if (brick.isLoaded()) {

				ElfSegment segment = new ElfSegment(brick.virtualAddress
						.intValue(), brick.physicalAddress
						.intValue());
				writer.addSegment(segment);

				if (scount > 0) {
					ByteOutput image = null;
					int relAddr = Integer.MAX_VALUE;
					// With relLitSectionAllowed, all sections of a segment are merged into one
					// byte image named after the brick instead of being added one by one.
					if (isRelLitSectionAllowed) {
						image = new ByteOutput(writer.isModeOn(), 20000);
						relAddr = segment.virtualAddress;
					}

					for (int j = -1; ++j < scount;) {
						Section section = sections[j];

						SectionBuilder builder = section.getOwner()
								.getGenerators().sectionBuilder();
						ElfDataSection data = builder.build(this, section);
						builder.write(this, writer, section, data);

						if (isRelLitSectionAllowed) {
							ElfBytesSection bytes = (ElfBytesSection) data;

							// Pad the literal section up to this section's address
							int gap = bytes.address - relAddr;

							if (gap > 0) {
								image.skip(gap);
								relAddr += gap;
							}

							// The section's offset in the segment must equal the image position,
							// which holds only when sections come in ascending address order.
							Assert.check(section.getVirtualAddress()
									.intValue() - segment.virtualAddress == image.position());
							image.write(bytes.data);
							relAddr += bytes.getDataSize();
						} else
							writer.addContent(section, data);
					}

					if (isRelLitSectionAllowed) {
						writer
								.addContent(null,
										new ElfBytesSection(brick.name,
												segment.virtualAddress,
												1,
												image.toByteArray()));
					}

					// Segment sizes run from the segment start to the end of the last section, so
					// that section is taken to be the highest in memory.
					Section section = sections[scount - 1];

					segment.virtualSize = section.getVirtualAddress().intValue()
							+ section.getVirtualSize() - segment.virtualAddress;
					segment.physicalSize = section.getPhysicalAddress().intValue()
							+ section.getPhysicalSize() - segment.physicalAddress;
				}
			} else {
				// Reserved sections carry only name, physical address, type and size, and they are
				// added from last to first.
				int j = scount;
				while (--j >= 0) {
					Section section = sections[j];

					writer.addSection(section,
							new ElfReservedSection(section
									.getName(), section.getPhysicalAddress()
									.intValue(), section
									.getType(), section
									.getPhysicalSize()));
				}
			}

			if (reporter.hasErrors())
				return null;
		}

		// Stripped output gets no symbol table; the writers are created with the same flag as
		// !isStripped().
		if (!isStripped()) {
			writeSymbolTable(writer);
		}

		// The flags option replaces the header flags only when overrideFlags is set.
		if (getOptions().overrideFlags) {
			writer.header.flags = getOptions().flags;
		}

		return writer.build();
	}

	/**
	 * Writers created here share the mode, the target machine (0 without a target loader) and
	 * whether symbols are kept.
	 */
	public SectionWriter newSectionWriter() {
		return new SectionWriter(
				isModeOn(),
				getMachine(), !isStripped());
	}

	public StringTableWriter newNameTable(char[] table) {
		return new StringTableWriter(
				table, isModeOn(),
				getMachine(), !isStripped());
	}

	public boolean isDefined(Symbol s) {
		return definedSymbols.get(s) != null;
	}

	/**
	 * Builds the ELF symbol list with every local symbol ahead of the globals, as the ELF format
	 * requires: the null symbol, one section symbol per ELF section, then each owner's file names
	 * followed by its local symbols, then all globals. The candidates are the defined symbols plus
	 * whatever each input object adds through collectSymbols.
	 */
	public void writeSymbolTable(SectionWriter writer) {
		IdentityMap set = new IdentityMap();
		Symbol[] tableSymbols = null;

		Object[] owners = definedSymbols.keys();
		for (int i = owners.length; --i >= 0;) {
			Object owner = owners[i];
			set.put(
					owner, owner);
		}

		ObjectFile[] objs = inputs.objects;
		for (int i = inputs.lastObject + 1; --i >= 0;) {
			objs[i].collectSymbols(set);
		}

		set.toArray(tableSymbols =
				new Symbol[set.size()]);

		ObjectList built = new ObjectList(
				tableSymbols.length * 2 + 10);

		char[] empty = intern(new char[0]);
		// Entry 0 is the ELF null symbol, with an empty name and zero value, size and info.
		built.add(new ElfSymbol(empty, 0, 0,
				0, 0, ElfSymbol.SHN_ABS));

		Object[] sections = writer.elfSections.elements;
		int scount = writer.elfSections.size();

		// Info 3 has binding bits 0, so these section symbols are local; one is made for each
		// section already in the writer.
		for (int i = -1; ++i < scount;) {
			ElfSection section = (ElfSection) sections[i];
			// Section symbol (STT_SECTION)
			built.add(new ElfSymbol(empty, 0, 0,
					3, 0,
					section));
		}

		boolean[] used = new boolean[tableSymbols.length];

		boolean isRelLitSectionAllowed = getOptions().relLitSectionAllowed;

		// From the highest index down, the first unused local symbol of an owner emits that
		// owner's file names. The inner loop then claims every unused local symbol of the same
		// owner at or below that index, itself included, and used makes the outer loop skip them
		// later.
		for (int i = used.length; --i >= 0;) {
			if (used[i])
				continue;

			Symbol sym = tableSymbols[i];
			if (sym.isGlobal())
				continue;

			SymbolOwner owner = sym.getOwner();
			char[][] fileNames = owner.getFileNames();

			for (int j = fileNames.length; --j >= 0;) {
				char[] fileName = fileNames[j];
				// File symbol (STT_FILE)
				built.add(new ElfSymbol(fileName,0,0,
						4, 0, ElfSymbol.SHN_ABS));
			}

			for (int j = i + 1; --j >= 0;) {
				Symbol osym = tableSymbols[j];
				if (used[j] || osym.isGlobal()
						|| osym.getOwner() != owner)
					continue;

				used[j] = true;

				ElfSymbol entry = symbolEntry(writer, osym);
				if (entry.isRelLit()) {
					System.out.println("GenericLinker.createGlobalSymbolTableSection()");
				}

				built.add(entry);
			}
		}

		// Global symbols are pushed at the end
		for (int i = used.length; --i >= 0;) {
			// Descending index order again; a global symbol is never marked used, so each one is
			// emitted exactly once here.
			Symbol sym = tableSymbols[i];
			if (sym.isGlobal()) {
				ElfSymbol entry = symbolEntry(writer,
						sym);
				built.add(entry);
			}
		}

		ElfSymbol[] o;
		built.toArray(o =
				new ElfSymbol[built.size()]);
		writer.setSymbols(o);
	}

	/**
	 * Only global symbols carry a size. Symbols with no section, or whose section has no ELF
	 * section in the writer, are emitted as absolute (SHN_ABS).
	 */
	private ElfSymbol symbolEntry(SectionWriter writer,
			Symbol sym) {
		char[] name = sym.getName();
		int size = 0;
		if (sym.isGlobal()) {
			size = sym.getSize();
		}
		Section section = sym.getSection();
		if (section != null) {
			ElfSection elfSection = writer.getElfSection(section);
			if (elfSection != null) {
				return new ElfSymbol(
						name, sym.getValue()
								.intValue(), size,
						symbolInfo(writer, sym),
						0, elfSection);
			}
		}
		return new ElfSymbol(name,
				sym.getValue().intValue(), size,
				symbolInfo(writer, sym), 0,
				ElfSymbol.SHN_ABS);
	}

	/**
	 * Returns ELF st_info: binding in the high four bits (1 global, 0 local) and type in the low
	 * four. Type is 2 for an executable bytes section, 1 for any other data-bearing section, and 0
	 * when the symbol has no section, the writer has no ELF section for it, or that section has no
	 * data. Example: a global in executable code gives (1 << 4) | 2 = 18.
	 */
	private int symbolInfo(
			AbstractSectionWriter writer, Symbol sym) {
		int binding = (sym.isGlobal() ? 1 : 0) << 4;
		
		 ElfSection c;
		 if (sym.getSection() == null)
			 c = null;
		 else
			 c = writer.getElfSection(sym.getSection());
		
		if (c != null && c.hasData()) {
			 ElfDataSection data = (ElfDataSection) c;
			 if (data.hasContent()) {
				 ElfBytesSection bytes = (ElfBytesSection) c;
				 // STT_FUNC for executable content, STT_OBJECT otherwise
				 int type = bytes.executable ? 
								 2 : 1;
				 binding |= type;
			 } else {
				 binding |= 1;
			 }
		 }
		
		return binding;
	}

	/**
	 * Identity set of every reference ever queued, so addPendingRef queues each reference object
	 * only once.
	 */
	private IdentityMap seenRefs;
	public UnresolvedRef[] pendingRefs;
	public SymbolOwner[] pendingRefOwners;
	public int pendingTop, pendingIndex;

	/**
	 * Afterwards every value in sectionRefs is an UnresolvedRef array holding the references in
	 * the order they were added.
	 */
	private void freezeSectionRefs() {
		IdentityMap map = sectionRefs;
		Object[] set = map.keys();
		for (int i = set.length; --i >= 0;) {
			Object key = set[i];
			ObjectList refs = (ObjectList) map.get(key);

			UnresolvedRef[] array = new UnresolvedRef[refs
					.size()];
			refs.toArray(array);

			map.put(key, array);
		}
	}

	/**
	 * Works only after freezeSectionRefs; before it the map holds ObjectList values and the cast
	 * fails.
	 */
	public UnresolvedRef[] getRefs(
			Section section) {
		return (UnresolvedRef[]) sectionRefs.get(section);
	}

	/**
	 * The output name defaults to the library name. Example: outputDir "build", no outputName and
	 * library "app" give "build/app" with the platform separator, and getOutputFile adds ".o" for
	 * a full link or ".out" otherwise.
	 */
	public String getOutputBase() {
		LinkOptions d = (LinkOptions) options;

		String base = d.outputName;
		if (base == null) {
			base = new String(library.name);
		}

		return d.outputDir + File.separator + base;
	}

	public String getOutputFile() {
		return getOutputBase() + (isFullLink() ? objectSuffix : outputSuffix);
	}

	public String getMapFile() {
		return getOutputBase() + mapSuffix;
	}

	/**
	 * Loaders are found through the properties file in LibraryLoader's package; each one is
	 * initialized with this linker and announced at verbose level 1.
	 */
	public LibraryLoader[] loadLibraryLoaders() {
		Package p = LibraryLoader.class.getPackage();
		String name = p.getName().replace('.', '/');
		String propertiesFile = name + '/' + loaderPropertiesFile;

		ObjectList list = Services
				.load(LibraryLoader.class.getName(),
						propertiesFile, loaderSuffixKey);
		LibraryLoader[] loaders = new LibraryLoader[list.size()];
		list.toArray(loaders);

		for (int i = loaders.length; --i >= 0;) {
			LibraryLoader loader = loaders[i];
			loader.initialize(this);
			info(1, "Loader [" + loader.printableName()
					+ "] successfully installed");
		}
		return loaders;
	}

	public void addRef(Section section,
			UnresolvedRef ref) {
		ObjectList list;
		if ((list = (ObjectList) sectionRefs
				.get(section)) == null) {
			sectionRefs.put(section,
					list = new ObjectList());
		}
		list.addElement(ref);
	}

	/**
	 * The reference is filed under the section being walked on every call, but queued only the
	 * first time it is seen. On overflow both parallel arrays double: with 20 slots the 21st
	 * reference takes pendingTop to 20 and throws, then 20 entries are copied into 40-slot arrays
	 * before the store.
	 */
	public void addPendingRef(UnresolvedRef ref,
			SymbolOwner client) {
		if (currentSection != null) {
			addRef(currentSection, ref);
		}
		
		if (seenRefs.get(ref) != null)
			return;

		seenRefs.put(ref, ref);

		try {
			pendingRefs[++pendingTop] = ref;
		} catch (ArrayIndexOutOfBoundsException ex) {
			System.arraycopy(pendingRefs, 0, 
					pendingRefs = new UnresolvedRef[pendingTop * 2], 0, pendingTop);
			System.arraycopy(pendingRefOwners, 0, 
					pendingRefOwners = new SymbolOwner[pendingTop * 2], 0, pendingTop);
			
			pendingRefs[pendingTop] = ref;
		}
		// The owner is stored after the try, so it lands in whichever array is current.
		pendingRefOwners[pendingTop] = client;
	}

	public void addDefinedSymbol(Symbol s) {
		definedSymbols.put(s, s);
	}

	/**
	 * The section is marked reached before it is walked, so a reference cycle back to it stops
	 * here. currentSection is saved and restored so references found in nested walks are filed
	 * under the right section.
	 */
	public void collectReferences(Section s) {
		if (reachedSections.get(s) == null) {
			reachedSections.put(s, s);
			
			Section os = currentSection;
			
			currentSection = s;
			s.getOwner().getGenerators().newFindAllReferencedSymbols().find(s, this);
			currentSection = os;
		}
	}

	public boolean isReached(Section s) {
		return reachedSections.get(s) != null;
	}

	@Override
	public Reporter createReporter() {
		return new LinkerReporter();
	}

	/**
	 * An existing interner is kept; the name index and symbol table are rebuilt empty with 20
	 * slots each. ElfSupport and GeneratorSupport are initialized with this same interner.
	 */
	@Override
	public void initialize() {
		if (interner == null)
			interner = newInterner();

		nameIndex = new CharArrayMap();
		symbols = new Symbol[20];
		symbolOwners = new SymbolOwner[20];

		ElfSupport.init(interner);
		GeneratorSupport.init(interner);

		trueValue = newValue(1);
		falseValue = newValue(0);
	}

	public CharInterner newInterner() {
		return new CharInterner(getOptions().internerSize);
	}

	/**
	 * Messages that need debug print only with the debug option on; otherwise a message prints
	 * when its level is at most verboseLevel. Example: verboseLevel 1 prints level-1 info but not
	 * the level-9 object dump.
	 */
	@Override
	public boolean isVerbose(int level, boolean needsDebug) {
		LinkOptions d = (LinkOptions) options;
		if (needsDebug && !d.debug)
			return false;

		return level <= d.verboseLevel;
	}

	@Override
	public void info(int level, String message) {
		infoDebug(level, message, false);
	}

	@Override
	public void infoDebug(int level, String message,
			boolean needsDebug) {
		if (isVerbose(level, needsDebug)) {
			System.out.println("INFO: " + message);
		}
	}

	/**
	 * Exactly one of linkPaths and linkFilename is expected. Neither is an error, except in a full
	 * link, which goes on with no description files; both is an error. A file name alone is read
	 * as one file, and paths are scanned for .lscf files, where finding none is an error. The
	 * resolver then builds library from the chosen files.
	 */
	public void readLibrary() {
		LinkOptions args = (LinkOptions) options;

		SymbolResolver resolver = new SymbolResolver(this);
		File[] sources;

		if (args.linkPaths == null
				&& args.linkFilename == null) {
			if (!isFullLink()) {
				reporter.error(new Messages()
						.noLinkPath());
				return;
			} else {
				sources = new File[0];
			}
		} else if (args.linkPaths != null
				&& args.linkFilename != null) {
			reporter.error(new Messages()
					.exclusiveOptions("-linkPath", "-linkFilename"));
			return;
		} else if (isSingleFile()) {
			sources = new File[] {new File(args.linkFilename)};
		} else {
			sources = listLscfFiles(args.linkPaths);
			if (sources.length == 0) {
				reporter.error(new Messages().noLscfFile());
				return;
			}
		}

		library = resolver.resolve(sources);
	}

	/**
	 * True when the description comes from linkFilename rather than linkPaths.
	 */
	public boolean isSingleFile() {
		return ((LinkOptions) options).linkPaths == null;
	}

	/**
	 * A path that is not an existing directory is reported, and the other paths are still scanned.
	 * Paths are walked last to first and each sorted listing in reverse, so files land in reverse
	 * name order within each directory.
	 */
	private File[] listLscfFiles(String[] paths) {
		ArrayList found = new ArrayList();
		for (int i = paths.length; --i >= 0;) {
			File f = new File(paths[i]);
			if (f.exists() && f.isDirectory()) {
				File[] files = new File(paths[i])
						.listFiles();
				Arrays.sort(files);

				for (int j = files.length; --j >= 0;) {
					File file = files[j];

					if (file.isFile()
							&& file.getName()
									.endsWith(".lscf")) {
						found.add(files[j]);
					}
				}
			} else {
				reporter.error(new Messages().invalidDirectory(paths[i]));
			}
		}
		File[] arr = new File[found.size()];
		found.toArray(arr);
		return arr;
	}

	/**
	 * Runs a LinkerVisitor and then a PhaseVisitor for phase i over the library; link() passes 1
	 * before layout and 2 after it.
	 */
	public void checkLibrary(int i) {
		library.accept(new LinkerVisitor(this));
		library.accept(new PhaseVisitor(this, i));
	}

	/**
	 * When the name is already in the table, the conflict is reported with both sources and the
	 * new symbol is not added.
	 */
	public void addSymbolOrConflict(
			SymbolOwner client, Symbol sym) {
		Symbol oldSym = lookupSymbol(sym
				.getName());

		if (oldSym == null) {
			addSymbol(client, sym);
		} else {
			SymbolOwner oldClient = findSymbolOwner(oldSym
					.getName());
			reportConflict(oldSym, oldClient.getSymbolSource(oldSym),
					sym, client.getSymbolSource(sym));
		}
	}

	public void reportConflict(Symbol oldSym,
			SourceInfo oldInfo,
			Symbol newSym,
			SourceInfo newInfo) {
		// The message carries the new symbol's file and line when it has a position.
		Messages message = newInfo.hasPosition() ? new Messages(
				newInfo.file, newInfo.line)
				: new Messages();

		message.duplicateSymbol(newSym.getName(),
				oldInfo.description);

		reporter.reportAt(newInfo,
				message);
	}

	/**
	 * The pre-increment puts the first symbol at index 1. On overflow both arrays double: with 20
	 * slots, the 20th symbol takes symbolCount to 20 and throws, then 20 entries are copied into
	 * 40-slot arrays.
	 */
	public void addSymbol(SymbolOwner client,
			Symbol sym) {
		try {
			symbols[++symbolCount] = sym;
		} catch (ArrayIndexOutOfBoundsException ex) {
			System.arraycopy(symbols, 0, 
					symbols = new Symbol[symbolCount * 2], 0, symbolCount);
			System.arraycopy(symbolOwners, 0, 
					symbolOwners = new SymbolOwner[symbolCount * 2], 0, symbolCount);
			
			symbols[symbolCount] = sym;
			
		}
		
		// Both the normal and the grown path end here, with symbol, owner and name index all set
		// for slot symbolCount.
		symbols[symbolCount] = sym;
		symbolOwners[symbolCount] = client;
		nameIndex.put(sym.getName(),
				symbolCount);
	}

	/**
	 * The name must already be registered; the owner is read from the same slot as its symbol.
	 */
	public SymbolOwner findSymbolOwner(char[] name) {
		return symbolOwners[nameIndex
				.get(name)];
	}

	/**
	 * Preference: a symbol already in the table; else the first strong definition among the inputs
	 * in order; else the last weak one seen, starting with the library's, where objects flagged as
	 * library are skipped once a weak candidate exists; else the supports. A strong hit is
	 * returned without being registered, while a weak winner is registered under its owner.
	 * Example: library weak foo and object 0 weak foo give object 0's symbol; adding a strong foo
	 * in object 1 returns that one instead.
	 */
	public Symbol findSymbol(char[] name) {
		Symbol seen;
		if ((seen = lookupSymbol(name)) != null) {
			return seen;
		}
		
		ObjectFile[] objs = inputs.objects;
		int objCount = inputs.lastObject;

		Symbol pref = null;
		SymbolOwner client = null;

		Symbol sym = library
				.findDefinition(name);
		if (sym != null) {
			// The library may only supply weak definitions, which input objects can override.
			Assert.check(sym.isWeak());
			pref = sym;

			client = library;
		}

		for (int i = -1; ++i <= objCount;) {
			ObjectFile bundle = objs[i];

			if (pref != null && bundle.isLibrary())
				continue;

			sym = bundle.findSymbol(name);
			if (sym != null) {
				if (sym.isWeak()) {
					pref = sym;
					client = bundle;
				} else
					return sym;
			}
		}

		if (pref != null) {
			addSymbol(client, pref);
			return pref;
		}

		if ((sym = resolveFromSupports(name)) != null) {
			return sym;
		}

		return null;
	}

	public Symbol lookupSymbol(char[] name) {
		return symbols[nameIndex.get(name)];
	}

	/**
	 * Supports are asked last to first; the first symbol offered is registered as owned by the
	 * library, or reported as a duplicate if its name is taken.
	 */
	public Symbol resolveFromSupports(char[] name) {
		ThirdPartySupport[] supports = this.supports;
		for (int i = supports.length; --i >= 0;) {
			Symbol sym = supports[i].resolveSymbol(name);
			if (sym != null) {
				addSymbolOrConflict(library, sym);
				return sym;
			}
		}

		return null;
	}

	/**
	 * Names are compared by reference, so sectionName must be interned. Returns null both before
	 * sections are set and when nothing matches.
	 */
	public Section[] ownerOf(char[] sectionName) {
		if (sections == null)
			return null;

		ObjectList found = new ObjectList();

		Section elem;
		for (int i = sections.length; --i >= 0;) {
			elem = sections[i];
			if (elem.getName() == sectionName) {
				found.add(elem);
			}
		}

		int len = found.size();
		if (len == 0)
			return null;
		Section[] ownerSections = new Section[len];

		found.toArray(ownerSections);

		return ownerSections;
	}

	public Value newValue(int i) {
		return new ConstantValue(i);
	}

	public Value newLongValue(long i) {
		return new ConstantValue(i);
	}

	/**
	 * Returns the reached symbols from definedSymbols; getDefinedSymbols instead copies every
	 * registered symbol in the name table.
	 */
	public Symbol[] getSymbolArray() {
		Symbol[] array = new Symbol[definedSymbols.size()];
		definedSymbols.toArray(array);
		return array;
	}

	/**
	 * Copies slots 1 to symbolCount, skipping the unused slot 0.
	 */
	public Symbol[] getDefinedSymbols() {
		Symbol[] arr = new Symbol[symbolCount];
		System.arraycopy(symbols, 1, arr, 0,
				symbolCount);

		return arr;
	}

	/**
	 * Set in link() from computeMode to UNSET, MODE_ON or MODE_OFF.
	 */
	public int mode;

	public static int UNSET = 0;
	public static int MODE_ON = 1;
	public static int MODE_OFF = 2;

	/**
	 * Valid only after computeMode has set mode. An UNSET mode throws.
	 */
	public boolean isModeOn() {
		if (mode == MODE_OFF)
			return false;
		if (mode == MODE_ON)
			return true;

		throw new AssertionError();
	}

	/**
	 * Picks the highest-indexed ELF loader whose tag is the same String object as the target
	 * option, since tags are compared with ==, and caches the match. Returns null when there is no
	 * target or no match.
	 */
	public ElfLoader getTargetLoader() {
		if (targetLoader != null)
			return targetLoader;

		String target = getOptions().target;

		if (target == null)
			return null;

		LibraryLoader[] loaders = inputs.loaders;

		for (int i = loaders.length; --i >= 0;) {
			LibraryLoader loader = loaders[i];

			if (loader instanceof ElfLoader) {
				ElfLoader elfLoader = (ElfLoader) loader;
				String tag = elfLoader.getTag();
				if (tag == target)
					return targetLoader = elfLoader;
			}
		}

		return null;
	}

	public int getMachine() {
		ElfLoader targetLoader = getTargetLoader();

		return targetLoader != null ? targetLoader.getMachine() : 0;
	}

	public boolean isStripped() {
		return ((LinkOptions) options).stripSymbols;
	}

	/**
	 * The kind comes from the library's orderings map under the directive key: "order", "name" and
	 * "unit" select an ordering over all input objects, and a missing or other kind gives
	 * DefaultOrdering.
	 */
	public SymbolOrdering newOrdering(OrderingDirective directive) {
		char[] name = (char[]) library.orderings.get(directive.key);
		if (name == null)
			return new DefaultOrdering();

		String kind = new String(name);
		if (kind.equals("order"))
			return new DeclarationOrdering(this.inputs.objects, this.inputs.lastObject+1);
		else if (kind.equals("name"))
			return new NameOrdering(this.inputs.objects, this.inputs.lastObject+1);
		else if (kind.equals("unit"))
			return new UnitOrdering(this.inputs.objects, this.inputs.lastObject+1);
		else
			return new DefaultOrdering();
	}

	public LinkOptions getOptions() {
		return (LinkOptions) options;
	}

	public boolean isFullLink() {
		return getOptions().fullLink;
	}

	/**
	 * Supports come from the properties file in ThirdPartySupport's package. supportMode 2 adds
	 * one built-in support, 0 adds none, and any other value throws AssertionError. Each support
	 * is initialized with this linker before the array is stored.
	 */
	public void loadSupports() {
		Package p = ThirdPartySupport.class.getPackage();
		String name = p.getName().replace('.', '/');
		String propertiesFile = name + '/' + supportPropertiesFile;

		String baseName = p.getName() + '.' + "ThirdPartySupport";

		ObjectList list = Services
				.load(baseName,
						propertiesFile, supportSuffixKey);

		LinkOptions args = getOptions();

		switch (args.supportMode) {
		case 0:
			// Do nothing
			break;
		case 2:
			list.add(new ThirdPartySupportIS2T());
			break;
		default:
			throw new AssertionError();
		}

		ThirdPartySupport[] supports = new ThirdPartySupport[list
				.size()];
		list.toArray(supports);

		for (int i = supports.length; --i >= 0;) {
			ThirdPartySupport support = supports[i];
			support.initialize(this);
			info(
					1, "ThirdPartySupport ["
							+ support.printableName()
							+ "] successfully installed");
		}

		this.supports = supports;
	}

	/**
	 * Checks from the last support and returns the first whose extension name equals the argument,
	 * or null.
	 */
	public ThirdPartySupport findSupport(String extension) {
		for (int j = supports.length; --j >= 0;) {
			ThirdPartySupport support = supports[j];
			if (support.getExtensionName().equals(extension)) {
				return support;
			}
		}
		return null;
	}

	/**
	 * The whole array is interned, from offset 0 to its length.
	 */
	public char[] intern(char[] input) {
		return interner.intern(input, 0, input.length);
	}

	/**
	 * Visits supports from last to first and stops at the first visit that returns true.
	 */
	public void applyToSupports(SupportVisitor op) {
		int j = supports.length;

		while (--j >= 0) {
			if (op.visit(supports[j]))
				break;
		}
	}

	/**
	 * True only for a SwitchSymbol of kind 1, the kind link() creates for switch names left
	 * undefined.
	 */
	public boolean isIgnored(Symbol sym) {
		return sym instanceof SwitchSymbol
				&& ((SwitchSymbol) sym).kind == 1;
	}

	/**
	 * Returns the highest-indexed ELF loader whose machine equals the header's, or null.
	 */
	public ElfLoader findLoaderForElf(ElfFile header) {
		LibraryLoader[] loaders = inputs.loaders;

		for (int i = loaders.length; --i >= 0;) {
			LibraryLoader loader = loaders[i];

			if (loader instanceof ElfLoader) {
				ElfLoader elfLoader = (ElfLoader) loader;
				if (elfLoader.getElfSupport().getMachine() == header.machine) {
					return elfLoader;
				}
			}
		}

		return null;
	}
	
	/**
	 * A relocation section whose target is not a program section is accepted only if all its
	 * relocations have type 0. Then the result is null when ensureContains is true and an
	 * invalidRelocationTarget failure otherwise. Any other relocation type fails with
	 * unsupportedRelocation.
	 */
	public ElfProgramSection castSection(ElfRelocationSection elf, boolean ensureContains) {
		try {
			return (ElfProgramSection) elf.target;
		} catch (ClassCastException ex) {
			ElfRelocation[] relocations = elf.relocations;
			for (ElfRelocation rel : relocations) {
				if (!isNoneRelocation(rel))
					throw new Messages().unsupportedRelocation(elf);
			}
			
			if (ensureContains)
				return null;
			else
				throw new Messages().invalidRelocationTarget(elf);
		}
	}

	public boolean isNoneRelocation(ElfRelocation rel) {
		return rel.type == 0;
	}

	/**
	 * True for a type-0 relocation in a section with data whose symbol lies in a section without
	 * data.
	 */
	public boolean canResolve(ElfSection section, ElfRelocation rel) {
		return section.hasData() && rel.symbol != null
				&& isUndefinedSymbol(rel.symbol)
				&& isNoneRelocation(rel);
	}
	
	/**
	 * A symbol with no section is not counted as undefined here; only one whose section has no
	 * data is.
	 */
	public boolean isUndefinedSymbol(ElfSymbol symbol) {
		ElfSection c = symbol.section;
		return c != null && !c.hasData();
	}
	
	/**
	 * Any failure while looking up the source, unchecked ones included, yields "?".
	 */
	public String describeSection(Layout layout, Section s) {
		try {
			return s.getOwner().getSectionSource(s).description;
		} catch (Throwable ae) {
			return "?";
		}
	}
}

package com.fenreren.linker.fulllink;

import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.gen.Brick;
import com.fenreren.linker.lscf.model.DataValue;
import com.fenreren.linker.lscf.model.Expression;
import com.fenreren.linker.lscf.model.SectionDefinition;
import com.fenreren.linker.lscf.model.SymbolDefinition;
import com.fenreren.linker.lscf.model.SymbolReference;
import com.fenreren.linker.model.ObjectFile;
import com.fenreren.linker.model.Section;
import com.fenreren.linker.model.Symbol;
import com.fenreren.linker.model.UnresolvedRef;
import com.tools.util.IdentityMap;
import com.tools.util.ObjectList;
import core.link.api.PartialLink;
import toolchain.elf.ElfSupport;
import toolchain.elf.model.ElfBytesSection;
import toolchain.elf.model.ElfFile;
import toolchain.elf.model.ElfRelocation;
import toolchain.elf.model.ElfRelocationSection;
import toolchain.elf.model.ElfReservedSection;
import toolchain.elf.model.ElfSection;
import toolchain.elf.model.ElfSymbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the relocatable object (ET_REL) of a full link: one section for each reached section, at
 * its laid out address. A relocation against a symbol with an absolute value is applied when it
 * is absolute itself (R_ARM_ABS32); every other one is kept, against the symbol it resolved to, or
 * against an undefined symbol when it stayed unresolved. A bound of sections is defined relative to
 * the section that gives it.
 */
public class FullLinkBuilder implements PartialLink {

	private static final int				R_ABS32	= 2, R_REL32 = 3;

	private final GenericLinker				linker;
	private final ElfFile					header	= new ElfFile();
	private final IdentityMap				output	= new IdentityMap();
	private final IdentityMap				elfSymbols	= new IdentityMap();
	private final HashMap<String, ElfSymbol>	undefined	= new HashMap<>();
	private final ObjectList				locals	= new ObjectList();
	private final ObjectList				globals	= new ObjectList();

	public FullLinkBuilder(GenericLinker linker) {
		this.linker = linker;
	}

	@Override
	public ElfFile getHeader() {
		return header;
	}

	public ElfFile build(Brick[] bricks) {
		boolean le = linker.isModeOn();
		header.type = 1; // ET_REL
		header.machine = linker.getMachine();
		header.data = le ? 1 : 2;
		locals.add(new ElfSymbol(new char[0], 0, 0, 0, 0, 0));

		List<Section> sections = new ArrayList<>();
		ObjectList elf = new ObjectList();
		for (Brick brick : bricks) {
			for (int i = 0; i <= brick.lastSection; i++) {
				Section s = brick.sections[i];
				ElfSection out = brick.isLoaded() || s.isValid()
						? linker.getTargetLoader().generators.sectionBuilder().build(linker, s)
						: new ElfReservedSection(s.getName(), s.getVirtualAddress().intValue(), s.getType(), s.getVirtualSize());
				output.put(s, out);
				elf.add(out);
				sections.add(s);
			}
		}

		IdentityMap defined = new IdentityMap();
		for (Symbol sym : linker.getSymbolArray())
			defined.put(sym, sym);
		for (Symbol sym : linker.getDefinedSymbols()) {
			if (sym instanceof SymbolDefinition && ((SymbolDefinition) sym).required)
				defined.put(sym, sym);
		}
		for (int i = linker.inputs.lastObject + 1; --i >= 0;)
			linker.inputs.objects[i].collectSymbols(defined);
		for (Object sym : defined.keys()) {
			if (!linker.isIgnored((Symbol) sym))
				elfSymbol((Symbol) sym);
		}

		for (Section s : sections) {
			List<ElfRelocation> kept = new ArrayList<>();
			byte[] data = output.get(s) instanceof ElfBytesSection ? ((ElfBytesSection) output.get(s)).data : null;
			if (s instanceof SectionDefinition)
				words((SectionDefinition) s, data, kept, le);
			else
				relocations(s, data, kept, le);
			if (!kept.isEmpty()) {
				ElfRelocationSection rel = new ElfRelocationSection(("." + (s.rela ? "rela" : "rel") + new String(s.getName())).toCharArray(),
						s.rela ? ElfRelocationSection.SHT_RELA : ElfRelocationSection.SHT_REL, (ElfSection) output.get(s),
						kept.toArray(new ElfRelocation[0]));
				rel.flags = 0x40; // SHF_INFO_LINK
				elf.add(rel);
			}
		}

		elf.toArray(header.sections = new ElfSection[elf.size()]);
		header.symbols = new ElfSymbol[locals.size() + globals.size()];
		locals.toArray(header.symbols);
		System.arraycopy(globals.elements, 0, header.symbols, locals.size(), globals.size());

		linker.applyToSupports(support -> {
			support.endPartialLink(this);
			return false;
		});
		return header;
	}

	/** The relocations of an object section: applied (absolute ones) or kept. */
	private void relocations(Section s, byte[] data, List<ElfRelocation> kept, boolean le) {
		UnresolvedRef[] refs = linker.getRefs(s);
		int k = 0;
		for (ElfRelocation r : s.relocations) {
			UnresolvedRef ref = r.symbol == null ? null : refs[k++];
			if (linker.canResolve(s.elf, r))
				continue;
			Symbol sym = ref == null ? null : ref.getSymbol();
			if (ref != null && (sym == null || linker.isIgnored(sym))) {
				kept.add(new ElfRelocation(r.offset, r.type, undefined(ref.getName(), ref.isSwitch()), r.addend));
			} else if (sym != null && section(sym) == null && r.type == R_ABS32) {
				linker.getTargetLoader().relocate(data, r.offset, r.type, sym.getValue().intValue(), 0, r.addend, s.rela, le);
			} else {
				kept.add(new ElfRelocation(r.offset, r.type, sym == null ? null : elfSymbol(sym), r.addend));
			}
		}
	}

	/**
	 * The words of a library section that reference a symbol become relocations: R_ARM_ABS32, or
	 * for relative words R_ARM_REL32 with the word's offset as addend, which gives the value less
	 * the section's address.
	 */
	private void words(SectionDefinition s, byte[] data, List<ElfRelocation> kept, boolean le) {
		for (int i = 0; s.words != null && i < s.words.length; i++) {
			Expression w = s.words[i];
			if (!(w instanceof SymbolReference))
				continue;
			SymbolReference ref = (SymbolReference) w;
			Symbol sym = ref.getSymbol();
			if (sym != null && section(sym) == null && !s.relative)
				continue;
			ElfSymbol target = sym == null || linker.isIgnored(sym) ? undefined(ref.getName(), false) : elfSymbol(sym);
			ElfSupport.putInt(data, i * 4, s.relative ? i * 4 : 0, le);
			kept.add(new ElfRelocation(i * 4, s.relative ? R_REL32 : R_ABS32, target, s.relative ? i * 4 : 0));
		}
	}

	private ElfSymbol undefined(char[] name, boolean weak) {
		return undefined.computeIfAbsent(new String(name), n -> {
			ElfSymbol e = new ElfSymbol(name, 0, 0, (weak ? 2 : 1) << 4, 0, ElfSection.UNDEFINED);
			globals.add(e);
			return e;
		});
	}

	/** A symbol's section; for a bound of sections (newSectionSymbol), the section that gives it. */
	private static Section section(Symbol sym) {
		Expression v = sym instanceof SymbolDefinition ? ((SymbolDefinition) sym).finalValue : null;
		return v instanceof DataValue && ((DataValue) v).dataRef == null ? ((DataValue) v).bound() : sym.getSection();
	}

	/** The output symbol of a defined symbol: relative to its section's output, or absolute. */
	private ElfSymbol elfSymbol(Symbol sym) {
		ElfSymbol e = (ElfSymbol) elfSymbols.get(sym);
		if (e == null) {
			Section s = section(sym);
			ElfSection out = s == null ? null : (ElfSection) output.get(s);
			int value = sym.getValue().intValue();
			int info = (sym.isGlobal() ? sym.isWeak() && !(sym instanceof SymbolDefinition) ? 2 : 1 : 0) << 4;
			if (out == null) {
				e = new ElfSymbol(sym.getName(), value, sym.getSize(), info, 0, ElfSymbol.SHN_ABS);
			} else {
				boolean code = out instanceof ElfBytesSection && ((ElfBytesSection) out).executable;
				e = new ElfSymbol(sym.getName(), value - s.getVirtualAddress().intValue(), sym.getSize(),
						info | (sym.isGlobal() && sym.getOwner() instanceof ObjectFile ? code ? 2 : 1 : 0), 0, out);
			}
			(sym.isGlobal() ? globals : locals).add(e);
			elfSymbols.put(sym, e);
		}
		return e;
	}
}

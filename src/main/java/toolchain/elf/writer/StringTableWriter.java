package toolchain.elf.writer;

import toolchain.elf.model.ElfBytesSection;

import java.nio.charset.StandardCharsets;

/**
 * Writes a string table section (SHT_STRTAB) named table.
 */
public class StringTableWriter extends AbstractSectionWriter {

	private final char[]		table;
	private final ByteOutput	out;

	public StringTableWriter(char[] table, boolean modeOn, int machine, boolean withSymbols) {
		super(modeOn, machine, withSymbols);
		this.table = table;
		out = new ByteOutput(modeOn, 256);
		out.writeByte(0);
	}

	/** Returns the offset of the name in the table; the empty name is at 0. */
	public int add(char[] name) {
		if (name.length == 0)
			return 0;
		int at = out.size();
		out.write(new String(name).getBytes(StandardCharsets.UTF_8));
		out.writeByte(0);
		return at;
	}

	public ElfBytesSection build() {
		ElfBytesSection s = new ElfBytesSection(table, 0, 3, out.toByteArray());
		s.flags = 0;
		return s;
	}
}

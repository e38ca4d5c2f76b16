/*
 * Accumulates bytes in a buffer that grows as needed and tracks the written count. The public
 * buffer can be longer than count, so toByteArray trims it.
 */
package toolchain.elf.writer;

import java.util.Arrays;

/**
 * A growable byte buffer that writes numbers in the chosen byte order.
 */
public class ByteOutput {

	public byte[]			buffer;
	private int				count;
	private final boolean	modeOn;

	/** With modeOn, numbers are written little-endian. */
	public ByteOutput(boolean modeOn, int capacity) {
		this.modeOn = modeOn;
		buffer = new byte[capacity];
	}

	public boolean isModeOn() {
		return modeOn;
	}

	public int size() {
		return count;
	}

	public int position() {
		return count;
	}

	private void ensure(int n) {
		// Grows to at least count + n, doubling when that is enough: a full 16-byte buffer needing
		// 40 more bytes grows to 56.
		if (count + n > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, count + n));
	}

	/** Writes n zero bytes. */
	public void skip(int n) {
		// Skipped bytes read as zero, because appending never writes past count and new arrays are
		// zero-filled.
		ensure(n);
		count += n;
	}

	public void write(byte[] bytes) {
		ensure(bytes.length);
		System.arraycopy(bytes, 0, buffer, count, bytes.length);
		count += bytes.length;
	}

	public void writeByte(int v) {
		ensure(1);
		buffer[count++] = (byte) v;
	}

	public void writeShort(int v) {
		writeByte(modeOn ? v : v >> 8);
		writeByte(modeOn ? v >> 8 : v);
	}

	public void writeInt(int v) {
		// Built from two shorts, so 0x12345678 written little-endian gives the bytes 78 56 34 12.
		writeShort(modeOn ? v : v >>> 16);
		writeShort(modeOn ? v >>> 16 : v);
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(buffer, count);
	}
}

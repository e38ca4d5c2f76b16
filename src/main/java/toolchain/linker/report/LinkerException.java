package toolchain.linker.report;

/**
 * A message of the linker: its name, its level, its text and, when known, its position.
 */
public class LinkerException extends RuntimeException {

	public static final int	IGNORE	= 0, INFO = 1, WARNING = 2, ERROR = 3;

	public String			name;
	public int				level	= ERROR;
	public String			text;
	public String			file;
	public int				line;

	public LinkerException() {
	}

	public LinkerException(String file, int line) {
		this.file = file;
		this.line = line;
	}

	@Override
	public String getMessage() {
		return text;
	}

	/** "file:line: text", "file: text" or "text", as far as the position is known. */
	@Override
	public String toString() {
		String at = file == null ? "" : line > 0 ? file + ':' + line + ": " : file + ": ";
		return at + text;
	}
}

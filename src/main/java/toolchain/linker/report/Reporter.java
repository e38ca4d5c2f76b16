package toolchain.linker.report;

import com.fenreren.util.source.SourceInfo;

/**
 * Prints messages: errors and warnings on stderr, infos on stdout. A message without a position
 * that is reported while a file is current is placed in that file.
 */
public class Reporter {

	private int		errors;
	private String	currentFile;

	public void setCurrentFile(String file) {
		currentFile = file;
	}

	public boolean hasErrors() {
		return errors > 0;
	}

	/** Reports at the message's level. */
	public void report(LinkerException e) {
		print(levelOf(e), inCurrentFile(e));
	}

	/** Reports as an error, whatever the message's level. */
	public void error(LinkerException e) {
		print(LinkerException.ERROR, e);
	}

	/** Reports a thrown message as an error. */
	public void fail(LinkerException e) {
		print(LinkerException.ERROR, inCurrentFile(e));
	}

	public void reportAt(SourceInfo at, LinkerException e) {
		report(locate(at, e));
	}

	public void reportException(SourceInfo at, LinkerException e) {
		fail(locate(at, e));
	}

	protected int levelOf(LinkerException e) {
		return e.level;
	}

	private LinkerException inCurrentFile(LinkerException e) {
		if (e.file == null)
			e.file = currentFile;
		return e;
	}

	private static LinkerException locate(SourceInfo at, LinkerException e) {
		if (e.file == null && at != null) {
			e.file = at.file;
			e.line = at.line;
		}
		return e;
	}

	private void print(int level, LinkerException e) {
		if (level == LinkerException.INFO) {
			System.out.println("INFO: " + e);
		} else if (level == LinkerException.WARNING) {
			System.err.println("WARNING: " + e);
		} else if (level == LinkerException.ERROR) {
			errors++;
			System.err.println("ERROR: " + e);
		}
	}
}

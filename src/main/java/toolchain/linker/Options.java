package toolchain.linker;

/**
 * The options of a link, read from the command line.
 */
public abstract class Options {

	/** Returns false when the arguments are not a valid command line. */
	public abstract boolean parse(String[] args);
}

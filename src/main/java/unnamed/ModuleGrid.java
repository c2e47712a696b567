package unnamed;

/**
 * The data regions of a symbol joined into one rows x cols grid of modules, and the codewords read
 * off it.
 */
public class ModuleGrid {

	public short[] cells;

	public short[] codewords;

	public short rows;

	public short cols;
}

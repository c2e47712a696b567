package unnamed;

/**
 * A Data Matrix symbol read off the image: width x height modules, row by row, 1 dark and 0 light,
 * the finder and timing border included.
 */
public class SymbolGrid {

	public int width;

	public int height;

	public byte[] cells;
}

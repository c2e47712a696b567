package unnamed;

/**
 * The character tables of the C40, Text and X12 modes, and the shifts in force while decoding.
 */
public class ModeState {

	public short[] upperTable;

	public short[] punctTable;

	public short[] byteTable;

	public int shift;

	public int upperShift;
}

package unnamed;

/**
 * The tables and working polynomials of Reed-Solomon correction of one block over GF(256).
 */
public class GaloisField {

	public short[] exp;

	public short[] log;

	public short[] syndromes;

	public short[] positions;

	public short[] locator;

	public short[] magnitudes;

	public short[] erasures;

	public short eraseLen;
}

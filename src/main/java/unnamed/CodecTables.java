package unnamed;

/**
 * ECC200 tables and the decoder's working buffers.
 */
public class CodecTables {

	/**
	 * The 30 ECC200 symbol sizes: modules in the data regions, data codewords, error correction
	 * codewords.
	 */
	public static final short[] blockTable = {
		// square, 10x10 to 144x144
		64, 3, 5, 100, 5, 7, 144, 8, 10, 196, 12, 12, 256, 18, 14, 324, 22, 18, 400, 30, 20, 484, 36, 24,
		576, 44, 28, 784, 62, 36, 1024, 86, 42, 1296, 114, 48, 1600, 144, 56, 1936, 174, 68, 2304, 204, 84,
		3136, 280, 112, 4096, 368, 144, 5184, 456, 192, 6400, 576, 224, 7744, 696, 272, 9216, 816, 336,
		11664, 1050, 408, 14400, 1304, 496, 17424, 1558, 620,
		// rectangular, 8x18 to 16x48
		96, 5, 7, 168, 10, 11, 240, 16, 14, 320, 22, 18, 448, 32, 24, 616, 49, 28 };

	/**
	 * The modules of the data regions of the symbol being decoded, up to 132 x 132.
	 */
	public static final short[] template = new short[17425];

	/**
	 * Its codewords in reading order, up to the 2178 of a 144 x 144 symbol.
	 */
	public static final short[] codewordOrder = new short[2178];
}

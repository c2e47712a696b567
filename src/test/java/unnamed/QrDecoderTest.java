/*
 * Checks the Data Matrix decoder against symbols made by the ZXing encoder: each size layout, each
 * encodation, modules flipped within the reach of the error correction, and grids of no valid
 * size. Each ZXing BitMatrix is copied into a SymbolGrid of one byte per module, 1 for dark. That
 * grid is decoded into a DecodeResult whose short array holds one decoded byte per entry. A return
 * of 1 means decoded and 0 means rejected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

public class QrDecoderTest {

	@Test
	public void symbolsOfEachLayoutDecodeToTheirText() {
		// width, height, digits: one region and block, a rectangle of two regions, then 2, 4, 6, 8 and
		// 10 interleaved blocks (the last two of 144 x 144 one data codeword shorter)
		int[][] sizes = { { 10, 10, 6 }, { 48, 16, 90 }, { 64, 64, 540 }, { 72, 72, 700 }, { 120, 120, 2000 },
				{ 132, 132, 2400 }, { 144, 144, 3000 } };
		for (int[] size : sizes) {
			// Digits only, so the length of the text picks the symbol size. For example, 6 digits
			// pack as pairs into 3 codewords, which fill 10 x 10.
			String text = repeat("0123456789", size[2]);
			// Square sizes force a square symbol, and the 48 x 16 case forces a rectangle, so the
			// size check below confirms the layout.
			BitMatrix matrix = encode(text, size[0] == size[1] ? SymbolShapeHint.FORCE_SQUARE : SymbolShapeHint.FORCE_RECTANGLE);
			assertEquals(size[0] + "x" + size[1], matrix.getWidth() + "x" + matrix.getHeight());
			assertEquals(text, decode(matrix));
		}
	}

	@Test
	public void eachEncodationDecodesToItsText() {
		// ASCII, digit pairs, C40, Text and Base 256 (a run over 249 bytes, with a two-byte length),
		// told apart by the first codeword the encoder writes
		String[] texts = { "Hello, World!", "0123456789", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789",
				"the quick brown fox jumps over the lazy dog", repeat("\u00e9\u00e8\u00ea\u00eb\u00fc\u00f6\u00e4\u00df\u00e0", 270) };
		// ASCII writes the character plus one, here 'H' + 1. A digit pair writes 130 plus its
		// value, so 01 gives 131. 230, 239 and 231 latch to C40, Text and Base 256.
		int[] firstCodewords = { 'H' + 1, 130 + 1, 230, 239, 231 };
		for (int i = 0; i < texts.length; i++) {
			assertEquals(firstCodewords[i], HighLevelEncoder.encodeHighLevel(texts[i]).charAt(0));
			assertEquals(texts[i], decode(encode(texts[i], SymbolShapeHint.FORCE_NONE)));
		}
	}

	@Test
	public void aSymbolWithFlippedModulesDecodesToTheSameText() {
		// 64 x 64 has two blocks of 140 data and 56 check codewords: 21 flips spoil at most 21 of a block
		String text = repeat("Data Matrix ECC200 ", 250);
		BitMatrix matrix = encode(text, SymbolShapeHint.FORCE_SQUARE);
		assertEquals(64, matrix.getWidth());
		// i runs 1, 4, up to 61 in steps of 3, flipping 21 modules on the diagonal.
		for (int i = 1; i < 63; i += 3) {
			matrix.flip(i, i);
		}
		assertEquals(text, decode(matrix));
	}

	@Test
	public void anOddRowCountOrASizeOfNoSymbolIsRejected() {
		// A 10 x 11 grid has an odd row count, and 30 x 30 is not a symbol size, so decode returns
		// 0 for both.
		assertEquals(0, QrDecoder.getInstance().decode(grid(new BitMatrix(10, 11)), new DecodeResult()));
		assertEquals(0, QrDecoder.getInstance().decode(grid(new BitMatrix(30, 30)), new DecodeResult()));
	}

	private static BitMatrix encode(String text, SymbolShapeHint shape) {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.DATA_MATRIX_SHAPE, shape);
		return new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
	}

	private static SymbolGrid grid(BitMatrix matrix) {
		SymbolGrid grid = new SymbolGrid();
		grid.width = matrix.getWidth();
		grid.height = matrix.getHeight();
		grid.cells = new byte[grid.width * grid.height];
		for (int y = 0; y < grid.height; y++) {
			for (int x = 0; x < grid.width; x++) {
				grid.cells[y * grid.width + x] = (byte) (matrix.get(x, y) ? 1 : 0);
			}
		}
		return grid;
	}

	private static String decode(BitMatrix matrix) {
		DecodeResult result = new DecodeResult();
		// 4000 entries leaves room for the longest text here, 3000 digits. Length goes in as the
		// capacity and, by the check below, comes back as the count decoded.
		result.bytes = new short[4000];
		result.length = result.bytes.length;
		assertEquals(1, QrDecoder.getInstance().decode(grid(matrix), result));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < result.length; i++) {
			// Each decoded byte becomes one char, so the accented Latin-1 letters compare equal to
			// the encoded text.
			text.append((char) result.bytes[i]);
		}
		return text.toString();
	}

	/**
	 * Appends whole copies until long enough, then cuts to the exact length: repeat("0123456789",
	 * 6) gives "012345".
	 */
	private static String repeat(String part, int length) {
		StringBuilder text = new StringBuilder();
		while (text.length() < length) {
			text.append(part);
		}
		return text.substring(0, length);
	}
}

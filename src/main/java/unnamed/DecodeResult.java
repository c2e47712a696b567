package unnamed;

/**
 * What QrDecoder decodes: the characters in bytes; length is the size of the buffer going in and the
 * number of characters coming out. A symbol of a structured append sequence gives the sequence's
 * count, its own index and the file id.
 */
public class DecodeResult {

	public short[] bytes;

	public int length;

	public int structuredCount;

	public int structuredIndex;

	public int structuredId;
}

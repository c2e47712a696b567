package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads and writes views, and reads string resource files.
 */
public interface Codec {

	public View readView(InputStream in);

	public byte[] writeView(View view);

	public boolean readStrings(InputStream in, Hashtable table);
}

/*
 * Plain holder for text, raw bytes, an int offset array and a length; every field starts as null
 * or 0 until a caller sets it.
 */
package unnamed;

public class Payload
{
    public int[] offsets;
    public byte[] data;
    public String text;
    public int length;
    
    public Payload() {
        this.text = null;
        this.offsets = null;
        this.length = 0;
        this.data = null;
    }
}

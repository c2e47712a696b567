/*
 * Public short array paired with an int count; there are no methods, so callers set both fields.
 */
package unnamed;

public class SampleBuffer
{
    public short[] values;
    public int count;
}

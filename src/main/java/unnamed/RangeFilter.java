package unnamed;

/**
 * A filter given by a range of numbers, min to max.
 */
public class RangeFilter implements FilterMatcher {

	public int min = 0;

	public int max = 0;

	public void copyFrom(FilterMatcher other) {
		min = ((RangeFilter) other).min;
		max = ((RangeFilter) other).max;
	}

	/**
	 * min and max joined by '-', e.g. "3-9".
	 */
	public String toKey() {
		return min + "-" + max;
	}
}

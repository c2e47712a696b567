package unnamed;

/**
 * A filter given by a pattern.
 */
public class RegexFilter implements FilterMatcher {

	public String pattern = "";

	public void copyFrom(FilterMatcher other) {
		pattern = ((RegexFilter) other).pattern;
	}

	public String toKey() {
		return pattern;
	}
}

package unnamed;

/**
 * The test a FilterRule applies; a rule copies its filter and makes it part of its key.
 */
public interface FilterMatcher {

	public void copyFrom(FilterMatcher other);

	public String toKey();
}

package unnamed;

/**
 * A widget painted across the top of the page, above the scrolled content.
 */
public interface HeaderItem {
}

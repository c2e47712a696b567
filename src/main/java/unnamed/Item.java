package unnamed;

/**
 * A widget showing text that layout may wrap: it is split into copies across lines, or cut with
 * "..." when it is single-line.
 */
public interface Item {

	public String getText();

	public void setText(String text);

	public int measureText(String text);

	public Item copyWithText(String text);

	public boolean isSingleLine();
}

package unnamed;

/**
 * The canvas of a page built from a view.
 */
public class PageCanvas extends ItemCanvas implements RefreshableScreen {

	public PageCanvas(boolean fullscreen) {
		super(fullscreen);
	}
}

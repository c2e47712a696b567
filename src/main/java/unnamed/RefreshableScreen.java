package unnamed;

/**
 * A screen that can lay out and paint its content again (command 8).
 */
public interface RefreshableScreen extends Screen {

	public void refresh();
}

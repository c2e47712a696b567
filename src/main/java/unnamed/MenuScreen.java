package unnamed;

/**
 * A screen whose stretched task item runs its task when tapped a second time.
 */
public interface MenuScreen extends Screen {

	public void runTask();
}

package unnamed;

/**
 * A screen that takes keys; close runs when it is popped off the stack, after which it ignores keys.
 */
public interface ScreenHandler extends Screen {

	public void close();
}

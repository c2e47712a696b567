package unnamed;

/**
 * A page the Display stacks and shows; it is an lcdui Displayable. onEnter runs when it becomes
 * the current page, onHide when another page covers it.
 */
public interface Screen {

	public void onEnter();

	public void onHide();
}

package unnamed;

/**
 * A row across the page that runs the task of its MenuScreen on a second tap; a stretched one fills
 * the rest of the screen.
 */
public abstract class TaskItem extends Widget implements Paintable {

	public abstract boolean isStretched();
}

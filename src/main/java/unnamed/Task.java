package unnamed;

/**
 * Work a TaskRunner runs in the background.
 */
public interface Task {

	public void execute();
}

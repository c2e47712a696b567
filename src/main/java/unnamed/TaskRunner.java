package unnamed;

/**
 * Runs tasks on threads of their own and knows the task started last; when a task ends it is no
 * longer current, unless a newer task was started meanwhile.
 */
public class TaskRunner {

	private final Object lock = new Object();

	private Task currentTask;

	public void start(final Task task) {
		synchronized (lock) {
			currentTask = task;
		}
		final ReleaseTask release = new ReleaseTask(this, task);
		new Thread(new Runnable() {
			public void run() {
				try {
					task.execute();
				} finally {
					release.run();
				}
			}
		}).start();
	}

	static Object getLock(TaskRunner runner) {
		return runner.lock;
	}

	static Task getCurrentTask(TaskRunner runner) {
		return runner.currentTask;
	}

	static void clearCurrentTask(TaskRunner runner) {
		runner.currentTask = null;
	}
}

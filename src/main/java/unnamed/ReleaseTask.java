/*
 * Clears an owner's current task, but only while that task is still the one captured at
 * construction. The compare and clear happen under the owner's lock, so a task that replaced it in
 * the meantime is left in place.
 */
package unnamed;

class ReleaseTask implements Runnable
{
    private final Task expected;
    private final TaskRunner owner;
    
    ReleaseTask(final TaskRunner owner, final Task expected) {
        this.owner = owner;
        this.expected = expected;
    }
    
    @Override
    public void run() {
        synchronized (TaskRunner.getLock(this.owner)) {
            if (TaskRunner.getCurrentTask(this.owner) == this.expected) {
                TaskRunner.clearCurrentTask(this.owner);
            }
        }
    }
}

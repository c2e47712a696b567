/*
 * Holds an id, a label, a progress value and an enabled flag for one job. Constructing any job or
 * calling setEnabled on any job clears the shared static currentWorker.
 */
package unnamed;

public class BackgroundJob
{
    private int id;
    private int progress;
    private String label;
    private boolean enabled;
    /**
     * Static, so one slot is shared by every BackgroundJob; each constructor and each setEnabled
     * call sets it to null.
     */
    public static Thread currentWorker;
    
    static {
        BackgroundJob.currentWorker = null;
    }
    
    public BackgroundJob(final int id, final String label) {
        this.enabled = false;
        this.label = "";
        this.progress = -1;
        // The defaults are overwritten at once by the arguments; a new job always starts enabled.
        this.id = -1;
        this.id = id;
        this.label = label;
        this.enabled = true;
        BackgroundJob.currentWorker = null;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        BackgroundJob.currentWorker = null;
    }
    
    public void setProgress(final int progress) {
        this.progress = progress;
    }
    
    /**
     * A null label, which the constructor accepts, is returned as "", so callers never get null.
     */
    public String getLabel() {
        String label;
        if ((label = this.label) == null) {
            label = "";
        }
        return label;
    }
    
    public int getId() {
        return this.id;
    }
}

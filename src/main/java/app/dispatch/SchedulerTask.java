/*
 * Base for scheduled runnables, recording when each was submitted and whether it may block.
 */
package app.dispatch;

public abstract class SchedulerTask implements Runnable {
    public final long submissionTime;
    public final boolean blocking;

    protected SchedulerTask(long submissionTime, boolean blocking) {
        this.submissionTime = submissionTime;
        this.blocking = blocking;
    }
}

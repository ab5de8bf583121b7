/*
 * Pairs a Runnable with the submission time and blocking flag kept by SchedulerTask. run delegates
 * to the Runnable, and toString gives a debug form.
 */
package app.dispatch;

import kotlinx.coroutines.DebugStringsKt;

public final class DispatchTask extends SchedulerTask {
    public final Runnable block;

    public DispatchTask(Runnable runnable, long submissionTime, boolean blocking) {
        super(submissionTime, blocking);
        this.block = runnable;
    }

    @Override
    public final void run() {
        this.block.run();
    }

    @Override
    public final String toString() {
        // Example result: Task[Worker@1f2e3d, 500, Blocking], built from the runnable's simple
        // class name, hex address, submission time and blocking flag.
        StringBuilder sb = new StringBuilder("Task[");
        Runnable runnable = this.block;
        sb.append(runnable.getClass().getSimpleName() + '@' + DebugStringsKt.getHexAddress(runnable));
        sb.append(", ");
        sb.append(this.submissionTime);
        sb.append(", ");
        sb.append(this.blocking ? "Blocking" : "Non-blocking");
        sb.append(']');
        return sb.toString();
    }
}

package app.dispatch;

import java.util.concurrent.Executor;

import kotlinx.coroutines.scheduling.TasksKt;

/**
 * Wraps each runnable in a DispatchTask and hands it on to the scheduler of kotlinx-coroutines,
 * whose worker threads run it.
 */
public final class CoroutineScheduler implements Executor {
    public final kotlinx.coroutines.scheduling.CoroutineScheduler scheduler;

    public CoroutineScheduler(int corePoolSize, int maxPoolSize, long keepAliveTime, String name) {
        this.scheduler = new kotlinx.coroutines.scheduling.CoroutineScheduler(corePoolSize, maxPoolSize, keepAliveTime, name);
    }

    public void submit(Runnable runnable, boolean blocking, boolean tailDispatch) {
        DispatchTask task = new DispatchTask(runnable, System.nanoTime(), blocking);
        scheduler.dispatch(task, blocking ? TasksKt.BlockingContext : TasksKt.NonBlockingContext, tailDispatch);
    }

    @Override
    public void execute(Runnable command) {
        submit(command, false, false);
    }
}

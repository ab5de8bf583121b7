/*
 * Base for dispatchers that send every runnable to a CoroutineScheduler, which also serves as
 * their Executor.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

import java.util.concurrent.Executor;

public abstract class SchedulerDispatcher extends ExecutorCoroutineDispatcher {
    /**
     * Null until a subclass assigns it, as DefaultDispatcher does in its static initializer; any
     * dispatch before then throws NullPointerException.
     */
    public CoroutineScheduler scheduler;

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // Dispatch and dispatchYield differ only in the tailDispatch value passed to the scheduler.
        this.scheduler.submit(runnable, false, false);
    }

    @Override
    public final void dispatchYield(CoroutineContext coroutineContext, Runnable runnable) {
        this.scheduler.submit(runnable, false, true);
    }

    @Override
    public final Executor getExecutor() {
        return this.scheduler;
    }
}

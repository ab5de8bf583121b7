/*
 * Sends IO work to the scheduler owned by DefaultDispatcher.DefaultInstance instead of a pool of
 * its own. It passes true as the second submit argument where SchedulerDispatcher passes false.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

public final class IoDispatcher extends CoroutineDispatcher {
    public static final IoDispatcher IoInstance = new IoDispatcher();

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        DefaultDispatcher.DefaultInstance.scheduler.submit(runnable, true, false);
    }

    @Override
    public void dispatchYield(CoroutineContext coroutineContext, Runnable runnable) {
        // Differs from dispatch only in passing true as the last argument.
        DefaultDispatcher.DefaultInstance.scheduler.submit(runnable, true, true);
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int i) {
        LimitedDispatcherKt.checkParallelism(i);
        // The threshold is maxPoolSize, not corePoolSize as in DefaultDispatcher, so an i from
        // corePoolSize up to maxPoolSize minus one still yields a limited view.
        if (i >= SchedulerConfig.maxPoolSize) {
            return this;
        }
        return super.limitedParallelism(i);
    }

    @Override
    public String toString() {
        return "Dispatchers.IO";
    }
}

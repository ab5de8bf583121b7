/*
 * Provides the shared Dispatchers.Default instance. Its CoroutineScheduler is built once in the
 * static initializer from SchedulerConfig's pool sizes, keep-alive time and name. Parallelism
 * requests below corePoolSize get a limited view, and close is refused.
 */
package app.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

public final class DefaultDispatcher extends SchedulerDispatcher {
    public static final DefaultDispatcher DefaultInstance;
    static {
        DefaultDispatcher dispatcher = new DefaultDispatcher();
        dispatcher.scheduler = new CoroutineScheduler(SchedulerConfig.corePoolSize, SchedulerConfig.maxPoolSize, SchedulerConfig.keepAliveTime, SchedulerConfig.schedulerName);
        DefaultInstance = dispatcher;
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int i) {
        // Validates i before it is compared with the pool size.
        LimitedDispatcherKt.checkParallelism(i);
        // At or above corePoolSize, this dispatcher is returned instead of a limited view.
        if (i >= SchedulerConfig.corePoolSize) {
            return this;
        }
        return super.limitedParallelism(i);
    }

    @Override
    public void close() {
        // The same scheduler also runs IoDispatcher's tasks, so closing it is refused.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}

package app.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

public final class DefaultDispatcher extends SchedulerDispatcher {
    public static final DefaultDispatcher DefaultInstance;
    static {
        int coreSize = SchedulerConfig.corePoolSize;
        int maxSize = SchedulerConfig.maxPoolSize;
        long keepAlive = SchedulerConfig.keepAliveTime;
        String name = SchedulerConfig.schedulerName;
        DefaultDispatcher dispatcher = new DefaultDispatcher();
        dispatcher.scheduler = new CoroutineScheduler(coreSize, maxSize, keepAlive, name);
        DefaultInstance = dispatcher;
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int i) {
        LimitedDispatcherKt.checkParallelism(i);
        int minAllowed = SchedulerConfig.corePoolSize;
        // At or above corePoolSize, this dispatcher is returned instead of a limited view.
        if (i >= minAllowed) {
            return this;
        }
        return super.limitedParallelism(i);
    }

    @Override
    public void close() {
        // Always throws. The scheduler is shared with IoDispatcher, so closing it would stop that
        // dispatcher too.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}

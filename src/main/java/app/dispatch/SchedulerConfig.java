package app.dispatch;

import kotlinx.coroutines.scheduling.TasksKt;

/** The scheduler's sizes and name, as kotlinx-coroutines sets them. */
public final class SchedulerConfig {
    public static final int corePoolSize = TasksKt.CORE_POOL_SIZE;
    public static final int maxPoolSize = TasksKt.MAX_POOL_SIZE;
    public static final long keepAliveTime = TasksKt.IDLE_WORKER_KEEP_ALIVE_NS;
    public static final String schedulerName = TasksKt.DEFAULT_SCHEDULER_NAME;
}

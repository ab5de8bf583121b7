/*
 * Checks the Default and IO dispatchers against SchedulerConfig. Their blocks, and those of a
 * limited view, must run on threads named after the scheduler. limitedParallelism must return the
 * dispatcher itself at its pool size and a separate view below it. A view of two must run two
 * blocks at once, and the default dispatcher must refuse close. A DispatchTask must run its
 * runnable and describe itself.
 */
package app.dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class DispatcherTest {
    /**
     * yield first, so the name read is that of the thread the dispatcher resumes on, not the
     * caller's.
     */
    private fun workerName(dispatcher: CoroutineDispatcher) = runBlocking {
        withContext(dispatcher) { yield(); Thread.currentThread().name }
    }

    @Test
    fun blocksRunOnSchedulerWorkers() {
        val worker = SchedulerConfig.schedulerName + "-worker"
        assertTrue(workerName(DefaultDispatcher.DefaultInstance).startsWith(worker))
        assertTrue(workerName(IoDispatcher.IoInstance).startsWith(worker))
        // A view made by limitedParallelism still runs on the shared scheduler's workers.
        assertTrue(workerName(DefaultDispatcher.DefaultInstance.limitedParallelism(1)).startsWith(worker))
    }

    @Test
    fun limitedParallelismGivesItselfAtTheLimitAndAViewBelowIt() {
        val default = DefaultDispatcher.DefaultInstance
        // At the core pool size the default dispatcher is its own limit, so no view is made. One
        // below that gives a wrapping view.
        assertSame(default, default.limitedParallelism(SchedulerConfig.corePoolSize))
        assertNotSame(default, default.limitedParallelism(SchedulerConfig.corePoolSize - 1))
        // Zero is below the smallest allowed parallelism of one, for both dispatchers.
        assertThrows(IllegalArgumentException::class.java) { default.limitedParallelism(0) }

        val io = IoDispatcher.IoInstance
        // The IO dispatcher's limit is the maximum pool size instead of the core size.
        assertSame(io, io.limitedParallelism(SchedulerConfig.maxPoolSize))
        assertNotSame(io, io.limitedParallelism(SchedulerConfig.maxPoolSize - 1))
        assertThrows(IllegalArgumentException::class.java) { io.limitedParallelism(0) }
    }

    @Test
    fun limitedViewRunsAsManyBlocksAtOnceAsAsked() = runBlocking {
        val view = DefaultDispatcher.DefaultInstance.limitedParallelism(2)
        val started = CountDownLatch(2)
        // Each block counts down and then waits for the other, so both return true only if the
        // view runs the two at the same time. Run one at a time, the first would wait out five
        // seconds and give false.
        val met = List(2) { async(view) { started.countDown(); started.await(5, TimeUnit.SECONDS) } }
        assertTrue(met.awaitAll().all { it })
    }

    @Test
    fun defaultCannotBeClosed() {
        assertThrows(UnsupportedOperationException::class.java) { DefaultDispatcher.DefaultInstance.close() }
    }

    @Test
    fun taskRunsItsBlockAndNamesIt() {
        var ran = false
        val block = Runnable { ran = true }
        val task = DispatchTask(block, 42L, true)
        task.run()
        assertTrue(ran)
        // The description holds the runnable's default toString, the submission time and Blocking
        // or Non-blocking.
        assertTrue(task.toString().matches(Regex("Task\\[.*@[0-9a-f]+, 42, Blocking]")))
        assertTrue(DispatchTask(block, 7L, false).toString().endsWith(", 7, Non-blocking]"))
    }
}

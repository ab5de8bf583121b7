/*
 * Shares process-wide bridge state: the pending outbound selection that OutboundSelector writes
 * and ServiceModeRestarter replays after startup, and a replaceable IO coroutine scope.
 */
package app.bridge2

import android.content.Context
import android.util.Log
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay

/**
 * Shared state and helpers for pending outbound selections while the service is stopped.
 */
object RuntimeBridge {
    /**
     * Volatile so that a selection cached on one thread is seen by the coroutine that later
     * replays it.
     */
    @Volatile
    var pendingSelection: PendingSelection? = null
    var scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun init(context: Context) {
        Application.init(context.applicationContext)
        ensureScope()
    }

    fun ensureScope() {
        // A SupervisorJob is not cancelled by a failing child, so only an explicitly cancelled
        // scope is replaced here.
        if (scope.coroutineContext[Job]?.isActive == false) {
            Log.d("SfaRuntimeBridge", "scope inactive, recreate")
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        }
    }

    suspend fun applyPendingSelection() {
        // The field is cleared before any attempt, so a selection that fails every retry is
        // dropped rather than kept.
        val pending = pendingSelection ?: return
        pendingSelection = null
        val selector = pending.selector
        val outbound = pending.outbound
        Log.d("SfaRuntimeBridge", "applyPendingSelection selector=$selector outbound=$outbound")
        // There are up to five attempts, 300 ms apart, so the just-started service has time to
        // accept commands. For example, success on attempt 3 returns after 600 ms of delay, and
        // five failures wait 1500 ms in total.
        repeat(5) { i ->
            try {
                val client = Libbox.newStandaloneCommandClient()
                try {
                    client.selectOutbound(selector, outbound)
                } finally {
                    client.disconnect()
                }
                Log.d("SfaRuntimeBridge", "applyPendingSelection success on attempt=${i + 1}")
                return
            } catch (e: Exception) {
                Log.w(
                    "SfaRuntimeBridge",
                    "applyPendingSelection attempt=${i + 1} failed: ${e.message}",
                )
            }
            delay(300L)
        }
        Log.e(
            "SfaRuntimeBridge",
            "applyPendingSelection failed after retries selector=$selector outbound=$outbound",
        )
    }

}

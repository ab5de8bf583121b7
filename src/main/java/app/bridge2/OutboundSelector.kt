/*
 * Selects an outbound within a selector in the running service, with the result reported to the
 * callback on the main thread. If the user has not started the service, it instead caches the
 * choice in RuntimeBridge for a later replay and reports it as pending.
 */
package app.bridge2

import android.util.Log
import app.bridge.SelectOutboundHandler
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Selects an outbound in the running service or caches the pending selection.
 */
class OutboundSelector(
    private val selector: String,
    private val outbound: String,
    private val callback: SelectOutboundHandler,
) {
    suspend fun select() {
        try {
            // A new pending choice replaces any earlier one, so only the latest survives until
            // applyPendingSelection consumes it.
            if (!Settings.startedByUser) {
                RuntimeBridge.pendingSelection = PendingSelection(selector, outbound)
                Log.d(
                    "SfaRuntimeBridge",
                    "service not started, cache pending selection=${RuntimeBridge.pendingSelection}",
                )
                withContext(Dispatchers.Main) {
                    notifyPending(callback)
                }
                return
            }
            val client = Libbox.newStandaloneCommandClient()
            // The client is disconnected even when selectOutbound throws, before the error reaches
            // the outer catch and notifyFailed.
            try {
                client.selectOutbound(selector, outbound)
            } finally {
                client.disconnect()
            }
            withContext(Dispatchers.Main) {
                notifySelected(callback)
            }
        } catch (e: Exception) {
            Log.e("SfaRuntimeBridge", "selectOutbound error", e)
            withContext(Dispatchers.Main) {
                notifyFailed(callback, e)
            }
        }
    }
}

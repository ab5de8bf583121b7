/*
 * Rebuilds the service mode, starts the service on the main thread, and then replays any cached
 * outbound selection. A rebuild failure is only logged and does not stop the start, which then
 * receives changed as null.
 */
package app.bridge2

import android.content.Context
import android.util.Log
import app.bridge.LifecycleResultHandler
import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Rebuilds service mode, starts the service, and replays pending selection.
 */
class ServiceModeRestarter(
    private val context: Context,
    private val callback: LifecycleResultHandler,
) {
    suspend fun restart() {
        var changed: Boolean? = null
        try {
            changed = Settings.rebuildServiceMode()
            Log.d(
                "SfaRuntimeBridge",
                "rebuildServiceMode before start changed=$changed serviceMode=${Settings.serviceMode}",
            )
        } catch (e: Exception) {
            Log.w("SfaRuntimeBridge", "rebuildServiceMode error before start", e)
        }

        withContext(Dispatchers.Main) {
            ServiceStarter(context, changed, callback).start()
        }

        // The replay runs after start returns, and its own retries cover a service that is not yet
        // ready.
        RuntimeBridge.applyPendingSelection()
    }
}

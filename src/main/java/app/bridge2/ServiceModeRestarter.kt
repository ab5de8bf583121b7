package app.bridge2

import android.content.Context
import android.util.Log
import app.bridge.LifecycleResultHandler
import io.nekohasekai.sfa.database.Settings
import kotlin.jvm.internal.Ref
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
        val changed = Ref.ObjectRef<Boolean>()
        // A failed rebuild is only logged. The start below still goes ahead, with changed left
        // null.
        try {
            changed.element = Settings.rebuildServiceMode()
            Log.d(
                "SfaRuntimeBridge",
                "rebuildServiceMode before start changed=${changed.element} serviceMode=${Settings.serviceMode}",
            )
        } catch (e: Exception) {
            Log.w("SfaRuntimeBridge", "rebuildServiceMode error before start", e)
        }

        withContext(Dispatchers.Main) {
            ServiceStarter(context, changed, callback).start()
        }

        // Runs after start returns, whether it reported success or failure. Any cached selection
        // is consumed here.
        PendingSelection2.applyPendingSelection()
    }
}

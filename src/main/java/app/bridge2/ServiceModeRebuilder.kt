/*
 * Asks Settings to rebuild the service mode and passes the changed flag to notifyRebuilt. If the
 * rebuild throws, it logs the exception and passes it to notifyRebuildError. Both calls run on the
 * main thread with the given deferred.
 */
package app.bridge2

import android.util.Log
import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Rebuilds service mode and reports the result on the main thread.
 */
class ServiceModeRebuilder(
    private val host: CompletableDeferred<Boolean>,
) {
    suspend fun rebuild() {
        try {
            val changed = Settings.rebuildServiceMode()
            withContext(Dispatchers.Main) {
                notifyRebuilt(host, changed)
            }
        } catch (e: Exception) {
            Log.e("SfaRuntimeBridge", "rebuildServiceMode error", e)
            withContext(Dispatchers.Main) {
                notifyRebuildError(host, e)
            }
        }
    }
}

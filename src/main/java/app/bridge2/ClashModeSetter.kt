/*
 * Applies the Clash mode through the given handler on the main thread. If anything throws, it logs
 * the exception and reports the error to the same handler, also on the main thread.
 */
package app.bridge2

import android.util.Log
import app.bridge.ClashModeHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClashModeSetter(
    private val mode: ClashModeHandler,
) {
    suspend fun set() {
        try {
            withContext(Dispatchers.Main) {
                applyClashMode(mode)
            }
        } catch (e: Exception) {
            Log.e("SfaRuntimeBridge", "setClashMode error", e)
            withContext(Dispatchers.Main) {
                reportClashModeError(mode, e)
            }
        }
    }
}

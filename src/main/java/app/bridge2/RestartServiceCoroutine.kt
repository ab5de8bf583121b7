/*
 * Restarts the box service by stopping it and then starting it. It can also stop the service on
 * the main thread, reporting true, or false with an error message, to the callback.
 */
package app.bridge2

import android.content.Context
import android.util.Log
import app.bridge.LifecycleResultHandler
import io.nekohasekai.sfa.bg.BoxService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun restartService(context: Context) {
    BoxService.stop(context)
    BoxService.start(context)
}

internal suspend fun stopService(context: Context, callback: LifecycleResultHandler) = withContext(Dispatchers.Main) {
    try {
        BoxService.stop(context)
        callback.invoke(true, null)
    } catch (e: Exception) {
        Log.e("SfaRuntimeBridge", "stopService error", e)
        // A fixed text replaces the message when the exception has none.
        callback.invoke(false, e.message ?: "unknown error")
    }
}

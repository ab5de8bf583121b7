/*
 * Starts the box service with the application context and reports the outcome to the callback:
 * true on success, or false with the exception message, using "unknown error" when that message is
 * null. The changed flag is only logged.
 */
package app.bridge2

import android.content.Context
import android.util.Log
import app.bridge.LifecycleResultHandler
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.database.Settings

/**
 * Starts the service and reports the result.
 */
class ServiceStarter(
    private val context: Context,
    private val changed: Boolean?,
    private val callback: LifecycleResultHandler,
) {
    suspend fun start() {
        try {
            BoxService.start(context.applicationContext)
            Log.d(
                "SfaRuntimeBridge",
                "after start serviceMode=${Settings.serviceMode}, changed=$changed",
            )
            // The callback runs on the caller's dispatcher, which is the main thread when called
            // from ServiceModeRestarter.
            callback.invoke(true, null)
        } catch (e: Exception) {
            Log.e("SfaRuntimeBridge", "startService error", e)
            callback.invoke(false, e.message ?: "unknown error")
        }
    }
}

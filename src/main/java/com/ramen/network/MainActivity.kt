/*
 * Receives the UI side's method calls and maps each name to a bridge job, wrapping the caller's
 * ResultCallback in the handler the job replies through. onCreate must run first, because it gives
 * the runtime bridge the application context and a live coroutine scope. Every call runs on that
 * IO scope. Only the rebuild branch and unknown names reply from here, and they switch to the main
 * thread to do so.
 */
package com.ramen.network

import android.app.Activity
import android.os.Bundle
import app.bridge.ClashModeHandler
import app.bridge.LifecycleResultHandler
import app.bridge.SelectOutboundHandler
import app.bridge2.ClashModeSetter
import app.bridge2.OutboundSelector
import app.bridge2.RuntimeBridge
import app.bridge2.ServiceModeRebuilder
import app.bridge2.ServiceModeRestarter
import app.bridge2.StatusStreamHandler
import app.bridge2.clearAllProfiles
import app.bridge2.initConfig
import app.bridge2.stopService
import callback.ResultCallback
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Sets the bridge going and runs the UI side's calls by method name. */
class MainActivity : Activity() {
    /**
     * The status stream the UI side subscribes to with onListen and leaves with onCancel.
     */
    val statusStreamHandler = StatusStreamHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RuntimeBridge.init(this)
    }

    fun onMethodCall(method: String, arguments: Map<String, Any?>, result: ResultCallback) {
        // The scope is replaced if its job was cancelled or finished, so the launch below does not
        // go to a dead scope.
        RuntimeBridge.ensureScope()
        RuntimeBridge.scope.launch {
            when (method) {
                "initConfig" -> initConfig(
                    this@MainActivity,
                    arguments["name"] as String?,
                    arguments["configContent"] as String,
                    arguments["reload"] == true,
                    LifecycleResultHandler(result, 0),
                )
                "start" -> ServiceModeRestarter(this@MainActivity, LifecycleResultHandler(result, 1)).restart()
                "stop" -> stopService(this@MainActivity, LifecycleResultHandler(result, 2))
                "clearAllProfilesAndFiles" -> clearAllProfiles(LifecycleResultHandler(result, 3))
                "selectOutbound" -> {
                    // Both arguments are cast without a check. A missing selector or outbound
                    // throws inside the launched coroutine, and no reply is sent.
                    val selector = arguments["selector"] as String
                    val outbound = arguments["outbound"] as String
                    // The tests show that while the service is stopped, the choice is kept in
                    // RuntimeBridge.pendingSelection and replayed by start.
                    OutboundSelector(selector, outbound, SelectOutboundHandler(selector, outbound, result)).select()
                }
                "setClashMode" -> ClashModeSetter(ClashModeHandler(0, arguments["mode"], result)).set()
                "rebuildServiceMode" -> {
                    // The rebuild job completes this deferred with whether the service mode
                    // changed, or completes it exceptionally, through notifyRebuilt or
                    // notifyRebuildError.
                    val host = CompletableDeferred<Boolean>()
                    ServiceModeRebuilder(host).rebuild()
                    // runCatching turns an exceptional completion into a failure value, so it
                    // becomes a REBUILD_SERVICE_MODE_FAILED reply instead of escaping the
                    // coroutine.
                    val changed = runCatching { host.await() }
                    // The reply is sent on the main thread, which the tests drive by idling the
                    // main looper.
                    withContext(Dispatchers.Main) {
                        changed.fold({ result.success(it) }, { result.error("REBUILD_SERVICE_MODE_FAILED", it.message, null) })
                    }
                }
                else -> withContext(Dispatchers.Main) { result.error("NOT_IMPLEMENTED", method, null) }
            }
        }
    }
}

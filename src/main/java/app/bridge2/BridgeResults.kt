package app.bridge2

import app.bridge.ClashModeHandler
import app.bridge.LifecycleResultHandler
import app.bridge.SelectOutboundHandler
import io.nekohasekai.libbox.Libbox
import kotlinx.coroutines.CompletableDeferred

/** The UI side's status stream: it listens with a sink, which gets each event. */
interface EventSink {
    fun success(event: Any)
}

interface StreamHandler {
    fun onListen(eventSink: EventSink)
    fun onCancel()
}

// The replies of the bridge's jobs. Each answers its handler with (true, null), or with (false,
// message) as ServiceStarter does.
private fun Exception.reply() = message ?: "unknown error"

internal fun LifecycleResultHandler.successResult() = invoke(true, null)

internal fun LifecycleResultHandler.initFailedResult(e: Exception) = invoke(false, e.reply())

internal fun LifecycleResultHandler.clearedResult() = invoke(true, null)

internal fun LifecycleResultHandler.clearFailedResult(e: Exception) = invoke(false, e.reply())

internal fun notifyPending(callback: SelectOutboundHandler) = callback.invoke(true, null)

internal fun notifySelected(callback: SelectOutboundHandler) = callback.invoke(true, null)

internal fun notifyFailed(callback: SelectOutboundHandler, e: Exception) = callback.invoke(false, e.reply())

internal fun applyClashMode(mode: ClashModeHandler) {
    val client = Libbox.newStandaloneCommandClient()
    try {
        client.setClashMode(mode.first as String)
    } finally {
        client.disconnect()
    }
    mode.invoke(true, null)
}

internal fun reportClashModeError(mode: ClashModeHandler, e: Exception) = mode.invoke(false, e.reply())

internal fun notifyRebuilt(host: CompletableDeferred<Boolean>, changed: Boolean) = host.complete(changed)

internal fun notifyRebuildError(host: CompletableDeferred<Boolean>, e: Exception) = host.completeExceptionally(e)

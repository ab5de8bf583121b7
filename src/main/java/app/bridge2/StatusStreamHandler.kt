/*
 * Streams traffic status to a listener. onListen stores the sink and connects a status command
 * client. Each update's uplink and downlink are formatted as strings and posted to the sink on the
 * main thread. onCancel disconnects the client and drops the sink.
 */
package app.bridge2

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.sfa.utils.CommandClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class StatusStreamHandler : StreamHandler, CommandClient.Handler {
    /**
     * The sink is null before onListen and after onCancel; updates arriving then are dropped by
     * the safe call below.
     */
    private var eventSink: EventSink? = null
    private val statusClient = CommandClient(
        CoroutineScope(Dispatchers.IO),
        CommandClient.ConnectionType.Status,
        this
    )

    override fun onCancel() {
        Log.d("StatusStreamHandler", "onCancel -> disconnect status client")
        statusClient.disconnect()
        eventSink = null
    }

    override fun onListen(eventSink: EventSink) {
        Log.d("StatusStreamHandler", "onListen -> start status client")
        this.eventSink = eventSink
        statusClient.connect()
    }

    override fun onConnected() {
        Log.d("StatusStreamHandler", "onConnected(type=Status)")
    }

    override fun onDisconnected() {
        Log.d("StatusStreamHandler", "onDisconnected(type=Status)")
    }

    override fun updateStatus(status: StatusMessage) {
        val data = mapOf(
            "uplink" to Libbox.formatBytes(status.uplink),
            "downlink" to Libbox.formatBytes(status.downlink),
        )
        // The sink is read when the posted block runs, so an update queued just before onCancel is
        // discarded.
        Handler(Looper.getMainLooper()).post { eventSink?.success(data) }
    }
}

// Stand-in for the host application's command client: it reads the running engine's status
// about once a second.
package io.nekohasekai.sfa.utils

import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.StatusMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The connection type is ignored here, unlike the host application's client, which uses it to
 * choose which stream to receive.
 */
class CommandClient(
    private val scope: CoroutineScope,
    connectionType: ConnectionType,
    private val handler: Handler,
) {
    enum class ConnectionType { Status }

    interface Handler {
        fun onConnected()
        fun onDisconnected()
        fun updateStatus(status: StatusMessage)
    }

    private var job: Job? = null

    fun connect() {
        job?.cancel()
        job = scope.launch {
            handler.onConnected()
            while (isActive) {
                val engine = Libbox.engine
                handler.updateStatus(StatusMessage(engine?.uplink ?: 0L, engine?.downlink ?: 0L))
                delay(1000L)
            }
        }
    }

    fun disconnect() {
        job?.cancel()
        job = null
        handler.onDisconnected()
    }
}

// Stand-in for the native tunnel engine (libbox), which no registry serves: the running engine's
// state in this process. It carries no traffic of its own, so its totals only grow when counted.
package io.nekohasekai.libbox

import org.json.JSONObject
import java.util.Locale

class BoxEngine(val config: JSONObject) {
    val selected = HashMap<String, String>()
    @Volatile var clashMode = config.optJSONObject("experimental")?.optJSONObject("clash_api")?.optString("default_mode", "Rule") ?: "Rule"
    @Volatile var uplink = 0L
    @Volatile var downlink = 0L
}

class StatusMessage(val uplink: Long, val downlink: Long)

/** A connection to the running engine. */
class CommandClient(private val engine: BoxEngine) {
    fun selectOutbound(selector: String, outbound: String) {
        val outbounds = engine.config.optJSONArray("outbounds")
        val group = (0 until (outbounds?.length() ?: 0)).map { outbounds!!.getJSONObject(it) }
            .firstOrNull { it.optString("type") == "selector" && it.optString("tag") == selector }
            ?: throw IllegalArgumentException("selector not found: $selector")
        val members = group.optJSONArray("outbounds")
        if ((0 until (members?.length() ?: 0)).none { members!!.getString(it) == outbound }) {
            throw IllegalArgumentException("outbound not found in $selector: $outbound")
        }
        synchronized(engine.selected) { engine.selected[selector] = outbound }
    }

    fun setClashMode(mode: String) {
        engine.clashMode = mode
    }

    /**
     * This empty body closes nothing, whereas libbox's command client closes its connection to the
     * service on disconnect.
     */
    fun disconnect() {}
}

object Libbox {
    @Volatile var engine: BoxEngine? = null

    fun newStandaloneCommandClient() = CommandClient(engine ?: throw IllegalStateException("service not running"))

    fun formatBytes(length: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB", "PB", "EB")
        var value = length.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return if (unit == 0) "$length B" else String.format(Locale.US, "%.2f %s", value, units[unit])
    }
}

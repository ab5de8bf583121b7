// Stand-in for the host application's settings, kept in SharedPreferences.
package io.nekohasekai.sfa.database

import android.content.Context
import io.nekohasekai.sfa.Application
import org.json.JSONObject
import java.io.File

object Settings {
    private val preferences get() = Application.context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var selectedProfile: Long
        get() = preferences.getLong("selected_profile", -1L)
        set(value) = preferences.edit().putLong("selected_profile", value).apply()

    var startedByUser: Boolean
        get() = preferences.getBoolean("started_by_user", false)
        set(value) = preferences.edit().putBoolean("started_by_user", value).apply()

    var serviceMode: String
        get() = preferences.getString("service_mode", "normal")!!
        set(value) = preferences.edit().putString("service_mode", value).apply()

    /** VPN when the selected profile's config has a tun inbound, else normal; true when it changed. */
    suspend fun rebuildServiceMode(): Boolean {
        val path = ProfileManager.get(selectedProfile)?.typed?.path
        val inbounds = path?.let { JSONObject(File(it).readText()).optJSONArray("inbounds") }
        val tun = inbounds != null && (0 until inbounds.length()).any { inbounds.getJSONObject(it).optString("type") == "tun" }
        val mode = if (tun) "vpn" else "normal"
        if (mode == serviceMode) return false
        serviceMode = mode
        return true
    }
}

// Stand-in for the host application's tunnel service: it runs the libbox stand-in engine with the
// selected profile's config.
package io.nekohasekai.sfa.bg

import android.content.Context
import io.nekohasekai.libbox.BoxEngine
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import org.json.JSONObject
import java.io.File

object BoxService {
    suspend fun start(context: Context) {
        val profile = ProfileManager.get(Settings.selectedProfile) ?: throw IllegalStateException("no profile selected")
        Libbox.engine = BoxEngine(JSONObject(File(profile.typed.path!!).readText()))
        Settings.startedByUser = true
    }

    fun stop(context: Context) {
        Libbox.engine = null
        Settings.startedByUser = false
    }
}

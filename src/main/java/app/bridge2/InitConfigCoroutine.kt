/*
 * Writes the given config text into the selected profile's file. If no profile is selected, or the
 * selected id no longer resolves, it first creates a local profile. It then rereads the selected
 * file only to log diagnostics, and restarts the service when asked to reload and the user had
 * started it. Any exception skips the remaining steps and is reported through the init-failed
 * callback on the main thread; otherwise the success callback runs there.
 */
package app.bridge2

import android.content.Context
import android.util.Log
import app.bridge.LifecycleResultHandler
import io.nekohasekai.sfa.database.Profile
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.database.TypedProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.regex.Pattern

internal suspend fun initConfig(
    context: Context,
    name: String?,
    configContent: String,
    reload: Boolean,
    bridge: LifecycleResultHandler
) {
    try {
        val appContext = context.applicationContext
        // The default name is used only when a new profile is created; overwriting keeps the
        // existing profile's name.
        val effectiveName = name ?: "Acme Link"

        val configsDir = File(appContext.filesDir, "configs")
        // mkdirs returns false when the folder already exists and that result is ignored; a real
        // failure surfaces later as an exception from writeText.
        configsDir.mkdirs()

        val selectedId = Settings.selectedProfile
        when {
            selectedId == -1L -> {
                val typed = TypedProfile().apply { type = TypedProfile.Type.Local }
                val profile = Profile(name = effectiveName, typed = typed).apply { userOrder = ProfileManager.nextOrder() }
                // The file is named after the next user order, so order 3 gives configs/3.json. It
                // is written before create, so the stored profile points at an existing file.
                val configFile = File(configsDir, "${profile.userOrder}.json")
                configFile.writeText(configContent)
                typed.path = configFile.path
                ProfileManager.create(profile)
                Settings.selectedProfile = profile.id
                Log.d("SfaRuntimeBridge", "create profile id=${profile.id} path=${profile.typed.path}")
            }
            else -> {
                val existing = ProfileManager.get(selectedId)
                if (existing != null) {
                    // A profile without a path throws here, which lands in the failure callback.
                    val configFile = File(existing.typed.path!!)
                    // The folder is recreated in case it was removed from disk.
                    configFile.parentFile?.mkdirs()
                    configFile.writeText(configContent)
                    Log.d("SfaRuntimeBridge", "overwrite profile id=${existing.id} path=${existing.typed.path}")
                }
                else {
                    // The selected id is stale, so the code recovers with the same steps as the
                    // first branch; only the log text differs.
                    val typed = TypedProfile().apply { type = TypedProfile.Type.Local }
                    val profile = Profile(name = effectiveName, typed = typed).apply { userOrder = ProfileManager.nextOrder() }
                    val configFile = File(configsDir, "${profile.userOrder}.json")
                    configFile.writeText(configContent)
                    typed.path = configFile.path
                    ProfileManager.create(profile)
                    Settings.selectedProfile = profile.id
                    Log.d("SfaRuntimeBridge", "recover profile id=${profile.id} path=${profile.typed.path}")
                }
            }
        }

        // The file is reread after the branches so the diagnostics describe whichever profile
        // ended up selected.
        val selected = Settings.selectedProfile
        val profile = ProfileManager.get(selected)
        // A missing file yields null text, which gives fileLen -1 and false for both flags.
        val configFile = profile?.typed?.path?.let { File(it) }?.takeIf { it.exists() }
        val configText = configFile?.readText()
        val fileLen = configFile?.length() ?: -1L
        // This is a text match, not JSON parsing: it accepts "type" : "tun" with any whitespace
        // around the colon.
        val hasTun = configText?.let { Pattern.compile("\"type\"\\s*:\\s*\"tun\"").matcher(it).find() } ?: false
        val hasClashApi = configText?.contains("\"clash_api\"") ?: false
        val clashApiController = if (hasClashApi) {
            val p = Pattern.compile("\"external_controller\"\\s*:\\s*\"([^\"]+)\"")
            p.matcher(configText ?: "").let { m -> if (m.find()) m.group(1) else null }
        } else {
            null
        }
        Log.d(
            "SfaRuntimeBridge",
            "selectedProfile=$selected path=${profile?.typed?.path} fileLen=$fileLen hasTun=$hasTun hasClashApi=$hasClashApi clashApiController=$clashApiController startedByUser=${Settings.startedByUser}",
        )
        // Both branches log only the length, never the config content; the length is -1 when there
        // is no file.
        if (configText != null && configText.length > 500) {
            Log.d("SfaRuntimeBridge", "Config preview omitted, length=${configText.length}")
        } else {
            Log.d("SfaRuntimeBridge", "Config content omitted, length=${configText?.length ?: -1}")
        }

        // Without startedByUser, the new config is only stored and takes effect on the next start.
        if (reload && Settings.startedByUser) {
            Log.d("SfaRuntimeBridge", "service running, reload by stop/start")
            withContext(Dispatchers.Main) { restartService(appContext) }
        }
        withContext(Dispatchers.Main) { bridge.successResult() }
    } catch (e: Exception) {
        Log.e("SfaRuntimeBridge", "initConfig error", e)
        withContext(Dispatchers.Main) { bridge.initFailedResult(e) }
    }
}

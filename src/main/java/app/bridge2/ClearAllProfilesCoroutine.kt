/*
 * Deletes every stored profile and its config path on disk, then resets the selection and the
 * started-by-user flag. The outcome goes to the handler on the main thread, either as the cleared
 * result or as the failure with its exception.
 */
package app.bridge2

import android.util.Log
import app.bridge.LifecycleResultHandler
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun clearAllProfiles(bridge: LifecycleResultHandler) {
    try {
        val profiles = ProfileManager.list()
        for (p in profiles) {
            val path = p.typed.path
            val dir = if (path != null) File(path) else null
            if (dir != null && dir.exists()) {
                // Best effort: a failed delete does not stop the cleanup
                runCatching { dir.deleteRecursively() }
            }
        }
        ProfileManager.delete(profiles)
        // Setting -1 means no profile is selected, so the next initConfig takes its
        // create-new-profile branch.
        Settings.selectedProfile = -1
        Settings.startedByUser = false
        Log.d("SfaRuntimeBridge", "clearAllProfilesAndFiles done, count=${profiles.size}")
        withContext(Dispatchers.Main) { bridge.clearedResult() }
    } catch (e: Exception) {
        Log.e("SfaRuntimeBridge", "clearAllProfilesAndFiles error", e)
        withContext(Dispatchers.Main) { bridge.clearFailedResult(e) }
    }
}

package app.bridge2

import android.content.Context
import io.nekohasekai.sfa.bg.BoxService

internal suspend fun restartService(context: Context) {
    // Stop always runs before start; initConfig calls this on the main thread.
    BoxService.stop(context)
    BoxService.start(context)
}

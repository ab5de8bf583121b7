/*
 * Takes MainActivity through one whole session on a config file. It initialises, starts, selects
 * direct in the proxy selector, sets Global clash mode, rebuilds, listens to status events for
 * three seconds, then stops and clears. It makes no assertions, and a reply of either kind counts
 * as an answer.
 */
package com.ramen.network

import android.os.Looper
import app.bridge2.EventSink
import callback.ResultCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The UI side's part, for the README's start: it runs MainActivity on the config file named by
 * -Dconfig and prints every reply. Surefire's default run skips it by its name.
 */
@RunWith(RobolectricTestRunner::class)
class UiHostExample {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Unlike the test's idle, this has no timeout, so a call that never replies hangs the run.
     */
    private fun idle(until: () -> Boolean) {
        while (!until()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun call(method: String, arguments: Map<String, Any?> = emptyMap()) {
        var answered = false
        activity.onMethodCall(method, arguments, object : ResultCallback {
            override fun success(result: Any?) {
                println("$method -> success: $result")
                answered = true
            }

            override fun error(code: String, message: String?, details: Any?) {
                println("$method -> error $code: $message")
                answered = true
            }
        })
        idle { answered }
    }

    @Test
    fun run() {
        // Without the config property, getProperty gives null and the File constructor throws.
        val config = File(System.getProperty("config")).readText()
        call("initConfig", mapOf("name" to null, "configContent" to config, "reload" to false))
        call("start")
        // The config needs a selector tagged proxy that lists direct. Otherwise this call prints
        // an error and the run goes on.
        call("selectOutbound", mapOf("selector" to "proxy", "outbound" to "direct"))
        call("setClashMode", mapOf("mode" to "Global"))
        call("rebuildServiceMode")
        activity.statusStreamHandler.onListen(object : EventSink {
            override fun success(event: Any) = println("status -> $event")
        })
        val end = System.currentTimeMillis() + 3000
        // Lets status events arrive for three seconds before the stream is cancelled.
        idle { System.currentTimeMillis() > end }
        activity.statusStreamHandler.onCancel()
        // Stop comes before clearing, so the profiles are removed with no service running.
        call("stop")
        call("clearAllProfilesAndFiles")
    }
}

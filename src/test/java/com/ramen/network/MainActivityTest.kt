/*
 * Drives MainActivity's method calls end to end under Robolectric against the in-process Libbox
 * engine and profile store. It covers profile creation and overwrite, start and stop, clearing,
 * outbound selection before and after start, clash mode, rebuild, the status stream and a
 * preference handler. Each call polls the main looper until its callback fires, so replies sent on
 * Dispatchers.Main arrive.
 */
package com.ramen.network

import android.os.Looper
import app.bridge.ClashModeHandler
import app.bridge2.EventSink
import app.bridge2.RuntimeBridge
import callback.ResultCallback
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import K2.a_2
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.Preferences
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The selector proxy lists direct and block, which the selection tests choose between.
     * default_mode gives the engine its starting clash mode.
     */
    private val config = """{"inbounds":[{"type" : "tun","tag":"tun-in"}],
        "outbounds":[{"type":"selector","tag":"proxy","outbounds":["direct","block"]},{"type":"direct","tag":"direct"},{"type":"block","tag":"block"}],
        "experimental":{"clash_api":{"external_controller":"127.0.0.1:9090","default_mode":"Rule"}}}"""
    private lateinit var activity: MainActivity

    /** A reply: the success value, or the error code and message. */
    data class Reply(val ok: Boolean, val value: Any?, val message: String? = null)

    @Before
    fun setUp() {
        /**
         * Libbox.engine and RuntimeBridge are process-wide objects, so each test resets them
         * before building the activity and no test inherits a running service.
         */
        Libbox.engine = null
        RuntimeBridge.pendingSelection = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The callback only records the reply. If none comes within ten seconds, reply!! throws and
     * fails the test.
     */
    private fun call(method: String, arguments: Map<String, Any?> = emptyMap()): Reply {
        var reply: Reply? = null
        activity.onMethodCall(method, arguments, object : ResultCallback {
            override fun success(result: Any?) { reply = Reply(true, result) }
            override fun error(code: String, message: String?, details: Any?) { reply = Reply(false, code, message) }
        })
        idle { reply != null }
        return reply!!
    }

    /**
     * Each pass runs queued main-thread work and sleeps 10 ms, letting the IO coroutine progress,
     * until the condition holds or ten seconds pass.
     */
    private fun idle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * With a null name the content goes to the selected profile. With reload set, a running engine
     * takes the new content, as the start test shows.
     */
    private fun init(content: String = config, reload: Boolean = false) =
        call("initConfig", mapOf("name" to null, "configContent" to content, "reload" to reload))

    /**
     * Looks up the selected profile's file. The !! fails the test if no profile is selected.
     */
    private fun selectedFile() = File(runBlocking { ProfileManager.get(Settings.selectedProfile) }!!.typed.path!!)

    @Test
    fun initConfigCreatesOverwritesAndRecoversTheSelectedProfile() {
        // The first init creates profile file configs/1.json and selects it.
        assertEquals(Reply(true, null), init())
        val created = Settings.selectedProfile
        assertEquals(File(activity.filesDir, "configs/1.json"), selectedFile())
        assertEquals(config, selectedFile().readText())

        // A second init with no name overwrites the same profile's file instead of adding a
        // profile.
        assertEquals(Reply(true, null), init("{}"))
        assertEquals(created, Settings.selectedProfile)
        assertEquals("{}", selectedFile().readText())

        // The selection now points at an id with no profile, so the next init creates and selects
        // a new one, numbered 2.
        Settings.selectedProfile = created + 100
        assertEquals(Reply(true, null), init())
        assertNotEquals(created + 100, Settings.selectedProfile)
        assertEquals(File(activity.filesDir, "configs/2.json"), selectedFile())
    }

    @Test
    fun startRunsTheSelectedConfigAndStopEndsIt() {
        init()
        assertEquals(Reply(true, null), call("start"))
        assertTrue(Settings.startedByUser)
        assertEquals("vpn", Settings.serviceMode)
        // The engine runs the saved config, whose first outbound is the proxy selector.
        assertEquals("proxy", Libbox.engine!!.config.getJSONArray("outbounds").getJSONObject(0).getString("tag"))

        init("""{"outbounds":[]}""", reload = true)
        // An empty outbounds list shows that reload swapped the running engine's config.
        assertEquals(0, Libbox.engine!!.config.getJSONArray("outbounds").length())

        assertEquals(Reply(true, null), call("stop"))
        assertNull(Libbox.engine)
        assertFalse(Settings.startedByUser)
    }

    @Test
    fun startFailsOnAConfigThatIsNotJson() {
        // The profile stores text that is not JSON. Only start parses it, and it fails with
        // START_FAILED and no engine.
        init("not json")
        val reply = call("start")
        assertEquals("START_FAILED", reply.value)
        assertNull(Libbox.engine)
    }

    @Test
    fun clearDeletesEveryProfileAndTheSelection() {
        init()
        val file = selectedFile()
        // Set by hand so the test can see clearing reset it with no service running.
        Settings.startedByUser = true
        assertEquals(Reply(true, null), call("clearAllProfilesAndFiles"))
        // -1 stands for no selected profile.
        assertEquals(-1L, Settings.selectedProfile)
        assertFalse(Settings.startedByUser)
        assertFalse(file.exists())
        assertTrue(runBlocking { ProfileManager.list() }.isEmpty())
    }

    @Test
    fun selectOutboundIsCachedWhileStoppedAndReplayedByStart() {
        init()
        val select = mapOf("selector" to "proxy", "outbound" to "block")
        // While stopped, the selection succeeds but is only cached.
        assertEquals(Reply(true, null), call("selectOutbound", select))
        assertEquals("block", RuntimeBridge.pendingSelection!!.outbound)

        // Start replays the cached choice into the engine and clears it.
        call("start")
        assertNull(RuntimeBridge.pendingSelection)
        assertEquals("block", Libbox.engine!!.selected["proxy"])

        // Once running, a selection goes straight to the engine.
        assertEquals(Reply(true, null), call("selectOutbound", mapOf("selector" to "proxy", "outbound" to "direct")))
        assertEquals("direct", Libbox.engine!!.selected["proxy"])
    }

    @Test
    fun selectOutboundFailsWhenTheEngineDoesNotRun() {
        // startedByUser claims a running service while no engine exists, so the selection is tried
        // at once and fails with the engine's own message.
        Settings.startedByUser = true
        val reply = call("selectOutbound", mapOf("selector" to "proxy", "outbound" to "block"))
        assertEquals(Reply(false, "SELECT_OUTBOUND_FAILED", "service not running"), reply)
    }

    @Test
    fun setClashModeAppliesTheModeOnlyWhileRunning() {
        // Before start there is no engine, so creating the command client throws, and its message
        // becomes the error reply.
        assertEquals(Reply(false, "SET_CLASH_MODE_FAILED", "service not running"), call("setClashMode", mapOf("mode" to "Global")))
        init()
        call("start")
        assertEquals(Reply(true, null), call("setClashMode", mapOf("mode" to "Global")))
        // The mode replaces the Rule default taken from the config.
        assertEquals("Global", Libbox.engine!!.clashMode)
    }

    @Test
    fun rebuildServiceModeRepliesWhetherTheModeChanged() {
        init()
        // The first rebuild after init reports a change and the second reports none. A config that
        // is not JSON makes the rebuild fail.
        assertEquals(Reply(true, true), call("rebuildServiceMode"))
        assertEquals(Reply(true, false), call("rebuildServiceMode"))
        init("not json")
        assertEquals("REBUILD_SERVICE_MODE_FAILED", call("rebuildServiceMode").value)
    }

    @Test
    fun statusStreamSendsTheFormattedTotals() {
        init()
        call("start")
        // 1536 bytes divided by 1024 is 1.5, formatted with two places as 1.50 KB. Downlink stays
        // 0 and prints as 0 B.
        Libbox.engine!!.uplink = 1536
        var received: Any? = null
        activity.statusStreamHandler.onListen(object : EventSink {
            override fun success(event: Any) { received = event }
        })
        idle { received != null }
        // Cancelling stops the stream so it does not keep sending after the test.
        activity.statusStreamHandler.onCancel()
        assertEquals(mapOf("uplink" to "1.50 KB", "downlink" to "0 B"), received)
    }

    @Test
    fun aPreferenceChangeIsRecordedAndTold() {
        val state = Preferences()
        val wrapper = a_2()
        // Built with 1 and a Preferences store, the handler stores the value under its name and
        // passes it to the a_2 wrapper, returning Unit.
        assertEquals(Unit, ClashModeHandler(1, state, wrapper).invoke("mode", "Global"))
        assertEquals("Global", state.values["mode"])
        assertEquals("Global", wrapper.changedValue)
    }
}

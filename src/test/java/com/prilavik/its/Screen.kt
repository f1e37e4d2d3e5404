/*
 * Lets Robolectric tests read and drive Compose screens through semantics alone. Every read first
 * settles the main looper, so that state changes and frames are applied. It then walks the
 * activity's views for Compose roots and reads their merged semantics nodes. Taps and typing
 * invoke those nodes' semantics actions and settle again. Because Compose's main-thread dispatcher
 * outlives each test, settle first repoints it at the current test's Choreographer, and close lets
 * a finished activity's last frame run.
 */
package com.prilavik.its

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.view.Choreographer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** What a Compose screen shows, read through its semantics tree, and taps on it. */
object Screen {
    /**
     * Collects every Compose root under the decor view, since a window can hold more than one.
     * Merged nodes make a button's child text count as the button's own.
     */
    private fun nodes(activity: Activity): List<SemanticsNode> {
        settle()
        val roots = mutableListOf<ViewRootForTest>()
        fun walk(v: View) {
            if (v is ViewRootForTest) roots += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
    }

    /**
     * Joins shown text with content descriptions, so an icon labelled only by its description can
     * be found too.
     */
    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    /**
     * Runs the main looper's due work, a bounded number of tasks, so a running animation can't
     * keep it busy forever.
     */
    fun settle() {
        revive()
        // State written outside composition reaches the recomposer only through apply notifications.
        Snapshot.sendApplyNotifications()
        val looper = shadowOf(Looper.getMainLooper())
        repeat(500) {
            // Returns as soon as nothing is due; after 500 tasks it returns with work still queued
            // instead of failing.
            if (looper.isIdle) return
            looper.runOneTask()
        }
    }

    /**
     * Compose's main-thread dispatcher lives as long as the sandbox, but Robolectric gives each
     * test a new Choreographer and drops the callbacks the dispatcher had posted, which would
     * leave it waiting for them forever: point it at this test's Choreographer and let it post
     * again.
     */
    private fun revive() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val choreographer = Choreographer.getInstance()
        // Already on this test's Choreographer, as on every settle after the first in a test, so
        // nothing to change.
        if (dispatcher.choreographer === choreographer) return
        // Writes a private field by reflection; a field by that name missing from the class throws
        // NoSuchFieldException.
        fun set(target: Any, name: String, value: Any) =
            target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, value)
        set(dispatcher, "choreographer", choreographer)
        set(dispatcher.frameClock, "choreographer", choreographer)
        set(dispatcher, "scheduledTrampolineDispatch", false)
        set(dispatcher, "scheduledFrameDispatch", false)
    }

    /**
     * Ends an activity of a test and lets its last frame run: Compose's main-thread dispatcher
     * outlives the test, and a frame it asked for and never got would stall the next test's.
     */
    fun close(activity: ActivityController<*>) {
        activity.pause().stop().destroy()
        settle()
    }

    /** The gate's Wi-Fi is up, with internet. */
    fun wifiUp() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Attached to the active network, so code asking about the active network sees Wi-Fi with
        // validated internet.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }

    /** Every text and content description on screen. */
    fun texts(activity: Activity): List<String> = nodes(activity).flatMap { it.texts() }

    /** Types [text] into the [index]th editable field on screen. */
    fun type(activity: Activity, index: Int, text: String) {
        // Fields are counted in the order the semantics tree lists nodes that accept SetText; an
        // index past the last throws IndexOutOfBoundsException.
        val fields = nodes(activity).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /** Lets background work and the main looper run until [done] holds, for at most 10 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Fails with IllegalStateException after 10 s. Because done is checked before the
            // deadline, a condition that already holds returns at once.
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            // The pause gives other threads time to work before the looper is settled again.
            Thread.sleep(20)
            settle()
        }
    }

    /** Taps the clickable element that shows [label]. */
    fun tap(activity: Activity, label: String) {
        // Matches by substring, so a label of PRINT also matches REPRINT. The first clickable
        // match in tree order wins.
        val node = nodes(activity).firstOrNull { n -> n.texts().any { it.contains(label) } && n.config.getOrNull(SemanticsActions.OnClick) != null }
            ?: error("Nothing clickable shows \"$label\" in ${texts(activity)}")
        // A disabled element takes no tap.
        if (node.config.getOrNull(SemanticsProperties.Disabled) == null) node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }
}

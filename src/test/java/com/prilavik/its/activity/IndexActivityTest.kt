/*
 * Checks IndexActivity's routing with the main looper paused. With setup marked complete, it shows
 * both platforms, and a tap leads through PlatformLoadingActivity to LoginActivity. On first boot
 * it starts SetupActivity. launch() only writes the completion flag when asked, so
 * firstBootOpensSetup relies on that flag being unset when a test starts.
 */
package com.prilavik.its.activity

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.Screen
import com.prilavik.its.setup.SetupState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.prilavik.its.KioskTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLooper

@RunWith(KioskTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class IndexActivityTest {

    private fun launch(setupDone: Boolean): IndexActivity {
        if (setupDone) SetupState.markComplete(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(IndexActivity::class.java).setup().get()
    }

    @Test
    fun launcherShowsBothPlatforms() {
        val texts = Screen.texts(launch(setupDone = true))
        assertTrue(texts.toString(), texts.any { it.contains("Pit") } && texts.any { it.contains("Hoss") })
    }

    @Test
    fun pickingAPlatformLeadsToSignIn() {
        val index = launch(setupDone = true)
        // Tapping "Ticket" chooses Platform.TICKETHOSS, which is recorded in
        // MyApplication.platform before the loading screen is started.
        Screen.tap(index, "Ticket")
        assertEquals(Platform.TICKETHOSS, MyApplication.platform)
        val loading = shadowOf(index).nextStartedActivity
        assertEquals(PlatformLoadingActivity::class.java.name, loading.component!!.className)
        val controller = Robolectric.buildActivity(PlatformLoadingActivity::class.java, loading).setup()
        // With the looper paused, the loading screen's posted work only runs when the clock is
        // advanced. Two seconds is enough for it to start LoginActivity.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        val login: Intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
    }

    @Test
    fun firstBootOpensSetup() {
        val index = launch(setupDone = false)
        assertEquals(SetupActivity::class.java.name, shadowOf(index).nextStartedActivity.component!!.className)
    }
}

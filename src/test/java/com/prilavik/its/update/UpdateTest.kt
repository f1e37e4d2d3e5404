package com.prilavik.its.update

import android.content.Intent
import com.prilavik.its.KioskTestRunner
import com.prilavik.its.Screen
import com.prilavik.its.activity.UpdatingActivity
import com.prilavik.standin.KioskStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(KioskTestRunner::class)
class UpdateTest {
    private val standIn = KioskStandIn.start()
    private val dir = File(RuntimeEnvironment.getApplication().filesDir, "updates")

    @After
    fun back() = standIn.setUpdate(26)

    /**
     * The installed build is fixed at 26, and each call builds a fresh flow over the updates
     * folder in the app's files dir.
     */
    private fun check(): UpdateState = UpdateFlow(HttpUpdatePort(dir, RootInstaller::install) {}, 26).run(false)

    @Test
    fun newerBuildIsDownloadedAndVerified() {
        standIn.setUpdate(27)
        val ready = check() as UpdateState.Ready
        assertEquals(27, ready.target.versionCode)
        assertArrayEquals(standIn.apk, File(ready.path).readBytes())
    }

    @Test
    fun wrongHashFailsAndKeepsNoFile() {
        standIn.setUpdate(28)
        // setUpdate computes the real hash, so this override must come after it. The manifest then
        // names a hash the APK bytes don't have.
        standIn.manifestSha256 = "0".repeat(64)
        assertEquals("download", (check() as UpdateState.Failed).where)
        assertTrue(dir.listFiles().orEmpty().none { it.name.contains("28") })
    }

    @Test
    fun sameBuildIsUpToDateAndTheScreenCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UpdatingActivity::class.java).putExtra("mode", "check")
        val controller = Robolectric.buildActivity(UpdatingActivity::class.java, intent).setup()
        val activity = controller.get()
        Screen.waitFor("the up-to-date screen") { Screen.texts(activity).any { it.contains("Up to date") } }
        // Advancing the main looper by ANNOUNCE_MS runs the delayed close without waiting in real
        // time.
        ShadowLooper.idleMainLooper(UpdatingActivity.ANNOUNCE_MS, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
        Screen.close(controller)
    }
}

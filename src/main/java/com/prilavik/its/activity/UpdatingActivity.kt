package com.prilavik.its.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import com.prilavik.its.crash.Report
import com.prilavik.its.ui.settings.UpdatePhase
import com.prilavik.its.ui.settings.UpdatingScreen
import com.prilavik.its.ui.theme.KioskTheme
import com.prilavik.its.ui.theme.ThemeController
import com.prilavik.its.update.KioskUpdate
import com.prilavik.its.update.UpdateState
import com.prilavik.its.view.KioskDialogHelper
import kotlinx.coroutines.delay

/**
 * The on-screen face of an update, opened either to run a check or to install a known build.
 *
 * Every step is announced as it happens: checking, the update found and its download progress,
 * the install, or the reason it ended. When a check finds nothing, a download is ready or the run
 * fails, the ending is shown for a moment and this closes itself.
 *
 * It cannot be dismissed while it runs: keys and the back button are swallowed, and the window is
 * held fullscreen with the screen kept on.
 */
class UpdatingActivity : ComponentActivity() {

    private val phase = mutableStateOf<UpdatePhase>(UpdatePhase.Checking)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KioskDialogHelper.applyFullscreen(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ThemeController.load(this)

        // Any mode other than install, including none, runs a check.
        val announceInstall = intent.getStringExtra(EXTRA_MODE) == MODE_INSTALL
        // A missing extra reads as 0, and anything not above zero becomes null, so the install is
        // announced without a build number.
        val known = intent.getIntExtra(EXTRA_BUILD, 0).takeIf { it > 0 }
        // The target is already known when the sender asked to install now, so the very first
        // frame names it rather than flashing through "checking".
        if (announceInstall) phase.value = UpdatePhase.Installing(known)

        setContent {
            KioskTheme {
                UpdatingScreen(phase = phase.value)

                // Keyed on Unit so the check or install starts once, not again each time a phase
                // change recomposes the screen.
                LaunchedEffect(Unit) {
                    if (announceInstall) {
                        // Let the announcement show before the install starts.
                        delay(ANNOUNCE_MS)
                        KioskUpdate.installNow(this@UpdatingActivity, ::onState)
                    } else KioskUpdate.checkNow(this@UpdatingActivity, ::onState)
                }
            }
        }
    }

    /**
     * State callbacks may arrive off the main thread, so every phase change and close is moved
     * onto the UI thread before it touches Compose state.
     */
    private fun onState(state: UpdateState) = runOnUiThread {
        when (state) {
            is UpdateState.Checking -> phase.value = UpdatePhase.Checking

            is UpdateState.Downloading ->
                phase.value = UpdatePhase.Found(
                    build = state.target.versionCode,
                    progress = state.progress.takeIf { it > 0f },
                )

            is UpdateState.Ready -> {
                phase.value = UpdatePhase.Found(state.target.versionCode)
                closeAfter(ANNOUNCE_MS)
            }

            is UpdateState.Installing ->
                phase.value = UpdatePhase.Installing(state.target.versionCode)

            is UpdateState.UpToDate -> {
                phase.value = UpdatePhase.NoUpdate
                closeAfter(ANNOUNCE_MS)
            }

            is UpdateState.Failed -> {
                Report.warn("update.announce", "On-screen update check ended: ${state.detail}")
                phase.value = UpdatePhase.Failed(state.detail)
                closeAfter(ANNOUNCE_MS)
            }
        }
    }

    private fun closeAfter(ms: Long) {
        // A close can be scheduled more than once, so only the first finish is made.
        window.decorView.postDelayed({ if (!isFinishing) finish() }, ms)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs however this closes, including the timed close after an ending.
        KioskUpdate.announceOver()
    }

    /**
     * Nothing is allowed to leave a check in the middle of it: back and every key are swallowed.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = Unit
    /**
     * Returning true consumes every key this window receives before any view sees it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean = true

    companion object {
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_BUILD = "build"
        private const val MODE_CHECK = "check"
        private const val MODE_INSTALL = "install"

        /**
         * How long an announcement or an ending stays on screen before the next step.
         */
        const val ANNOUNCE_MS = 3000L
        /**
         * Always equal to ANNOUNCE_MS, so changing one changes both.
         */
        const val LINGER_MS = ANNOUNCE_MS

        /**
         * Bring up a check.
         */
        fun openCheck(context: Context) =
            context.startActivity(intent(context, MODE_CHECK, build = 0))

        /**
         * Bring up the install of the given build.
         */
        fun openInstall(context: Context, build: Int) =
            context.startActivity(intent(context, MODE_INSTALL, build))

        /**
         * NEW_TASK lets a non-activity context start this, and SINGLE_TOP keeps a repeat open from
         * stacking a second copy on top.
         */
        private fun intent(context: Context, mode: String, build: Int): Intent =
            Intent(context, UpdatingActivity::class.java)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_BUILD, build)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP,
                )
    }
}

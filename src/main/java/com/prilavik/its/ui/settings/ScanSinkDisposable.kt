package com.prilavik.its.ui.settings

import androidx.compose.runtime.DisposableEffectResult

private class ScanSinkDisposable(
    private val actions: SettingsActions,
) : DisposableEffectResult {
    /**
     * Passing null clears the scan sink when this effect leaves composition.
     */
    override fun dispose() {
        actions.scanSink(null)
    }
}

package com.prilavik.its.ui.setup

import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Wraps the trimmed name and callbacks so each call runs setupNameStepContinueWith.
 */
private class SetupNameStepContinueWith(
    private val trimmed: String,
    private val host: SetupHost,
    private val keyboard: SoftwareKeyboardController?,
    private val onNext: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        setupNameStepContinueWith(trimmed, host, keyboard, onNext)
    }
}

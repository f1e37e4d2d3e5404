package com.prilavik.its.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Holds the name fixed at construction, so saving a later edit needs a new instance.
 */
private class KioskNameSaveAction(
    private val trimmed: String,
    private val keyboard: SoftwareKeyboardController?,
    private val onRename: (String) -> Unit,
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        kioskNameCardSave(trimmed, keyboard, onRename, editing)
    }
}

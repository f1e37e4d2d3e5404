package com.prilavik.its.ui.rolls

/**
 * Bound reference, so every call forwards to promptCount on this receiver.
 */
private fun RollPickerActions.promptCountAction(): () -> Unit =
    this::promptCount

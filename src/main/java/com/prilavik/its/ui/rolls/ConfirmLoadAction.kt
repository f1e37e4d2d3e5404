package com.prilavik.its.ui.rolls

/**
 * Bound reference, so every call forwards to confirmLoad on this controller.
 */
private fun RollPickerController.confirmLoadAction(): () -> Unit =
    this::confirmLoad

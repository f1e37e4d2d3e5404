package com.prilavik.its.ui.rolls

/**
 * Bound reference, so every call forwards to cancelRecount on this controller.
 */
private fun RollPickerController.cancelRecountAction(): () -> Unit =
    this::cancelRecount

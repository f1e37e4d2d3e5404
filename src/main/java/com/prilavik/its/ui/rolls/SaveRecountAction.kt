package com.prilavik.its.ui.rolls

/**
 * Bound reference, so every call forwards to saveRecount on this controller.
 */
private fun RollPickerController.saveRecountAction(): () -> Unit =
    this::saveRecount

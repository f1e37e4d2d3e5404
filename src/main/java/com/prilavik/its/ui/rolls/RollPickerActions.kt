package com.prilavik.its.ui.rolls

/** Actions the band-inventory composables reach back to the model through. */
interface RollPickerActions {
    fun close()
    fun proceed()
    /** Prompt for the band count. */
    fun promptCount()
    /** Prompt to correct one recount field. */
    fun promptRecount(field: RollPickerController.RecountField)
}

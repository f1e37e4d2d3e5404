package com.prilavik.its.auth

import androidx.annotation.DrawableRes
import com.prilavik.its.R

/** A dialable country with its calling code and flag drawable. */
enum class Country(val label: String, val dial: String, val callingCode: String, @DrawableRes val flag: Int) {
    US("United States", "+1", "1", R.drawable.kiosk_flag_us),
    /**
     * Shares the +1 prefix with US; only label and flag differ.
     */
    CA("Canada", "+1", "1", R.drawable.kiosk_flag_ca),
}

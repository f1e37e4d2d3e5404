package com.prilavik.its.scan

import android.graphics.Bitmap

/**
 * The member card shown for a verified holder: name, ticket type, and an optional headshot.
 * [headshot] is null when there is no image to show.
 */
data class MemberCard(
    val name: String?,
    val ticketType: String?,
    val headshot: Bitmap?
)

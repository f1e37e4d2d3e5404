package com.prilavik.its.scan

/**
 * The named images a band layout can place. The key identifies the art, not
 * the file, so the band's layout never learns a file name.
 */
enum class BandImage { TRACK_LOGO, WARNING, APP_LOGO, QR, MINOR,
    /**
     * composeTest places these keys, and compose uses none of them.
     */
    TEST_KIOSK, TEST_AT_TRACK, TEST_TICKETHOSS, TEST_PITPAY }

package com.prilavik.its;

/** The ticketing platform the kiosk serves; picked on the start screen. */
public enum Platform {
    PITPAY,
    TICKETHOSS;

    /** Makes this the platform the app runs under. */
    public void apply() {
        MyApplication.platform = this;
    }
}

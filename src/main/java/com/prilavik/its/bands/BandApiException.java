package com.prilavik.its.bands;

/** Domain error from API (GraphQL error or empty data). */
public class BandApiException extends Exception {
    /**
     * Carries only a message; no cause is chained.
     */
    public BandApiException(String message) { super(message); }
}

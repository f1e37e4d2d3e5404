package com.prilavik.its.alerts;

import com.prilavik.its.bands.BandApiException;
import com.prilavik.its.bands.BandInventoryApi;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Thin I/O wrapper around {@link AlertContacts} for the kiosk low-stock
 * recipients card: fetch the current subscribers, list the staff
 * roster, and flip one operator's subscription. Everything builds or
 * parses through {@link AlertContacts}; this class only moves text over
 * the shared {@link BandInventoryApi.Transport}.
 */
public final class AlertContactsApi {
    private final BandInventoryApi.Transport transport;

    public AlertContactsApi(BandInventoryApi.Transport transport) {
        this.transport = transport;
    }

    /** API facade backed by the shared band-inventory transport. */
    public static AlertContactsApi production() {
        return new AlertContactsApi(BandInventoryApi.transport());
    }

    public List<AlertContacts.Contact> fetch(int eventId)
            throws IOException, BandApiException {
        try {
            // Malformed JSON is reported as BandApiException, so callers handle one domain error
            // type. Transport IOExceptions pass through unchanged.
            return AlertContacts.parseFetch(transport.post(AlertContacts.fetchQuery(eventId)));
        } catch (JSONException e) {
            throw new BandApiException("Unreadable response: " + e.getMessage());
        }
    }

    /** The roster the recipient toggles render from. */
    public List<AlertContacts.Staff> staff(int eventId)
            throws IOException, BandApiException {
        try {
            // Same error mapping as fetch; rows with subscribed set are the ones candidates()
            // skips.
            return AlertContacts.parseStaff(transport.post(AlertContacts.staffQuery(eventId)));
        } catch (JSONException e) {
            throw new BandApiException("Unreadable response: " + e.getMessage());
        }
    }

    /** Flip one operator's switch; returns the subscriber set after. */
    public List<AlertContacts.Contact> setRecipient(
            int eventId, int userId, boolean subscribed)
            throws IOException, BandApiException {
        try {
            // The result is the whole subscriber set after the change, in the same shape as fetch.
            return AlertContacts.parseSetRecipient(
                    transport.post(AlertContacts.setRecipientMutation(eventId, userId, subscribed)));
        } catch (JSONException e) {
            throw new BandApiException("Unreadable response: " + e.getMessage());
        }
    }
}

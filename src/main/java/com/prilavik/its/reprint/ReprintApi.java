package com.prilavik.its.reprint;

import com.prilavik.its.CheckInKiosk;
import com.prilavik.its.bands.BandApiException;
import com.prilavik.its.bands.BandInventoryApi;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * The reprint network calls, with an injected transport so tests can drive
 * them with canned JSON. Production reuses
 * {@link com.prilavik.its.bands.BandInventoryApi}'s POST transport.
 */
public final class ReprintApi {
    /** The injected GraphQL transport. */
    private final BandInventoryApi.Transport transport;

    public ReprintApi(BandInventoryApi.Transport transport) {
        this.transport = transport;
    }

    public static ReprintApi production() {
        // Production shares BandInventoryApi's transport, so it uses the same endpoint and
        // headers.
        return new ReprintApi(BandInventoryApi.transport());
    }

    /** {@code searchKioskCheckIns} -- the kiosk's passes matching the query. */
    public List<CheckIn> search(int eventId, String kiosk, String query)
            throws IOException, BandApiException {
        // A malformed JSON body is rethrown as BandApiException, so callers handle only that and
        // IOException. Only the message carries over; the cause is not chained.
        try {
            return ReprintGraphql.parseSearch(transport.post(
                    ReprintGraphql.searchQuery(eventId, kiosk, query)));
        } catch (JSONException e) {
            throw new BandApiException("Unreadable response: " + e.getMessage());
        }
    }

    /** {@code reprintKioskBand} -- returns the band to print. */
    public CheckInKiosk reprint(int eventId, String kiosk, int passId, String reason)
            throws IOException, BandApiException {
        // The same error mapping applies as in search(). A GraphQL error envelope comes back as
        // BandApiException from parseReprint.
        try {
            return ReprintGraphql.parseReprint(transport.post(
                    ReprintGraphql.reprintMutation(eventId, kiosk, passId, reason)));
        } catch (JSONException e) {
            throw new BandApiException("Unreadable response: " + e.getMessage());
        }
    }
}

package com.prilavik.its.bands;

import com.prilavik.its.JwtGenerator;
import com.prilavik.its.MyApplication;
import com.prilavik.its.net.KioskHttp;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * GraphQL client for band inventory and print configuration. All calls are
 * blocking — run off the UI thread. Failures surface as {@link IOException} (network)
 * or {@link BandApiException} (unreadable or rejected response).
 */
public final class BandInventoryApi {

    /** Posts a GraphQL request body and returns the response body; replaceable in tests. */
    public interface Transport {
        /**
         * Returns the raw response body. Network and HTTP failures surface as IOException.
         */
        String post(String query) throws IOException;
    }

    /**
     * Lets a call body throw JSONException so parse() can turn it into BandApiException in one
     * place.
     */
    private interface Call<T> { T run() throws IOException, BandApiException, JSONException; }

    private final Transport transport;

    public BandInventoryApi(Transport transport) { this.transport = transport; }

    /** A client over the production OkHttp transport. */
    public static BandInventoryApi production() { return new BandInventoryApi(transport()); }

    /** A new OkHttp transport. */
    public static Transport transport() { return new OkHttpTransport(); }

    public BandInventory fetchInventory(int accountId, String kiosk)
            throws IOException, BandApiException {
        // Each API call is one blocking round trip: build the query, post it, then parse the
        // reply.
        return parse(() -> BandGraphql.parseInventory(transport.post(BandGraphql.inventoryQuery(accountId, kiosk))));
    }

    public BandInventory.PrinterLoad loadRoll(int accountId, int rollId, String printer, String kiosk)
            throws IOException, BandApiException {
        return parse(() -> BandGraphql.parseLoadRoll(transport.post(BandGraphql.loadRollMutation(accountId, rollId, printer, kiosk))));
    }

    public boolean unloadRoll(int accountId, String printer, String kiosk)
            throws IOException, BandApiException {
        return parse(() -> BandGraphql.parseUnloadRoll(transport.post(BandGraphql.unloadRollMutation(accountId, printer, kiosk))));
    }

    public BandInventory.Roll recordPrinted(int accountId, int rollId, String printer, String kiosk, int printedSinceLastReport)
            throws IOException, BandApiException {
        // printedSinceLastReport is a delta, not a running total. PrintReporter passes its pending
        // count here and treats an IOException as offline, keeping that count.
        return parse(() -> BandGraphql.parseRecordPrinted(transport.post(BandGraphql.recordPrintedMutation(accountId, rollId, printer, kiosk, printedSinceLastReport))));
    }

    public BandInventory.Roll setRemaining(int accountId, int rollId, int remaining)
            throws IOException, BandApiException {
        return parse(() -> BandGraphql.parseSetRemaining(transport.post(BandGraphql.setRemainingMutation(accountId, rollId, remaining))));
    }

    public BandInventory.ColorStock setShelfStock(int accountId, String colorCode,
                                                  int fullRolls, int looseBands)
            throws IOException, BandApiException {
        return parse(() -> BandGraphql.parseSetShelfStock(transport.post(BandGraphql.setShelfStockMutation(accountId, colorCode, fullRolls, looseBands))));
    }

    /** The printing config for this station — ticket types, routing, logos, selected logo. */
    public PrintConfig fetchPrintConfig(int accountId, String kiosk)
            throws IOException, BandApiException {
        return parse(() -> BandGraphql.parsePrintConfig(transport.post(BandGraphql.printConfigQuery(accountId, kiosk))));
    }

    /** Save ticket routing for all given routes in one call. */
    public int saveTicketRouting(int accountId, String kiosk, List<Object[]> routes)
            throws IOException, BandApiException {
        return parse(() -> BandGraphql.parseSetRouting(transport.post(BandGraphql.setRoutingMutation(accountId, kiosk, routes))));
    }

    /** Select (or clear) the printed band's logo. */
    public boolean setBandLogo(int accountId, Integer logoId)
            throws IOException, BandApiException {
        return parse(() -> BandGraphql.parseSetLogo(transport.post(BandGraphql.setLogoMutation(accountId, logoId))));
    }

    /**
     * Callers see only IOException and BandApiException. JSON parse errors become
     * BandApiException, while IOException and BandApiException from the call pass through
     * unchanged.
     */
    private static <T> T parse(Call<T> call) throws IOException, BandApiException {
        try { return call.run(); }
        catch (JSONException e) { throw new BandApiException("Unreadable response: " + e.getMessage()); }
    }

    /** Production {@link Transport}: posts on the shared {@link KioskHttp} client with
     *  the app's bearer token. */
    static final class OkHttpTransport implements Transport {
        @Override public String post(String query) throws IOException {
            // The bearer token is read from MyApplication.jwt_key on every post, so a replaced
            // token takes effect on the next call.
            Request request = new Request.Builder()
                    .url(JwtGenerator.URL)
                    .header("Authorization", "Bearer " + MyApplication.jwt_key)
                    .header("Content-Type", "application/json")
                    .post(RequestBody.create(query, JwtGenerator.JSON))
                    .build();
            // try-with-resources closes the response so OkHttp can release its connection even
            // when the status check throws.
            try (Response response = KioskHttp.client().newCall(request).execute()) {
                // A non-2xx status is an IOException, not a BandApiException. PrintReporter
                // therefore treats an HTTP error as offline and retries the batch rather than
                // dropping it.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                // A missing body is returned as an empty string, not null.
                return response.body() != null ? response.body().string() : "";
            }
        }
    }
}

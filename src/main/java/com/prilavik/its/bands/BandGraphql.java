/*
 * Builds GraphQL request bodies for the kiosk band-inventory, print-routing, logo and kiosk-naming
 * screens, and turns the JSON replies into BandInventory and PrintConfig values. Each builder
 * splices numbers straight into the document, quotes strings through str, and wraps the result
 * with body into a {"query": ...} JSON object. On the reply side, every parser first checks the
 * top-level "errors" array and raises the first message as a BandApiException before it reads
 * "data". Inventory parsing runs parseInventory into parseColor into parseRoll, and the
 * single-object mutation parsers reuse parseColor and parseRoll, so the field names asked for here
 * must match the keys those parsers read.
 */
package com.prilavik.its.bands;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pure helpers for the kiosk band-inventory dashboard: request-body
 * builders, the inventory-color field selection, and response parsers.
 * No Android types, org.json only.
 */
public final class BandGraphql {

    private BandGraphql() {}

    /**
     * Any JSONException from put is rethrown unchecked, so the public builders need no throws
     * clause.
     */
    static String body(String query) {
        try {
            return new JSONObject().put("query", query).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Escape a Java string as a GraphQL string literal (double quotes). */
    static String str(String s) {
        // JSONObject.quote adds the surrounding double quotes and escapes quotes, backslashes and
        // control characters, which GraphQL string literals accept. A null becomes an empty quoted
        // literal rather than the word null.
        return JSONObject.quote(s == null ? "" : s);
    }

    /** Per-color fields selected for inventory reads and writes. */
    static final String COLOR_FIELDS =
            "code name hex has_outline on_light family total_bands"
            + " full_rolls loose_bands"
            + " rolls { id band_color_code roll_size remaining"
            + " loaded_printer loaded_kiosk loaded_event_id }"
            + " last_use { event_id event_name date printer bands is_live }";

    /**
     * Keep this list in step with the rolls selection inside COLOR_FIELDS. parseRoll reads id,
     * band_color_code and remaining as required keys, so dropping any of them makes every roll
     * parse throw.
     */
    private static final String ROLL_FIELDS =
            "id band_color_code roll_size remaining"
            + " loaded_printer loaded_kiosk loaded_event_id";

    /** Full dashboard snapshot in one read: stock + what's on each printer. */
    public static String inventoryQuery(int eventId, String kiosk) {
        // The color fields are written inline here but select the same set as COLOR_FIELDS. The
        // printers block returns each loaded roll plus its color code, which parseInventory uses
        // to fill the printer map.
        return body("{ getKioskBandInventory(input: { event_id: " + eventId
                + ", kiosk: " + str(kiosk) + " }) {"
                + " account_id event_id roll_size colors { code name hex has_outline on_light family"
                + " total_bands full_rolls loose_bands   rolls { " + ROLL_FIELDS + " }"
                + "   last_use { event_id event_name date printer bands is_live } }"
                + " printers { printer roll { " + ROLL_FIELDS + " }"
                + " color { code } } } }");
    }

    /** Load a roll into a printer. */
    public static String loadRollMutation(
            int eventId, int rollId, String printer, String kiosk) {
        // The printer value is spliced without quotes, so it reaches the server as a bare token,
        // while kiosk goes through str and arrives as a string literal.
        return body("mutation { loadKioskBandRoll(input: { event_id: "
                + eventId + ", roll_id: " + rollId
                + ", printer: " + printer
                + ", kiosk: " + str(kiosk)
                + " }) { printer roll { " + ROLL_FIELDS + " } } }");
    }

    /** Empty a printer's slot. */
    public static String unloadRollMutation(
            int eventId, String printer, String kiosk) {
        // There is no selection set, so the mutation yields a scalar that parseUnloadRoll reads
        // through dataBoolean.
        return body("mutation { unloadKioskBandRoll(input: { event_id: "
                + eventId + ", printer: " + printer
                + ", kiosk: " + str(kiosk) + " }) }");
    }

    /** Record bands printed from the roll on the printer. */
    public static String recordPrintedMutation(
            int eventId, int rollId, String printer, String kiosk, int count) {
        return body("mutation { recordKioskBandsPrinted(input: { event_id: "
                + eventId + ", roll_id: " + rollId
                + ", printer: " + printer
                + ", kiosk: " + str(kiosk)
                + ", count: " + count + " }) { " + ROLL_FIELDS + " } }");
    }

    /** Correct a roll's remaining count. */
    public static String setRemainingMutation(
            int eventId, int rollId, int remaining) {
        return body("mutation { setKioskBandRollRemaining(input: { event_id: "
                + eventId + ", roll_id: " + rollId
                + ", remaining: " + remaining
                + " }) { " + ROLL_FIELDS + " } }");
    }

    /** Set shelf stock: full rolls + loose bands of a color. */
    public static String setShelfStockMutation(int eventId, String colorCode,
                                               int fullRolls, int looseBands) {
        return body("mutation { setKioskBandShelfStock(input: { event_id: "
                + eventId + ", band_color_code: " + str(colorCode)
                + ", full_rolls: " + fullRolls
                + ", loose_bands: " + looseBands
                + " }) { " + COLOR_FIELDS + " } }");
    }

    /** Per-event printer routing and the selectable band logos. */
    public static String printConfigQuery(int eventId, String kiosk) {
        return body("{ getKioskEventPrintConfig(input: { event_id: "
                + eventId + ", kiosk: " + str(kiosk) + " }) {"
                + " event_id routing_enabled selected_logo_id"
                + " ticket_types { id name type price description printer"
                + " printable printed_elsewhere }"
                + " logos { id kind label image_url is_default } } }");
    }

    /** Assign ticket types to printers; each entry is {ticket id, printer}. */
    public static String setRoutingMutation(
            int eventId, String kiosk, List<Object[]> entries) {
        // Each entry's two elements are appended through their toString forms, unquoted. For
        // example, one entry {12, "A"} gives [{ ticket_id: 12, printer: A }], and an empty list
        // gives [].
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < entries.size(); i++) {
            Object[] e = entries.get(i);
            if (i > 0) list.append(", ");
            list.append("{ ticket_id: ").append(e[0])
                    .append(", printer: ").append(e[1]).append(" }");
        }
        list.append("]");
        return body("mutation { setKioskTicketRouting(input: { event_id: "
                + eventId + ", kiosk: " + str(kiosk)
                + ", entries: " + list
                + " }) { ticket_id printer } }");
    }

    /** Choose the band logo for this event. */
    public static String setLogoMutation(int eventId, Integer logoId) {
        // A null logoId sends the GraphQL literal null, as in logo_id: null. Any other value is
        // sent as its integer.
        return body("mutation { setKioskBandLogo(input: { event_id: "
                + eventId + ", logo_id: "
                + (logoId == null ? "null" : logoId) + " }) }");
    }

    /** Extract data.{field}, or throw on GraphQL errors. */
    static JSONObject dataField(String body, String field)
            throws JSONException, BandApiException {
        // Errors take precedence even when data is also present, and only the first error's
        // message is surfaced; "Request failed" is used when that error has no message.
        JSONObject resp = new JSONObject(body);
        JSONArray errors = resp.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            throw new BandApiException(errors.getJSONObject(0)
                    .optString("message", "Request failed"));
        }
        JSONObject data = resp.optJSONObject("data");
        // A missing data object and a null or absent field both become "Empty response for
        // <field>". If the field is present but is not an object, getJSONObject throws a
        // JSONException instead.
        if (data == null || data.isNull(field)) {
            throw new BandApiException("Empty response for " + field);
        }
        return data.getJSONObject(field);
    }

    /** Boolean mutation echo: data.{field} true, or throw on GraphQL errors. */
    static boolean dataBoolean(String body, String field)
            throws JSONException, BandApiException {
        JSONObject resp = new JSONObject(body);
        JSONArray errors = resp.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            throw new BandApiException(errors.getJSONObject(0)
                    .optString("message", "Request failed"));
        }
        // Unlike dataField, a missing data object, a missing field or a non-boolean value all
        // yield false rather than an exception.
        JSONObject data = resp.optJSONObject("data");
        return data != null && data.optBoolean(field, false);
    }

    /** Parse the getKioskEventPrintConfig payload. */
    public static PrintConfig parsePrintConfig(String body)
            throws JSONException, BandApiException {
        JSONObject c = dataField(body, "getKioskEventPrintConfig");
        List<PrintConfig.TicketType> types = new ArrayList<>();
        // ticket_types and logos are required. getJSONArray throws a JSONException when either is
        // absent or null.
        JSONArray ta = c.getJSONArray("ticket_types");
        for (int i = 0; i < ta.length(); i++) {
            JSONObject t = ta.getJSONObject(i);
            types.add(new PrintConfig.TicketType(t.getInt("id"),
                    t.optString("name", ""),
                    opt(t, "type"), opt(t, "price"), opt(t, "description"),
                    t.isNull("printer") ? null : t.optString("printer"),
                    t.optBoolean("printed_elsewhere", false)));
        }
        List<PrintConfig.Logo> logos = new ArrayList<>();
        JSONArray la = c.getJSONArray("logos");
        for (int i = 0; i < la.length(); i++) {
            JSONObject l = la.getJSONObject(i);
            logos.add(new PrintConfig.Logo(l.getInt("id"),
                    l.optString("kind", "TRACK"),
                    opt(l, "label"), opt(l, "image_url"),
                    l.optBoolean("is_default", false)));
        }
        return new PrintConfig(c.getInt("event_id"),
                c.optBoolean("routing_enabled", false), types, logos,
                c.isNull("selected_logo_id") ? null : c.getInt("selected_logo_id"));
    }

    /** setKioskTicketRouting returns the persisted rows: the write count. */
    public static int parseSetRouting(String body)
            throws JSONException, BandApiException {
        // This repeats dataField's error and null checks by hand because the payload here is an
        // array, not an object. The result is the number of rows returned, so three persisted
        // routing entries give 3.
        JSONObject resp = new JSONObject(body);
        JSONArray errors = resp.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            throw new BandApiException(errors.getJSONObject(0)
                    .optString("message", "Request failed"));
        }
        JSONObject data = resp.optJSONObject("data");
        if (data == null || data.isNull("setKioskTicketRouting")) {
            throw new BandApiException("Empty response for setKioskTicketRouting");
        }
        return data.getJSONArray("setKioskTicketRouting").length();
    }

    public static boolean parseSetLogo(String body)
            throws JSONException, BandApiException {
        return dataBoolean(body, "setKioskBandLogo");
    }

    /** Rename a kiosk. */
    public static String setKioskNameMutation(String kiosk, String name) {
        return body("mutation { setKioskName(input: { kiosk: " + str(kiosk)
                + ", name: " + str(name) + " }) { serial name } }");
    }

    /** Read one kiosk's serial and name. */
    public static String kioskQuery(String kiosk) {
        return body("{ getKiosk(input: { kiosk: " + str(kiosk)
                + " }) { serial name } }");
    }

    /** Parse setKioskName: the stored name. */
    public static String parseSetKioskName(String body)
            throws JSONException, BandApiException {
        // getString throws a JSONException if the echoed object has no name.
        return dataField(body, "setKioskName").getString("name");
    }

    /** Parse getKiosk: the stored name, or null when unnamed. */
    public static String parseGetKiosk(String body)
            throws JSONException, BandApiException {
        JSONObject resp = new JSONObject(body);
        JSONArray errors = resp.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            throw new BandApiException(errors.getJSONObject(0)
                    .optString("message", "Request failed"));
        }
        JSONObject data = resp.optJSONObject("data");
        // A null getKiosk and an empty name both return null, so callers cannot tell an unknown
        // kiosk from an unnamed one.
        if (data == null || data.isNull("getKiosk")) return null;
        String n = data.getJSONObject("getKiosk").optString("name", "");
        return n.isEmpty() ? null : n;
    }

    // ---- read parsers -------------------------------------------------------

    public static BandInventory parseInventory(String body)
            throws JSONException, BandApiException {
        JSONObject inv = dataField(body, "getKioskBandInventory");
        List<BandInventory.ColorStock> colors = new ArrayList<>();
        JSONArray ca = inv.getJSONArray("colors");
        for (int i = 0; i < ca.length(); i++)
            colors.add(parseColor(ca.getJSONObject(i)));
        Map<String, BandInventory.PrinterLoad> printers = new LinkedHashMap<>();
        // colors is required but printers is optional; when it is absent the result has an empty
        // printer map.
        JSONArray pa = inv.optJSONArray("printers");
        if (pa != null) {
            for (int i = 0; i < pa.length(); i++) {
                JSONObject p = pa.getJSONObject(i);
                // A printer entry whose roll is null or missing makes getJSONObject throw, which
                // fails the whole inventory parse.
                BandInventory.Roll roll = parseRoll(p.getJSONObject("roll"));
                JSONObject color = p.optJSONObject("color");
                // The color code falls back to the roll's band_color_code when the color object or
                // its code is absent.
                String code = color != null ? color.optString("code", roll.colorCode)
                        : roll.colorCode;
                // LinkedHashMap keeps server order. A repeated printer name replaces the earlier
                // load but keeps that earlier position.
                printers.put(p.getString("printer"),
                        new BandInventory.PrinterLoad(p.getString("printer"), roll, code));
            }
        }
        // roll_size falls back to 500 when the reply omits it.
        return new BandInventory(inv.getInt("account_id"), inv.getInt("event_id"),
                inv.optInt("roll_size", 500), colors, printers);
    }

    public static BandInventory.PrinterLoad parseLoadRoll(String body)
            throws JSONException, BandApiException {
        JSONObject l = dataField(body, "loadKioskBandRoll");
        BandInventory.Roll roll = parseRoll(l.getJSONObject("roll"));
        // loadKioskBandRoll selects no color block, so the roll's own color code fills that slot.
        return new BandInventory.PrinterLoad(l.getString("printer"), roll, roll.colorCode);
    }

    public static boolean parseUnloadRoll(String body)
            throws JSONException, BandApiException {
        return dataBoolean(body, "unloadKioskBandRoll");
    }

    public static BandInventory.Roll parseRecordPrinted(String body)
            throws JSONException, BandApiException {
        return parseRoll(dataField(body, "recordKioskBandsPrinted"));
    }

    public static BandInventory.Roll parseSetRemaining(String body)
            throws JSONException, BandApiException {
        return parseRoll(dataField(body, "setKioskBandRollRemaining"));
    }

    public static BandInventory.ColorStock parseSetShelfStock(String body)
            throws JSONException, BandApiException {
        return parseColor(dataField(body, "setKioskBandShelfStock"));
    }

    /**
     * This parser is shared by the inventory colors list and the setKioskBandShelfStock echo, so
     * both must carry the COLOR_FIELDS keys.
     */
    static BandInventory.ColorStock parseColor(JSONObject o) throws JSONException {
        List<BandInventory.Roll> rolls = new ArrayList<>();
        JSONArray ra = o.optJSONArray("rolls");
        if (ra != null) {
            for (int i = 0; i < ra.length(); i++)
                rolls.add(parseRoll(ra.getJSONObject(i)));
        }
        BandInventory.LastUse lastUse = null;
        // last_use is optional and stays null when absent. When present, its event_id is required.
        JSONObject lu = o.optJSONObject("last_use");
        if (lu != null) {
            lastUse = new BandInventory.LastUse(lu.getInt("event_id"),
                    opt(lu, "event_name"), opt(lu, "date"), opt(lu, "printer"),
                    lu.optInt("bands", 0), lu.optBoolean("is_live", false));
        }
        // code, name and hex are required, and hex is converted through parseHex rather than kept
        // as text. The count fields default to 0.
        return new BandInventory.ColorStock(o.getString("code"), o.getString("name"),
                parseHex(o.getString("hex")), o.optBoolean("has_outline", false),
                o.optBoolean("on_light", false), o.optString("family", ""),
                o.optInt("total_bands", 0), o.optInt("full_rolls", 0),
                o.optInt("loose_bands", 0), rolls, lastUse);
    }

    static BandInventory.Roll parseRoll(JSONObject r) throws JSONException {
        // roll_size defaults to 500, and a null loaded_event_id stays null rather than becoming 0.
        return new BandInventory.Roll(r.getInt("id"),
                r.getString("band_color_code"), r.optInt("roll_size", 500),
                r.getInt("remaining"), opt(r, "loaded_printer"),
                opt(r, "loaded_kiosk"),
                r.isNull("loaded_event_id") ? null : r.getInt("loaded_event_id"));
    }

    private static String opt(JSONObject o, String k) {
        // isNull is true for both a missing key and a JSON null, so both return null. A non-string
        // value comes back as its text form.
        return o.isNull(k) ? null : o.optString(k, null);
    }

    /** Strict #RRGGBB -> opaque ARGB int; malformed hex -> mid-gray. */
    static int parseHex(String hex) {
        if (hex == null) return 0xFF888888;
        String h = hex.trim();
        // A leading # is optional, so "1A2B3C" and "#1A2B3C" parse the same way.
        if (h.startsWith("#")) h = h.substring(1);
        // Any length other than six, such as "#ABC", falls back to mid-gray.
        if (h.length() != 6) return 0xFF888888;
        try {
            // Six hex digits fit in 24 bits, so ORing in 0xFF000000 forces full alpha. For
            // example, "#1A2B3C" gives 0xFF1A2B3C.
            return 0xFF000000 | Integer.parseInt(h, 16);
        } catch (NumberFormatException e) {
            // Non-hex characters such as "GG0000" land here and also give mid-gray.
            return 0xFF888888;
        }
    }
}

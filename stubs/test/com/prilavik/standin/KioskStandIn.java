package com.prilavik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphqlErrorBuilder;
import graphql.execution.DataFetcherResult;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the kiosk's backend (no such server can be had here): one loopback HTTP server
 * with the GraphQL endpoint the app calls, run by graphql-java over state in memory seeded from
 * stubs/test/kiosk-data.json; sign-in codes go to its log in place of an SMS. The same server
 * serves the other outside hosts the app names: the update manifest and APK, the connection
 * test's ping and download, a Sentry envelope sink, and the placeholder images its data names.
 * {@link #start()} runs one per JVM and points the app's settings ({@code kiosk.server},
 * {@code kiosk.jwt_secret}) at it.
 */
public final class KioskStandIn {

    private static KioskStandIn running;

    public final String base;
    private final String secret;
    private final GraphQL graphQL;
    private final Random random = new SecureRandom();

    // State, seeded from the data file.
    private final Map<String, Object> account;
    private final List<Map<String, Object>> staff, events, ticketTypes, passes, colors, rolls, logos;
    private final Map<String, Object> update;
    private final Map<String, String> codes = new HashMap<>();          // secret_key token -> phone:code
    private final Map<String, Map<String, Object>> sessions = new HashMap<>(); // jwt -> staff
    private final Map<Integer, List<Map<String, Object>>> routing = new HashMap<>();
    private final Map<Integer, Integer> bandLogo = new HashMap<>();
    private final Map<Integer, List<Integer>> recipients = new HashMap<>();
    private final Map<String, String> kioskNames = new HashMap<>();
    /** Every alert the kiosks sent, and every band count they reported, in order. */
    public final List<Map<String, Object>> alerts = new ArrayList<>();
    public final List<Map<String, Object>> printReports = new ArrayList<>();
    /** Sentry envelopes received, as text. */
    public final List<String> envelopes = new ArrayList<>();
    /** The APK the update manifest names; a test may give the manifest another hash. */
    public byte[] apk;
    public String manifestSha256;

    /** The server of this JVM, started on a free loopback port on first use. */
    public static synchronized KioskStandIn start() throws Exception {
        if (running == null) {
            running = new KioskStandIn(new File("stubs/test/kiosk-data.json"));
            System.setProperty("kiosk.server", running.base);
            System.setProperty("kiosk.jwt_secret", running.secret);
        }
        return running;
    }

    private KioskStandIn(File data) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        account = map(seed.getJSONObject("account"));
        staff = list(seed.getJSONArray("staff"));
        events = list(seed.getJSONArray("events"));
        ticketTypes = list(seed.getJSONArray("ticket_types"));
        passes = list(seed.getJSONArray("passes"));
        colors = list(seed.getJSONArray("colors"));
        rolls = list(seed.getJSONArray("rolls"));
        logos = list(seed.getJSONArray("logos"));
        update = map(seed.getJSONObject("update"));
        byte[] key = new byte[24];
        random.nextBytes(key);
        secret = Base64.getEncoder().encodeToString(key);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        setUpdate(((Number) update.get("versionCode")).intValue());
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
                new SchemaParser().parse(new String(Files.readAllBytes(new File(data.getParentFile(), "kiosk.graphqls").toPath()), StandardCharsets.UTF_8)),
                wiring())).build();
        server.createContext("/graphql", this::graphql);
        server.createContext("/builds/", this::builds);
        server.createContext("/generate_204", ex -> send(ex, 204, null, null));
        server.createContext("/__down", ex -> {
            String q = ex.getRequestURI().getQuery();
            int bytes = Integer.parseInt(q.substring(q.indexOf("bytes=") + 6).split("&")[0]);
            send(ex, 200, "application/octet-stream", new byte[bytes]);
        });
        // Every request under /api/ is stored and answered with an empty JSON object, whatever
        // project or key it names. Sentry itself checks the DSN key and refuses envelopes with an
        // unknown one.
        server.createContext("/api/", ex -> {
            java.io.InputStream body = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) body = new java.util.zip.GZIPInputStream(body);
            String envelope = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) { envelopes.add(envelope); }
            send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", ex -> send(ex, 200, "image/png", image(ex.getRequestURI().getPath())));
        server.start();
        System.out.println("[stand-in] serving on " + base);
    }

    // ---------------------------------------------------------------- HTTP

    private void graphql(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> context = new HashMap<>();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) context.put("jwt", auth.substring(7));
        String secretKey = ex.getRequestHeaders().getFirst("secret_key");
        if (secretKey != null) context.put("secret_key", secretKey);
        Map<String, Object> result;
        try {
            ExecutionResult r;
            synchronized (this) {
                r = graphQL.execute(ExecutionInput.newExecutionInput()
                        .query(new JSONObject(body).getString("query")).graphQLContext(context).build());
            }
            result = r.toSpecification();
        } catch (Exception e) {
            result = Map.of("errors", List.of(Map.of("message", "Bad request: " + e.getMessage())));
        }
        send(ex, 200, "application/json", new JSONObject(result).toString().getBytes(StandardCharsets.UTF_8));
    }

    private void builds(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int version;
        synchronized (this) { version = ((Number) update.get("versionCode")).intValue(); }
        if (path.endsWith("/manifest.json")) {
            JSONObject m = new JSONObject();
            synchronized (this) {
                try { m.put("versionCode", version).put("versionName", update.get("versionName"))
                        .put("apkUrl", base + "/builds/update-" + version + ".apk")
                        .put("sha256", manifestSha256).put("sizeBytes", apk.length); }
                catch (org.json.JSONException e) { throw new IOException(e); }
            }
            send(ex, 200, "application/json", m.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/update-" + version + ".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else {
            send(ex, 404, null, null);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }

    /** A plain placeholder image: one solid colour per name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 96, BufferedImage.TYPE_INT_ARGB);
        int rgb = 0xFF000000 | (path.hashCode() & 0x7F7F7F);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Offers build [version] in the manifest, with a freshly made APK and its real hash. */
    public synchronized void setUpdate(int version) throws Exception {
        update.put("versionCode", version);
        update.put("versionName", "3.0." + version);
        apk = ("stand-in APK for build " + version).getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) hex.append(String.format("%02x", b));
        manifestSha256 = hex.toString();
    }

    // ---------------------------------------------------------------- GraphQL

    private RuntimeWiring wiring() {
        return RuntimeWiring.newRuntimeWiring()
                .type("Query", t -> t
                        .dataFetcher("me", authed(env -> me(env)))
                        .dataFetcher("getKioskEvents", authed(env -> eventList()))
                        .dataFetcher("getEvent", authed(env -> Map.of("track", Map.of("timezone", event(in(env).get("id")).get("timezone")))))
                        .dataFetcher("getKioskBandInventory", authed(env -> inventory(num(in(env), "event_id"), (String) in(env).get("kiosk"))))
                        .dataFetcher("getKioskEventPrintConfig", authed(env -> printConfig(num(in(env), "event_id"))))
                        .dataFetcher("getKiosk", authed(env -> kiosk((String) in(env).get("kiosk"))))
                        .dataFetcher("getKioskLowStockRecipients", authed(env -> recipientList(((Number) env.getArgument("event_id")).intValue())))
                        .dataFetcher("getKioskStaff", authed(env -> staffList(((Number) env.getArgument("event_id")).intValue())))
                        .dataFetcher("searchKioskCheckIns", authed(env -> search(in(env)))))
                .type("Mutation", t -> t
                        .dataFetcher("requestCodeKiosk", env -> requestCode(env, false))
                        .dataFetcher("requestEmailCodeKiosk", env -> requestCode(env, true))
                        .dataFetcher("verifyCodeKiosk", this::verify)
                        .dataFetcher("checkInKiosk", authed(this::checkIn))
                        .dataFetcher("loadKioskBandRoll", authed(env -> loadRoll(in(env))))
                        .dataFetcher("unloadKioskBandRoll", authed(env -> unload(num(in(env), "event_id"), (String) in(env).get("printer"), (String) in(env).get("kiosk"))))
                        .dataFetcher("recordKioskBandsPrinted", authed(env -> recordPrinted(in(env))))
                        .dataFetcher("setKioskBandRollRemaining", authed(env -> setRemaining(in(env))))
                        .dataFetcher("setKioskBandShelfStock", authed(env -> setShelf(in(env))))
                        .dataFetcher("setKioskTicketRouting", authed(env -> setRouting(in(env))))
                        .dataFetcher("setKioskBandLogo", authed(env -> { bandLogo.put(num(in(env), "event_id"), (Integer) in(env).get("logo_id")); return true; }))
                        .dataFetcher("setKioskName", authed(env -> { kioskNames.put((String) in(env).get("kiosk"), (String) in(env).get("name")); return kiosk((String) in(env).get("kiosk")); }))
                        .dataFetcher("kioskTicketsLow", authed(env -> alert("tickets_low", in(env))))
                        .dataFetcher("kioskOutOfBands", authed(env -> alert("out_of_bands", in(env))))
                        .dataFetcher("setKioskLowStockRecipient", authed(env -> setRecipient(in(env))))
                        .dataFetcher("reprintKioskBand", authed(this::reprint)))
                .build();
    }

    private interface Fetch { Object get(DataFetchingEnvironment env) throws Exception; }

    /** Every call but sign-in needs the Bearer token a verified sign-in gave. */
    private DataFetcher<Object> authed(Fetch f) {
        return env -> {
            String jwt = env.getGraphQlContext().get("jwt");
            if (jwt == null || !sessions.containsKey(jwt)) return fail(env, "Not signed in", "UNAUTHENTICATED");
            return f.get(env);
        };
    }

    private static DataFetcherResult<Object> fail(DataFetchingEnvironment env, String message, String code) {
        return DataFetcherResult.newResult().error(GraphqlErrorBuilder.newError(env).message(message)
                .extensions(Map.of("code", code)).build()).build();
    }

    private static Map<String, Object> in(DataFetchingEnvironment env) { return env.getArgument("input"); }

    private static int num(Map<String, Object> m, String key) { return ((Number) m.get(key)).intValue(); }

    // ---- sign-in

    private Object requestCode(DataFetchingEnvironment env, boolean email) {
        Map<String, Object> in = in(env);
        String token = env.getGraphQlContext().get("secret_key");
        JSONObject claims = verifyToken(token);
        if (claims == null || !in.get("phone").equals(claims.optString("phone"))) return fail(env, "This kiosk isn't allowed to sign in", "FORBIDDEN");
        Map<String, Object> member = staff.stream().filter(s -> in.get("phone").equals(s.get("phone"))).findFirst().orElse(null);
        if (member == null) return fail(env, "No staff account uses this number", "NOT_FOUND");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(token, in.get("phone") + ":" + code);
        System.out.println("[stand-in] sign-in code for " + in.get("phone") + ": " + code);
        if (!email) return true;
        String address = (String) member.get("email");
        String masked = address.charAt(0) + "***" + address.substring(address.indexOf('@'));
        return Map.of("success", true, "masked_email", masked);
    }

    private Object verify(DataFetchingEnvironment env) {
        Map<String, Object> in = in(env);
        String pending = codes.get((String) in.get("token"));
        if (pending == null || !pending.endsWith(":" + in.get("code"))) return fail(env, "That code isn't right. Check it and try again.", "BAD_CODE");
        codes.remove((String) in.get("token"));
        String phone = pending.substring(0, pending.indexOf(':'));
        Map<String, Object> member = staff.stream().filter(s -> phone.equals(s.get("phone"))).findFirst().get();
        String jwt = "standin." + Long.toHexString(random.nextLong());
        sessions.put(jwt, member);
        return Map.of("id", member.get("user_id"), "jwt", jwt, "first_name", member.get("first_name"), "last_name", member.get("last_name"));
    }

    /** The claims of an HS256 token signed with this server's secret, or null. */
    private JSONObject verifyToken(String token) {
        try {
            String[] parts = token.split("\\.");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(parts[2])) return null;
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private Object me(DataFetchingEnvironment env) {
        Map<String, Object> member = sessions.get((String) env.getGraphQlContext().get("jwt"));
        return Map.of("id", member.get("user_id"), "first_name", member.get("first_name"), "last_name", member.get("last_name"), "accounts", List.of(account));
    }

    // ---- events and check-in

    private Map<String, Object> event(Object id) {
        return events.stream().filter(e -> e.get("id").equals(((Number) id).intValue())).findFirst().orElse(null);
    }

    private String url(Object path) { return path == null ? null : base + path; }

    private List<Map<String, Object>> eventList() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : events) {
            Map<String, Object> row = new HashMap<>(e);
            for (String k : new String[] {"track_logo", "warning_logo", "app_logo", "armband_logo"}) row.put(k, url(e.get(k)));
            out.add(row);
        }
        return out;
    }

    private Object checkIn(DataFetchingEnvironment env) {
        Map<String, Object> in = in(env);
        Map<String, Object> pass = passes.stream().filter(p -> p.get("barcode").equals(in.get("code"))).findFirst().orElse(null);
        if (pass == null) return fail(env, "We couldn't find this pass", "INVALID_PASS");
        int eventId = num(in, "event_id");
        if (num(pass, "event_id") != eventId) return fail(env, "This pass is for another event", "WRONG_EVENT");
        if (!((List<?>) pass.get("days")).contains(in.get("scan_day"))) return fail(env, "This pass isn't valid today", "WRONG_DAY");
        if (pass.get("checked_in_at") != null) return fail(env, "This pass was already scanned", "ALREADY_SCANNED");
        List<Map<String, Object>> routes = routing.get(eventId);
        String printer = null;
        if (routes != null && !routes.isEmpty()) {
            for (Map<String, Object> r : routes) if (num(r, "ticket_id") == num(pass, "ticket_type_id")) printer = (String) r.get("printer");
            if (printer == null) return fail(env, "This ticket type isn't printed at this kiosk", "WRONG_TICKET_TYPE");
        }
        pass.put("checked_in_at", now());
        pass.put("checked_in_kiosk_name", kioskNames.getOrDefault((String) in.get("kiosk"), (String) in.get("kiosk")));
        pass.put("reprints", 0);
        pass.put("printer", printer);
        return passFields(pass);
    }

    private Map<String, Object> passFields(Map<String, Object> pass) {
        Map<String, Object> e = event(pass.get("event_id"));
        Map<String, Object> type = ticketTypes.stream().filter(t -> t.get("id").equals(pass.get("ticket_type_id"))).findFirst().get();
        boolean minor = Boolean.TRUE.equals(pass.get("is_minor"));
        Map<String, Object> out = new HashMap<>();
        out.put("track_logo", url(e.get("track_logo")));
        out.put("warning_logo", url(e.get("warning_logo")));
        out.put("app_logo", url(e.get("app_logo")));
        out.put("month_day", e.get("day"));
        out.put("date", e.get("date"));
        out.put("name", pass.get("name"));
        out.put("ticket_name", type.get("name"));
        out.put("ticket_type", type.get("name"));
        out.put("purchaser", pass.get("purchaser"));
        out.put("purchase_date", pass.get("purchase_date"));
        out.put("is_minor", minor);
        out.put("minor_age", pass.get("minor_age"));
        out.put("parent_phone", minor ? pass.get("cellphone") : null);
        out.put("is_multi_day", ((List<?>) pass.get("days")).size() > 1);
        out.put("headshot_url", base + "/images/headshot-" + pass.get("id") + ".png");
        out.put("reserved_seat", false);
        out.put("reserved_seat_section", false);
        out.put("ticket_id", pass.get("id"));
        out.put("printer", pass.get("printer"));
        out.put("barcode", pass.get("barcode"));
        out.put("print", true);
        return out;
    }

    private List<Map<String, Object>> search(Map<String, Object> in) {
        String q = ((String) in.get("search")).trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : passes) {
            if (num(p, "event_id") != num(in, "event_id") || p.get("checked_in_at") == null) continue;
            String hay = (p.get("name") + " " + p.get("barcode") + " " + p.get("email") + " " + p.get("cellphone")).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && !hay.contains(q)) continue;
            Map<String, Object> row = new HashMap<>(p);
            row.put("ticket_name", ticketTypes.stream().filter(t -> t.get("id").equals(p.get("ticket_type_id"))).findFirst().get().get("name"));
            out.add(row);
        }
        return out;
    }

    private Object reprint(DataFetchingEnvironment env) {
        Map<String, Object> in = in(env);
        Map<String, Object> pass = passes.stream().filter(p -> p.get("id").equals(num(in, "pass_id")) && p.get("checked_in_at") != null).findFirst().orElse(null);
        if (pass == null) return fail(env, "No checked-in pass with this id", "NOT_FOUND");
        pass.put("reprints", num(pass, "reprints") + 1);
        pass.put("last_reprint_at", now());
        pass.put("last_reprint_reason", in.get("reason"));
        return passFields(pass);
    }

    private static String now() { return java.time.OffsetDateTime.now().toString(); }

    // ---- bands

    private Map<String, Object> color(String code) {
        return colors.stream().filter(c -> c.get("code").equals(code)).findFirst().orElse(null);
    }

    private Map<String, Object> roll(int id) {
        return rolls.stream().filter(r -> num(r, "id") == id).findFirst().orElse(null);
    }

    private Map<String, Object> colorFields(Map<String, Object> c) {
        Map<String, Object> out = new HashMap<>(c);
        List<Map<String, Object>> own = new ArrayList<>();
        int total = 0, full = 0, loose = 0;
        for (Map<String, Object> r : rolls) {
            if (!r.get("band_color_code").equals(c.get("code"))) continue;
            own.add(r);
            int left = num(r, "remaining");
            total += left;
            if (left >= num(r, "roll_size")) full++; else loose += left;
        }
        out.put("rolls", own);
        out.put("total_bands", total);
        out.put("full_rolls", full);
        out.put("loose_bands", loose);
        out.put("last_use", null);
        return out;
    }

    private Map<String, Object> inventory(int eventId, String kiosk) {
        List<Map<String, Object>> printers = new ArrayList<>();
        for (Map<String, Object> r : rolls) {
            if (r.get("loaded_printer") != null && String.valueOf(kiosk).equals(r.get("loaded_kiosk")))
                printers.add(Map.of("printer", r.get("loaded_printer"), "roll", r, "color", Map.of("code", r.get("band_color_code"))));
        }
        List<Map<String, Object>> cs = new ArrayList<>();
        for (Map<String, Object> c : colors) cs.add(colorFields(c));
        Map<String, Object> out = new HashMap<>();
        out.put("account_id", account.get("id"));
        out.put("event_id", eventId);
        out.put("roll_size", 500);
        out.put("colors", cs);
        out.put("printers", printers);
        return out;
    }

    private boolean unload(int eventId, String printer, String kiosk) {
        boolean any = false;
        for (Map<String, Object> r : rolls) {
            if (printer.equals(r.get("loaded_printer")) && String.valueOf(kiosk).equals(r.get("loaded_kiosk"))) {
                r.put("loaded_printer", null); r.put("loaded_kiosk", null); r.put("loaded_event_id", null);
                any = true;
            }
        }
        return any;
    }

    private Object loadRoll(Map<String, Object> in) {
        String printer = (String) in.get("printer");
        unload(num(in, "event_id"), printer, (String) in.get("kiosk"));
        Map<String, Object> r = roll(num(in, "roll_id"));
        r.put("loaded_printer", printer);
        r.put("loaded_kiosk", String.valueOf(in.get("kiosk")));
        r.put("loaded_event_id", num(in, "event_id"));
        return Map.of("printer", printer, "roll", r);
    }

    private Object recordPrinted(Map<String, Object> in) {
        Map<String, Object> r = roll(num(in, "roll_id"));
        r.put("remaining", Math.max(0, num(r, "remaining") - num(in, "count")));
        printReports.add(new HashMap<>(in));
        return r;
    }

    private Object setRemaining(Map<String, Object> in) {
        Map<String, Object> r = roll(num(in, "roll_id"));
        r.put("remaining", Math.max(0, Math.min(num(r, "roll_size"), num(in, "remaining"))));
        return r;
    }

    /** The shelf of one colour becomes the counted full rolls plus one roll of the loose bands; loaded rolls stay. */
    private Object setShelf(Map<String, Object> in) {
        String code = (String) in.get("band_color_code");
        rolls.removeIf(r -> code.equals(r.get("band_color_code")) && r.get("loaded_printer") == null);
        int next = rolls.stream().mapToInt(r -> num(r, "id")).max().orElse(0);
        for (int i = 0; i < num(in, "full_rolls"); i++) rolls.add(newRoll(++next, code, 500));
        if (num(in, "loose_bands") > 0) rolls.add(newRoll(++next, code, num(in, "loose_bands")));
        return colorFields(color(code));
    }

    private static Map<String, Object> newRoll(int id, String code, int remaining) {
        Map<String, Object> r = new HashMap<>();
        r.put("id", id); r.put("band_color_code", code); r.put("roll_size", 500); r.put("remaining", remaining);
        r.put("loaded_printer", null); r.put("loaded_kiosk", null); r.put("loaded_event_id", null);
        return r;
    }

    private Map<String, Object> printConfig(int eventId) {
        List<Map<String, Object>> routes = routing.getOrDefault(eventId, List.of());
        List<Map<String, Object>> types = new ArrayList<>();
        for (Map<String, Object> t : ticketTypes) {
            Map<String, Object> row = new HashMap<>(t);
            String printer = null;
            for (Map<String, Object> r : routes) if (num(r, "ticket_id") == num(t, "id")) printer = (String) r.get("printer");
            row.put("printer", printer);
            row.put("printable", printer != null);
            row.put("printed_elsewhere", false);
            types.add(row);
        }
        List<Map<String, Object>> ls = new ArrayList<>();
        for (Map<String, Object> l : logos) { Map<String, Object> row = new HashMap<>(l); row.put("image_url", url(l.get("image_url"))); ls.add(row); }
        Map<String, Object> out = new HashMap<>();
        out.put("event_id", eventId);
        out.put("routing_enabled", !routes.isEmpty());
        out.put("selected_logo_id", bandLogo.containsKey(eventId) ? bandLogo.get(eventId)
                : logos.stream().filter(l -> Boolean.TRUE.equals(l.get("is_default"))).map(l -> l.get("id")).findFirst().orElse(null));
        out.put("ticket_types", types);
        out.put("logos", ls);
        return out;
    }

    private Object setRouting(Map<String, Object> in) {
        @SuppressWarnings("unchecked") List<Map<String, Object>> entries = (List<Map<String, Object>>) in.get("entries");
        routing.put(num(in, "event_id"), new ArrayList<>(entries));
        return entries;
    }

    /** Band routing of an event, ticket type id to printer. */
    public synchronized Map<Integer, String> routing(int eventId) {
        Map<Integer, String> out = new LinkedHashMap<>();
        for (Map<String, Object> r : routing.getOrDefault(eventId, List.of())) out.put(num(r, "ticket_id"), (String) r.get("printer"));
        return out;
    }

    // ---- kiosk, alerts, recipients

    private Object kiosk(String serial) {
        String name = kioskNames.get(serial);
        return name == null ? null : Map.of("serial", serial, "name", name);
    }

    /** The name the server holds for a kiosk serial. */
    public synchronized String kioskName(String serial) { return kioskNames.get(serial); }

    private Object alert(String kind, Map<String, Object> in) {
        Map<String, Object> a = new HashMap<>(in);
        a.put("kind", kind);
        alerts.add(a);
        return true;
    }

    private List<Map<String, Object>> recipientList(int eventId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int userId : recipients.getOrDefault(eventId, List.of())) {
            Map<String, Object> s = staff.stream().filter(m -> num(m, "user_id") == userId).findFirst().get();
            Map<String, Object> row = new HashMap<>();
            row.put("id", userId); row.put("name", s.get("first_name") + " " + s.get("last_name"));
            row.put("phone", s.get("phone")); row.put("calling_code", s.get("calling_code"));
            out.add(row);
        }
        return out;
    }

    private List<Map<String, Object>> staffList(int eventId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : staff) {
            Map<String, Object> row = new HashMap<>();
            row.put("user_id", s.get("user_id")); row.put("name", s.get("first_name") + " " + s.get("last_name"));
            row.put("phone", s.get("phone")); row.put("calling_code", s.get("calling_code"));
            row.put("subscribed", recipients.getOrDefault(eventId, List.of()).contains(num(s, "user_id")));
            row.put("has_phone", s.get("phone") != null);
            out.add(row);
        }
        return out;
    }

    private Object setRecipient(Map<String, Object> in) {
        List<Integer> list = recipients.computeIfAbsent(num(in, "event_id"), k -> new ArrayList<>());
        Integer userId = num(in, "user_id");
        list.remove(userId);
        if (Boolean.TRUE.equals(in.get("subscribed"))) list.add(userId);
        return recipientList(num(in, "event_id"));
    }

    /** The user ids that get an event's low-stock texts. */
    public synchronized List<Integer> recipients(int eventId) { return new ArrayList<>(recipients.getOrDefault(eventId, List.of())); }

    /** Remaining bands of a roll. */
    public synchronized int remaining(int rollId) { return num(roll(rollId), "remaining"); }

    /** The roll a kiosk's printer holds, or null. */
    public synchronized Integer loadedRoll(String kiosk, String printer) {
        for (Map<String, Object> r : rolls) if (printer.equals(r.get("loaded_printer")) && String.valueOf(kiosk).equals(r.get("loaded_kiosk"))) return num(r, "id");
        return null;
    }

    /** Full rolls and loose bands on the shelf (not loaded) of a colour. */
    public synchronized int[] shelf(String code) {
        int full = 0, loose = 0;
        for (Map<String, Object> r : rolls) {
            if (!code.equals(r.get("band_color_code")) || r.get("loaded_printer") != null) continue;
            if (num(r, "remaining") >= num(r, "roll_size")) full++; else loose += num(r, "remaining");
        }
        return new int[] {full, loose};
    }

    /** A session for the staff member with this phone, as a verified sign-in gives; its jwt. */
    public synchronized String signIn(String phone) {
        String jwt = "standin." + Long.toHexString(random.nextLong());
        sessions.put(jwt, staff.stream().filter(s -> phone.equals(s.get("phone"))).findFirst().get());
        return jwt;
    }

    /** A sign-in code the server logged for a phone, as staff would read it from the SMS. */
    public synchronized String codeFor(String phone) {
        for (String v : codes.values()) if (v.startsWith(phone + ":")) return v.substring(phone.length() + 1);
        return null;
    }

    // ---------------------------------------------------------------- seed JSON

    private static Map<String, Object> map(JSONObject o) throws org.json.JSONException {
        Map<String, Object> out = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            out.put(k, value(o.opt(k)));
        }
        return out;
    }

    private static List<Map<String, Object>> list(JSONArray a) throws org.json.JSONException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(map(a.getJSONObject(i)));
        return out;
    }

    private static Object value(Object v) throws org.json.JSONException {
        if (v == JSONObject.NULL) return null;
        if (v instanceof JSONObject) return map((JSONObject) v);
        if (v instanceof JSONArray) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) out.add(value(((JSONArray) v).opt(i)));
            return out;
        }
        return v;
    }
}

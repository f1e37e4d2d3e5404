/*
 * Reads kiosk.* system properties and moves hard-coded URLs onto an override server when one is
 * set.
 */
package com.prilavik.its;

/**
 * Run settings, read from system properties. {@code kiosk.server} (e.g. {@code http://127.0.0.1:8080})
 * points every outside host the app names at one server, keeping each URL's path and query;
 * unset, every URL stays as written.
 */
public final class KioskSettings {

    private KioskSettings() {
    }

    /** The setting {@code kiosk.<name>}, or null. */
    public static String get(String name) {
        return System.getProperty("kiosk." + name);
    }

    /** The URL as written, or on the {@code kiosk.server} host when that is set. */
    public static String url(String url) {
        String server = get("server");
        if (server == null || server.isEmpty()) return url;
        int scheme = url.indexOf("://");
        int path = url.indexOf('/', scheme + 3);
        int at = url.lastIndexOf('@', path < 0 ? url.length() : path);
        String user = at > scheme ? url.substring(scheme + 3, at + 1) : "";
        int serverScheme = server.indexOf("://") + 3;
        // A URL with no path after its host becomes just the server, with any user part kept.
        return server.substring(0, serverScheme) + user + server.substring(serverScheme)
                + (path < 0 ? "" : url.substring(path));
    }
}

package com.minelor.engine.utils.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the cookies of the game's HTTP responses and sends back those that apply to a request's
 * URL; java.net.CookieManager applies the domain, path and expiry rules.
 */
public class MyCookieManager {
    private final CookieManager cookieManager = new CookieManager();

    public void setCookies(HttpURLConnection connection) {
        try {
            List<String> cookies = cookieManager.get(connection.getURL().toURI(),
                    Collections.<String, List<String>>emptyMap()).get("Cookie");
            if (cookies != null && !cookies.isEmpty()) {
                connection.setRequestProperty("Cookie", String.join("; ", cookies));
            }
        } catch (URISyntaxException | IOException e) {
            e.printStackTrace();
        }
    }

    public void storeCookies(HttpURLConnection connection) {
        try {
            cookieManager.put(connection.getURL().toURI(), connection.getHeaderFields());
            // Max-Age makes java.net read a cookie as RFC 2965 and send it as name="value";$Path=...;
            // version 0 keeps the plain name=value that servers read.
            for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
                cookie.setVersion(0);
            }
        } catch (URISyntaxException | IOException e) {
            e.printStackTrace();
        }
    }
}

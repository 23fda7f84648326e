package com.minelor.engine.utils.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Keeps the cookies of the game's HTTP responses and sends back those that apply to a request's
 * URL; java.net.CookieManager applies the domain, path and expiry rules.
 */
public class MyCookieManager {
    private final CookieManager cookieManager = new CookieManager();

    public void setCookies(HttpURLConnection connection) {
        try {
            List<HttpCookie> cookies = cookieManager.getCookieStore().get(connection.getURL().toURI());
            if (!cookies.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (HttpCookie cookie : cookies) {
                    if (sb.length() > 0) {
                        sb.append("; ");
                    }
                    sb.append(cookie.getName()).append('=').append(cookie.getValue());
                }
                connection.setRequestProperty("Cookie", sb.toString());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void storeCookies(HttpURLConnection connection) {
        try {
            cookieManager.put(connection.getURL().toURI(), connection.getHeaderFields());
        } catch (URISyntaxException | IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Cookie store that mirrors an in-memory map into SharedPreferences, so cookies survive a restart.
 * The preferences hold a comma-separated list of keys under "names" and one serialized cookie per
 * key under "cookie_" plus the key. Each synchronized mutation updates the map first, then writes
 * the matching preference changes with commit. The constructor reloads all listed cookies and then
 * drops any that have expired. A cookie is serialized as five URL-encoded fields separated by "|".
 */
package com.milaren.kuaidian.util.Cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 持久化的 Cookie 存储：Cookie 同时保存在内存和 SharedPreferences 中，
 * 应用重启后新建的实例会读回之前保存的 Cookie，登录状态得以保持
 */
public class PersistentCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_NAME_STORE = "names";
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    /**
     * Insertion order is kept, so getCookies and the saved key list come out in a stable order;
     * replacing an existing key keeps its original position.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();
    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        // 读回本地保存的 Cookie
        String storedCookieNames = cookiePrefs.getString(COOKIE_NAME_STORE, null);
        if (storedCookieNames != null) {
            // Keys are URL-encoded, so they contain no raw commas and the comma split cannot cut
            // one apart.
            for (String name : TextUtils.split(storedCookieNames, ",")) {
                String encodedCookie = cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null);
                // A listed key with no stored cookie, or with one that fails to decode, is
                // skipped.
                if (encodedCookie != null) {
                    Cookie cookie = decodeCookie(encodedCookie);
                    if (cookie != null) {
                        cookies.put(name, cookie);
                    }
                }
            }
            // Expired cookies are removed from memory and from the preferences right after
            // loading.
            clearExpired(new Date());
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        String name = cookieKey(cookie);
        // 过期的 Cookie 直接删除，否则新增或覆盖
        if (cookie.isExpired(new Date())) {
            // Adding an already expired cookie is how a server-side deletion removes a stored
            // cookie.
            cookies.remove(name);
        } else {
            cookies.put(name, cookie);
        }
        SharedPreferences.Editor editor = cookiePrefs.edit();
        // The key list is rewritten on every add, even when the key was already present.
        editor.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
        if (cookies.containsKey(name)) {
            editor.putString(COOKIE_NAME_PREFIX + name, encodeCookie(cookie));
        } else {
            // The cookie was expired, so its stored entry is removed along with the key.
            editor.remove(COOKIE_NAME_PREFIX + name);
        }
        // commit writes synchronously while the lock is held.
        editor.commit();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        // Returns a snapshot copy, so callers cannot change the map through it.
        return new ArrayList<Cookie>(cookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean clearedAny = false;
        SharedPreferences.Editor editor = cookiePrefs.edit();
        Iterator<Map.Entry<String, Cookie>> iterator = cookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Cookie> entry = iterator.next();
            if (entry.getValue().isExpired(date)) {
                iterator.remove();
                editor.remove(COOKIE_NAME_PREFIX + entry.getKey());
                clearedAny = true;
            }
        }
        // Preferences are written only when at least one cookie was removed.
        if (clearedAny) {
            editor.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
            editor.commit();
        }
        return clearedAny;
    }

    @Override
    public synchronized void clear() {
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (String name : cookies.keySet()) {
            editor.remove(COOKIE_NAME_PREFIX + name);
        }
        // Removes the key list itself, so a later constructor loads nothing.
        editor.remove(COOKIE_NAME_STORE);
        editor.commit();
        cookies.clear();
    }

    /**
     * 删除一个 Cookie
     */
    public synchronized void deleteCookie(Cookie cookie) {
        // Uses the same key as addCookie, so only a cookie with the same name, domain and path is
        // removed.
        String name = cookieKey(cookie);
        cookies.remove(name);
        cookiePrefs.edit()
                .remove(COOKIE_NAME_PREFIX + name)
                .putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()))
                .commit();
    }

    // 同名同域同路径的 Cookie 视为同一个
    private String cookieKey(Cookie cookie) {
        // The whole string is encoded, so the "@" separators and any commas become escapes. For
        // example, name sid, domain d and path / give "sid%40d%40%2F".
        return encode(cookie.getName() + "@" + cookie.getDomain() + "@" + cookie.getPath());
    }

    // 编码格式：name|value|domain|path|expiry，各字段先做 URL 编码，空值写成空串
    private String encodeCookie(Cookie cookie) {
        Date expiryDate = cookie.getExpiryDate();
        return encode(cookie.getName()) + "|" + encode(cookie.getValue()) + "|"
                + encode(cookie.getDomain()) + "|" + encode(cookie.getPath()) + "|"
                + (expiryDate == null ? "" : String.valueOf(expiryDate.getTime()));
    }

    private Cookie decodeCookie(String encodedCookie) {
        // A limit of -1 keeps trailing empty fields, so a cookie without an expiry still splits
        // into five parts.
        String[] parts = encodedCookie.split("\\|", -1);
        // Any other field count makes the entry undecodable, and the constructor skips it.
        if (parts.length != 5) {
            return null;
        }
        String value = decode(parts[1]);
        // An empty value field decodes to null and is replaced by an empty string.
        BasicClientCookie cookie = new BasicClientCookie(decode(parts[0]), value == null ? "" : value);
        cookie.setDomain(decode(parts[2]));
        cookie.setPath(decode(parts[3]));
        // An empty expiry field leaves the cookie without an expiry date. A non-numeric field
        // makes parseLong throw.
        if (parts[4].length() > 0) {
            cookie.setExpiryDate(new Date(Long.parseLong(parts[4])));
        }
        return cookie;
    }

    private static String encode(String value) {
        if (value == null) {
            // Null is written as an empty field, and decode turns an empty field back into null,
            // so null and "" cannot be told apart after reloading.
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    private static String decode(String value) {
        if (value.length() == 0) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}

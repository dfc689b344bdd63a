/*
 * Writes cookies through one PersistentCookieStore and reads them back through a fresh store on
 * the same application, so each check sees only what reached the preferences. The test covers
 * replacement of a cookie with the same name, domain and path, dropping an expired cookie, keeping
 * an odd value and an expiry date, and saving both delete and clear.
 */
package com.milaren.kuaidian.util.Cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milaren.kuaidian.ScreenTestBase;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** The login survives an app restart because a new store reads the saved cookies back. */
public class PersistentCookieStoreTest extends ScreenTestBase {

    private static BasicClientCookie cookie(String name, String value, Date expiry) {
        BasicClientCookie c = new BasicClientCookie(name, value);
        c.setDomain("127.0.0.1");
        c.setPath("/");
        c.setExpiryDate(expiry);
        return c;
    }

    @Test
    public void aNewStoreOnTheSamePreferencesHasTheCookies() {
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        PersistentCookieStore store = new PersistentCookieStore(RuntimeEnvironment.getApplication());
        store.addCookie(cookie("KDSESSION", "old", null));
        store.addCookie(cookie("KDSESSION", "a|b c=", null));   // same name, domain and path: replaces
        store.addCookie(cookie("remember", "1", tomorrow));
        // The expiry is one second in the past, so this cookie must not come back.
        store.addCookie(cookie("gone", "x", new Date(System.currentTimeMillis() - 1000)));

        List<Cookie> restored = new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies();
        // Two remain, the replaced KDSESSION first and remember second, while old and gone are
        // dropped.
        assertEquals(2, restored.size());
        assertEquals("KDSESSION", restored.get(0).getName());
        // The value holds a bar, a space and an equals sign, which must survive saving unchanged.
        assertEquals("a|b c=", restored.get(0).getValue());
        assertEquals("127.0.0.1", restored.get(0).getDomain());
        assertEquals("/", restored.get(0).getPath());
        assertEquals(tomorrow, restored.get(1).getExpiryDate());

        // deleting one and clearing are saved too
        store.deleteCookie(restored.get(1));
        // Each check uses a new store, so it proves the change was written to preferences, not
        // only kept in memory.
        assertEquals(1, new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies().size());
        store.clear();
        assertTrue(new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies().isEmpty());
    }
}

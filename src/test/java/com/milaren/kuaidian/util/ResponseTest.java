/*
 * Pins how Response reads an answer body. Success is a code of zero, given as a number or a
 * string. A missing code reads as -1. Typed getters fall back to -1, null or false for missing or
 * mistyped keys. A body that is not JSON has no data and no message.
 */
package com.milaren.kuaidian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.http.ResponseInfo;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;

/** The success rule and the defaults every task's answer handling rests on. */
public class ResponseTest extends ScreenTestBase {

    static Response answer(String body) {
        // The null first argument leaves no HTTP response behind the body, so only the body string
        // is parsed.
        return new Response(new ResponseInfo<String>(null, body, false));
    }

    @Test
    public void onlyCodeZeroIsSuccess() {
        assertTrue(answer("{\"code\":0,\"message\":\"成功\",\"data\":{}}").isSuccess());
        // A code given as the string "0" also counts as success.
        assertTrue(answer("{\"code\":\"0\"}").isSuccess());
        Response relogin = answer("{\"code\":10011,\"msg\":\"请重新登录\",\"message\":\"请重新登录\"}");
        assertFalse(relogin.isSuccess());
        assertEquals(10011, relogin.getCode());
        assertEquals("请重新登录", relogin.getMessage());
        // no code at all reads as -1
        assertFalse(answer("{\"data\":[]}").isSuccess());
        assertEquals(-1, answer("{\"data\":[]}").getCode());
    }

    @Test
    public void missingOrMistypedValuesGiveDefaults() {
        Response r = answer("{\"code\":0,\"count\":\"3\",\"price\":12.5,\"name\":\"糖\",\"list\":[1,2],\"flag\":true}");
        // The string "3" parses as the int 3, the number 12.5 reads as the string "12.5", and a
        // non-numeric name gives -1.
        assertEquals(3, r.getInt("count"));
        assertEquals("12.5", r.getString("price"));
        assertEquals(-1, r.getInt("name"));
        // The two-argument getInt returns the given default, here 7, for a key that is absent.
        assertEquals(7, r.getInt("absent", 7));
        assertNull(r.getString("absent"));
        // list is an array, so asking for it as an object gives null while the array getter sees
        // both entries.
        assertNull(r.getJsonObject("list"));
        assertEquals(2, r.getJsonArray("list").length());
        assertTrue(r.getBoolean("flag"));
        // A value that is not a boolean reads as false.
        assertFalse(r.getBoolean("name"));
        // no HTTP answer behind a cached body: no headers
        assertNull(r.getFirstHeader("Set-Cookie"));

        Response html = answer("<html>502 Bad Gateway</html>");
        // An HTML error page is not JSON, so it reads as a failure with no keys and no message.
        assertFalse(html.isSuccess());
        assertFalse(html.hasKey("data"));
        assertNull(html.getMessage());
        assertNull(html.getJsonArray("data"));
    }
}

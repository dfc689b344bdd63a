/*
 * Tests the share log and the session rules that every CommonTask call depends on. Each test sends
 * a request through a task with an Answer, waits on it, and checks either the returned data and
 * error or the server's stored records and accounts. The session tests follow the cookie through
 * three stages: no login, login, a reloaded PersistentCookieStore, then clearCookies. The last
 * test reuses one task object to show that each call sends its own latest arguments.
 */
package com.milaren.kuaidian.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milaren.kuaidian.Answer;
import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.domains.LoginInfo;
import com.milaren.kuaidian.domains.ShopCodeInfo;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.Cookie.PersistentCookieStore;
import com.milaren.kuaidian.util.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The share log and the session rules the tasks rest on. */
public class CommonTaskTest extends ScreenTestBase {

    @Test
    public void shareLogIsRecordedForTheLoggedInShop() {
        login(OWNER, PASSWORD);
        // The nanoTime suffix makes the URL unique, so the search below finds only this test's
        // record even when the server keeps records from earlier calls.
        String url = server.url() + "/shop/10001?t=" + System.nanoTime();
        Answer answer = new Answer();
        new CommonTask().addShareLog(url, "微信好友", answer);
        assertTrue(((Response) answer.await().data).isSuccess());

        Map<String, Object> record = null;
        for (Map<String, Object> r : server.records("share")) {
            // If several records match, the last one wins; if none match, record stays null and
            // the next assertion throws.
            if (url.equals(r.get("share_url"))) record = r;
        }
        assertEquals("微信好友", record.get("share_to"));
        assertEquals(server.account(OWNER).get("id"), record.get("uid"));
    }

    @Test
    public void loginCookieCarriesLaterCallsAlsoAfterRestart() {
        // without a session an authenticated call is refused with 10011
        Answer anonymous = new Answer();
        // No login has happened yet, so the request carries no session cookie.
        new CommonTask().addShareLog("x", "QQ空间", anonymous);
        assertNull(anonymous.await().data);
        assertEquals(10011, anonymous.error.getCode());
        assertEquals("请重新登录", anonymous.error.getString("msg"));

        login(OWNER, PASSWORD);
        assertEquals("我的邀请码：KD10001", shareInfo().getContent());

        // a new store built on the same preferences (as after an app restart) still holds the session
        KuaiDianApplication.persistentCookieStore = new PersistentCookieStore(RuntimeEnvironment.getApplication());
        assertEquals("我的邀请码：KD10001", shareInfo().getContent());

        // logout clears the cookies: the next call needs a login again
        CommonUtils.clearCookies();
        Answer after = new Answer();
        new CommonTask().getShopCodeInfo(after);
        assertEquals(10011, after.await().error.getCode());
    }

    @Test
    public void reusedTaskIsAnsweredFromItsLatestValues() {
        // The same task instance is used for both logins.
        CommonTask task = new CommonTask();
        Answer wrong = new Answer();
        task.loginByPost(OWNER, "wrong-password", wrong);
        assertEquals("用户名或密码错误", wrong.await().error.getMessage());

        Answer right = new Answer();
        // The second login must use the new phone and password, not the failed first ones; a
        // successful login returns the employer role for this account.
        task.loginByPost("13800000001", PASSWORD, right);
        LoginInfo info = (LoginInfo) right.await().data;
        assertEquals("13800000001", info.getUserName());
        assertEquals("employer", info.getRole());
    }

    private static ShopCodeInfo shareInfo() {
        Answer answer = new Answer();
        new CommonTask().getShopCodeInfo(answer);
        return (ShopCodeInfo) answer.await().data;
    }
}

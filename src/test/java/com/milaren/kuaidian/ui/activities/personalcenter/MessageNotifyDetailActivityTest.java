/*
 * Starts the message detail screen with a MessageInfo built from JSON and put in the intent extra
 * "message". A non-empty link shows a JavaScript-enabled WebView that keeps in-page links inside
 * itself. An empty link shows the summary text instead. With no extra at all, the summary is
 * hidden and nothing is loaded.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.domains.MessageInfo;

import org.json.JSONObject;
import org.junit.Test;

public class MessageNotifyDetailActivityTest extends ScreenTestBase {

    @Test
    public void linkedMessageOpensItsPageInside() throws Exception {
        String link = server.url() + "/page/bulletin/2";
        MessageNotifyDetailActivity screen = start(MessageNotifyDetailActivity.class, message(link));

        assertEquals("公告", text(screen, R.id.tv_title_center));
        WebView web = (WebView) screen.findViewById(R.id.wv_content);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_summary).getVisibility());
        // The link from the message is loaded exactly as given.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // 页内链接仍在本页打开
        String next = server.url() + "/page/bulletin/3";
        // True means the screen's WebViewClient took over the navigation, and the last loaded URL
        // shows it loaded the next page in this same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void messageWithoutLinkShowsItsSummaryAndNoMessageShowsNothing() throws Exception {
        // An empty link string counts as no link, so the summary view is shown instead of the web
        // view.
        MessageNotifyDetailActivity screen = start(MessageNotifyDetailActivity.class, message(""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_summary).getVisibility());
        assertEquals("提现申请将在 1 个工作日内处理。", text(screen, R.id.tv_summary));
        assertEquals(View.GONE, screen.findViewById(R.id.wv_content).getVisibility());

        // Without the message extra, the summary stays hidden and the web view never loads a URL.
        MessageNotifyDetailActivity blank = start(MessageNotifyDetailActivity.class);
        assertEquals(View.GONE, blank.findViewById(R.id.tv_summary).getVisibility());
        assertNull(shadowOf((WebView) blank.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    /**
     * Builds the JSON that MessageInfo is constructed from and wraps it in an intent. Only the
     * link varies between the tests, while the summary text is the one the second test expects.
     */
    private static Intent message(String link) throws Exception {
        JSONObject json = new JSONObject().put("id", "2").put("title", "提现到账时间调整")
                .put("summary", "提现申请将在 1 个工作日内处理。").put("thumb", "").put("add_time", "1464739200")
                .put("link", link).put("is_read", "0");
        return intent(MessageNotifyDetailActivity.class).putExtra("message", new MessageInfo(json));
    }
}

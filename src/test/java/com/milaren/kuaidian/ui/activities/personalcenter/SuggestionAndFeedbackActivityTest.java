/*
 * Checks the help and feedback screen's title. Its Weibo and forum rows must each start an
 * ACTION_VIEW intent for a fixed web address, leaving the page to whatever browser handles it.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;

public class SuggestionAndFeedbackActivityTest extends ScreenTestBase {

    @Test
    public void weiboAndForumOpenInTheBrowser() {
        SuggestionAndFeedbackActivity screen = start(SuggestionAndFeedbackActivity.class);
        assertEquals("帮助与反馈", text(screen, R.id.tv_title_center));

        click(screen, R.id.tv_setting_weibo);
        // waitForStarted yields the intent the tap started, and its action and data string are
        // what a browser would receive.
        Intent weibo = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, weibo.getAction());
        assertEquals("http://weibo.com/exampleshop", weibo.getDataString());

        click(screen, R.id.tv_setting_bbs);
        Intent bbs = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, bbs.getAction());
        assertEquals("http://bbs.shop.example", bbs.getDataString());
    }
}

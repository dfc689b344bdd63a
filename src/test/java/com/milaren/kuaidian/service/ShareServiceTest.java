/*
 * Runs both shares end to end. It logs in as OWNER, loads the shop and the invitation through
 * their tasks, calls ShareService on an activity, and then answers the chooser dialog through
 * choose. choose clicks a row of the latest AlertDialog and reads the newest ShareParams from that
 * platform's share history, so every check looks at what actually reached the share library. The
 * test ends by copying the shop URL through ClipboardService and reading it back from the system
 * clipboard.
 */
package com.milaren.kuaidian.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;

import com.milaren.kuaidian.Answer;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.ShareToOwnMoneyTask;
import com.milaren.kuaidian.task.ShopTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

/** The share service shares the shop and the invitation; the clipboard service copies. */
public class ShareServiceTest extends ScreenTestBase {

    @Test
    public void sharesTheShopAndTheInvitationAndCopies() {
        login(OWNER, PASSWORD);
        // A bare Activity is enough as the host that the share chooser and toasts attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer shopAnswer = new Answer();
        new ShopTask().getShopInfoByGet(shopAnswer);
        // await blocks until the task's callback has run, and data then holds the parsed ShopInfo.
        ShopInfo shop = (ShopInfo) shopAnswer.await().data;

        // Weibo gets the link appended to the text
        ShareService.getInstance(activity).shareStore(shop);
        // Row 0 of the chooser is Weibo.
        Platform.ShareParams weibo = choose(0, SinaWeibo.NAME);
        assertEquals("阿米的零食铺" + shop.getShopUrl(), weibo.getText());
        assertEquals(server.url() + "/shop/10001", weibo.getUrl());
        assertEquals(shop.getLogoUrl(), weibo.getImageUrl());
        // The site URL is a fixed value that does not depend on the shop.
        assertEquals("http://www.shop.example", weibo.getSiteUrl());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        Answer inviteAnswer = new Answer();
        new ShareToOwnMoneyTask().getShareInfoByGet(inviteAnswer);
        InvitationShareInfo invite = (InvitationShareInfo) inviteAnswer.await().data;
        // a second screen gets the chooser on itself
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ShareService.getInstance(second).shareInvitation(invite);
        // The dialog's context wraps the activity given to the latest getInstance call, so the
        // chooser opens on the second screen rather than the first.
        assertSame(second, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        // Row 1 is QZone: its text is the invitation content, its site URL is the invitation URL
        // and its image is the thumbnail.
        Platform.ShareParams qzone = choose(1, QZone.NAME);
        assertEquals(invite.getContent(), qzone.getText());
        assertEquals(invite.getUrl(), qzone.getSiteUrl());
        assertEquals(invite.getThumbUrl(), qzone.getImageUrl());

        ClipboardService.copy(activity, shop.getShopUrl());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shop.getShopUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Picks a platform in the share chooser and returns what was shared to it. */
    private static Platform.ShareParams choose(int item, String platform) {
        // Only the newest dialog is used, so the share call must come right before this one.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(item);
        List<Platform.ShareParams> shared = ShareSDK.getPlatform(platform).getShareHistory();
        // If nothing was shared the history is empty, size minus one is -1, and get throws.
        return shared.get(shared.size() - 1);
    }
}

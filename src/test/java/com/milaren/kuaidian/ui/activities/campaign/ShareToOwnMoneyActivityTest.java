/*
 * Covers the share-to-earn plan screen. It shows the account's invite code, invitee count and
 * earnings, lists invitees newest first with masked phone numbers or contact names, and shares an
 * invitation through a two-platform chooser. Accounts are created on the test server with the
 * inviter's user_code, and fx_payed marks an invitee who has paid. Contact names come from a
 * provider registered under the contacts authority that knows a single number. Paging, an empty
 * account, the share text on each platform, and copying the code by long press each have their own
 * test.
 */
package com.milaren.kuaidian.ui.activities.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.ProviderStandIn;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.ui.activities.distributemarket.DistributeMarketActivity;
import com.milaren.kuaidian.ui.activities.incometocash.IncomeToCashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareToOwnMoneyActivityTest extends ScreenTestBase {

    @Test
    public void planShowsEarningsCodeAndInvitees() {
        String inviter = Accounts.register(Accounts.freshPhone(), PASSWORD, "");
        String code = (String) server.account(inviter).get("user_code");
        String paid = Accounts.register(Accounts.freshPhone(), PASSWORD, code);
        String unpaid = Accounts.register(Accounts.freshPhone(), PASSWORD, code);
        // Only this invitee has fx_payed set to 1, so it is the only one that earns; the ¥30.00
        // total equals its single commission.
        server.account(paid).put("fx_payed", "1");
        login(inviter, PASSWORD);
        // 通讯录里存了这位被邀请人的名字
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsWith(paid, "老同学"));

        ShareToOwnMoneyActivity screen = start(ShareToOwnMoneyActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_invitation_list);
        // The list carries a header or footer, so the HeaderViewListAdapter is unwrapped to count
        // and render invitee rows only.
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits for both conditions at once, so none of the assertions below race the load of the
        // code or the rows.
        waitFor(() -> code.equals(text(screen, R.id.tv_invite_code)) && adapter.getCount() == 2);
        assertEquals("分享赚钱计划", text(screen, R.id.tv_title_center));
        assertEquals("2", text(screen, R.id.tv_invite_num));
        assertEquals("¥30.00", text(screen, R.id.tv_own_money_amount));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_empty_tips).getVisibility());

        // 最新的在前：未成交的黑字，已成交的红字；手机号中间四位隐藏，通讯录里有的显示名字
        int red = screen.getResources().getColor(R.color.text_red);
        View first = adapter.getView(0, null, list);
        // Masking keeps the first three digits and everything from the eighth on. For an 11-digit
        // number, 13800001234 shows as 138****1234.
        assertEquals(unpaid.substring(0, 3) + "****" + unpaid.substring(7), textIn(first, R.id.tv_user_name));
        assertEquals("未成交", textIn(first, R.id.tv_status));
        assertEquals("¥0.00", textIn(first, R.id.tv_available_money));
        // An unpaid row keeps its status in a colour other than text_red, while a paid row turns
        // the name red.
        assertTrue(red != ((TextView) first.findViewById(R.id.tv_status)).getCurrentTextColor());
        View second = adapter.getView(1, null, list);
        assertEquals("老同学", textIn(second, R.id.tv_user_name));
        assertEquals("已成交", textIn(second, R.id.tv_status));
        assertEquals("¥30.00", textIn(second, R.id.tv_commission_money));
        assertEquals(red, ((TextView) second.findViewById(R.id.tv_user_name)).getCurrentTextColor());

        // 帮助弹窗 → 分销市场；规则弹窗点空白处关闭；进入收入提现
        click(screen, R.id.iv_question_mark);
        PopupWindow help = latestPopup();
        assertTrue(help.isShowing());
        // Tapping the market link closes the help popup as well as starting the market screen.
        help.getContentView().findViewById(R.id.tv_go_to_distribute_market).performClick();
        assertFalse(help.isShowing());
        assertEquals(DistributeMarketActivity.class.getName(), waitForStarted().getComponent().getClassName());
        click(screen, R.id.tv_share_to_own_money_rules);
        PopupWindow rules = latestPopup();
        assertTrue(rules.isShowing());
        // The content container catches the tap on the popup's blank area, which dismisses the
        // rules.
        rules.getContentView().findViewById(R.id.rl_content_container).performClick();
        assertFalse(rules.isShowing());
        click(screen, R.id.tv_enter_income_to_cash);
        assertEquals(IncomeToCashActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    /** Paging (a short screen): a later page that fails is asked for again at the next scroll to the list's end. */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void aFailedLaterPageIsAskedForAgain() {
        // Eleven invitees are registered so that a later page exists, which the retry check needs.
        String inviter = Accounts.register(Accounts.freshPhone(), PASSWORD, "");
        String code = (String) server.account(inviter).get("user_code");
        for (int i = 0; i < 11; i++) {
            Accounts.register(Accounts.freshPhone(), PASSWORD, code);
        }
        login(inviter, PASSWORD);
        ShareToOwnMoneyActivity screen = start(ShareToOwnMoneyActivity.class);
        // failedNextPageIsAskedForAgain drives the failure and the later scroll on this list; the
        // short screen lets the list reach its end.
        failedNextPageIsAskedForAgain((ListView) screen.findViewById(R.id.lv_invitation_list));
    }

    @Test
    public void newAccountHasNoInviteesYet() {
        String phone = Accounts.registerAndLogin("");
        ShareToOwnMoneyActivity screen = start(ShareToOwnMoneyActivity.class);
        // A new account shows the empty tip and hides the list. Its code arrives separately and
        // starts with KD.
        waitFor(() -> screen.findViewById(R.id.tv_empty_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.lv_invitation_list).getVisibility());
        waitFor(() -> text(screen, R.id.tv_invite_code).startsWith("KD"));
        assertEquals("0", text(screen, R.id.tv_invite_num));
        assertEquals("¥0.00", text(screen, R.id.tv_own_money_amount));
    }

    @Test
    public void inviteFriendsSharesTheInvitation() {
        login(OWNER, PASSWORD);
        ShareToOwnMoneyActivity screen = start(ShareToOwnMoneyActivity.class);
        // The Weibo share history is read before and after, so one new entry proves the share
        // happened.
        List<Platform.ShareParams> weibo = ShareSDK.getPlatform(SinaWeibo.NAME).getShareHistory();
        int before = weibo.size();

        // 分享信息到达前点击不起作用；到达后弹出平台列表
        waitFor(() -> {
            // Clicks repeatedly until a chooser appears, because each click before the info
            // arrives does nothing.
            click(screen, R.id.tv_invite_friend);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser has two platforms: item 0 is Weibo and item 1 is QQ Zone, as the histories
        // checked below show.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        assertEquals(before + 1, weibo.size());
        Platform.ShareParams shared = weibo.get(weibo.size() - 1);
        String url = server.url() + "/invite/KD10001";
        assertEquals("邀请好友开小店，一起赚佣金", shared.getTitle());
        assertEquals(url, shared.getUrl());
        // 微博：链接接在文字后面
        assertEquals("注册时填写我的邀请码 KD10001，开店即可分销上千件好货。" + url, shared.getText());
        // A finished share ends with the share_completed toast.
        assertEquals(screen.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());

        // 规则弹窗里的“邀请好友”也分享，并关闭弹窗；QQ空间不改文字
        List<Platform.ShareParams> qzone = ShareSDK.getPlatform(QZone.NAME).getShareHistory();
        click(screen, R.id.tv_share_to_own_money_rules);
        PopupWindow rules = latestPopup();
        rules.getContentView().findViewById(R.id.tv_invite_friend).performClick();
        // The rules popup closes before the chooser opens, so the chooser is again the latest
        // alert dialog.
        assertFalse(rules.isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // For QQ Zone the text is the bare message with no URL appended, unlike on Weibo.
        assertEquals("注册时填写我的邀请码 KD10001，开店即可分销上千件好货。", qzone.get(qzone.size() - 1).getText());
    }

    @Test
    public void longPressCopiesTheInvitationCode() {
        login(OWNER, PASSWORD);
        ShareToOwnMoneyActivity screen = start(ShareToOwnMoneyActivity.class);
        waitFor(() -> "KD10001".equals(text(screen, R.id.tv_invite_code)));

        // A long press on the code copies it to the clipboard and shows a toast.
        screen.findViewById(R.id.tv_invite_code).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("KD10001", clipboard.getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
    }

    /** 通讯录：只认识一个号码 */
    private static class ContactsWith extends ProviderStandIn {
        /**
         * This is the only number the provider answers for.
         */
        private final String phone;
        /**
         * This is the name returned for that number.
         */
        private final String name;

        ContactsWith(String phone, String name) {
            this.phone = phone;
            this.name = name;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query is answered with the columns asked for, so the cursor has the caller's
            // projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A row is added only when the first selection argument equals the known number. The
            // values go in as name, then phone, which assumes the projection lists the display
            // name first and the number second.
            if (phone.equals(args[0])) {
                cursor.addRow(new Object[]{name, phone});
            }
            // Other numbers get an empty cursor, so their rows fall back to the masked phone.
            return cursor;
        }
    }

    private static PopupWindow latestPopup() {
        // Returns the popup the application shadow recorded last, so it must be read right after
        // the click that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}

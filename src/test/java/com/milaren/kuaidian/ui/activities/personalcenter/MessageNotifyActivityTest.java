/*
 * Drives the message list screen against the test server. The first test reads three announcements
 * over two visits. Each tap must record a read on the server and open the bulletin page. The
 * new_message flag and the home bell badge must clear only once all three are read. The second
 * test checks that the personal tab empties and hides the list and that the system tab fetches it
 * again. The helper item casts adapter rows to MessageInfo, and isRead scans the server's read
 * records for a uid and bulletin pair.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.domains.MessageInfo;
import com.milaren.kuaidian.ui.activities.MainActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.CommonWebViewJavaScriptInteractActivity;
import com.milaren.kuaidian.ui.adapter.MessageAdapter;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.junit.Test;

import java.util.Map;

public class MessageNotifyActivityTest extends ScreenTestBase {

    @Test
    public void readAnnouncementsThenTheBellBadgeGoesOut() {
        // A freshly registered account is used, and its server id becomes the uid that isRead
        // matches against the read records.
        String phone = Accounts.registerAndLogin("");
        String uid = (String) server.account(phone).get("id");

        MessageNotifyActivity screen = start(MessageNotifyActivity.class);
        ListView list = view(screen, R.id.lv_message);
        // The ListView hands out a HeaderViewListAdapter, so the MessageAdapter is unwrapped from
        // it, and the header row shifts every click position below by one.
        MessageAdapter adapter = (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 3);
        assertEquals("分销市场坚果节开幕", item(adapter, 0).getTitle());
        assertEquals("新版本上线", item(adapter, 2).getTitle());
        for (int i = 0; i < 3; i++) {
            assertEquals("0", item(adapter, i).getIsRead());
        }
        // 未读角标
        View row = adapter.getView(0, null, list);
        assertEquals("分销市场坚果节开幕", ((android.widget.TextView) row.findViewById(R.id.tv_message_title)).getText().toString());
        // The unread badge is the second child of the avatar's parent, so VISIBLE here means row 0
        // is drawn as unread.
        assertEquals(View.VISIBLE, ((ViewGroup) row.findViewById(R.id.iv_message_avatar).getParent()).getChildAt(1).getVisibility());

        // 点第一条：记为已读并打开公告网页
        MessageInfo first = item(adapter, 0);
        // Position 1 is item 0, because position 0 is the list header.
        list.performItemClick(null, 1, 1);
        Intent web = waitForStarted();
        assertEquals(CommonWebViewJavaScriptInteractActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("公告", web.getStringExtra("title"));
        assertEquals(first.getLink(), web.getStringExtra("link"));
        // The item is flagged read locally at once, while the server's read record arrives
        // asynchronously, hence the waitFor after it.
        assertEquals("1", first.getIsRead());
        waitFor(() -> isRead(uid, first.getId()));
        CommonWebViewJavaScriptInteractActivity page = start(CommonWebViewJavaScriptInteractActivity.class, web);
        WebView webView = (WebView) page.findViewById(R.id.wv_banner_content);
        // The bulletin page loads the first announcement's page from the test server, which proves
        // the link travelled through the intent into the WebView.
        assertEquals(server.url() + "/page/bulletin/1", shadowOf(webView).getLastLoadedUrl());

        // 离开时还有未读：角标保留
        screen.onBackPressed();
        // Two announcements are still unread here, so leaving keeps new_message true. The default
        // false makes this fail if the key was never written.
        assertTrue(PreferenceUtils.getBoolean(screen, "new_message", false, "AppPref"));

        // 全部读完后返回：首页铃铛不再显示角标（先让上一次列表的缓存过期）
        letCachedAnswersExpire();
        MessageNotifyActivity again = start(MessageNotifyActivity.class);
        ListView list2 = view(again, R.id.lv_message);
        MessageAdapter adapter2 = (MessageAdapter) ((HeaderViewListAdapter) list2.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter2.getCount() == 3);
        // The read from the first visit now comes back from the server, not from the old adapter.
        assertEquals("1", item(adapter2, 0).getIsRead());
        // Positions 2 and 3 are items 1 and 2 after the header, so together with item 0 all three
        // are now read.
        list2.performItemClick(null, 2, 2);
        list2.performItemClick(null, 3, 3);
        waitFor(() -> isRead(uid, item(adapter2, 1).getId()) && isRead(uid, item(adapter2, 2).getId()));
        again.onBackPressed();
        // The default true makes this fail unless leaving the screen wrote false.
        assertFalse(PreferenceUtils.getBoolean(again, "new_message", true, "AppPref"));
        MainActivity main = start(MainActivity.class);
        // The main screen's bell badge follows the same flag, so with all read it is GONE.
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.iv_notify).getParent()).getChildAt(1).getVisibility());
    }

    @Test
    public void personalTabHidesTheListAndSystemTabBringsItBack() {
        login(OWNER, PASSWORD);
        MessageNotifyActivity screen = start(MessageNotifyActivity.class);
        ListView list = view(screen, R.id.lv_message);
        MessageAdapter adapter = (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 3);

        click(screen, R.id.tv_personal_message);
        assertEquals(View.GONE, list.getVisibility());
        // The personal tab empties the adapter as well as hiding the list, so the system tab must
        // fetch the three rows again, hence the waitFor below.
        assertEquals(0, adapter.getCount());
        // The orange text colour marks the personal tab as the selected one.
        assertEquals(screen.getResources().getColor(R.color.orange), ((android.widget.TextView) screen.findViewById(R.id.tv_personal_message)).getCurrentTextColor());

        click(screen, R.id.tv_system_notify);
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor(() -> adapter.getCount() == 3);
    }

    private static MessageInfo item(MessageAdapter adapter, int i) {
        return (MessageInfo) adapter.getItem(i);
    }

    private static boolean isRead(String uid, String bulletin) {
        // This is a linear scan over every read record, and it returns on the first match, so
        // duplicate records do no harm.
        for (Map<String, Object> read : server.records("read")) {
            if (uid.equals(read.get("uid")) && bulletin.equals(read.get("bulletin"))) {
                return true;
            }
        }
        return false;
    }
}

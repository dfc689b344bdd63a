package com.milaren.kuaidian.ui.activities.customermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.ui.activities.LoginEnterPhoneActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import io.rong.imkit.fragment.ConversationListFragment;

@Config(qualifiers = "w400dp-h1200dp")
public class CustomerManagementActivityTest extends ScreenTestBase {

    /** The owner's customers, each with phone, order total and order count; a row opens the customer. */
    @Test
    public void browseCustomers() {
        login(OWNER, PASSWORD);
        CustomerManagementActivity activity = start(CustomerManagementActivity.class);
        ListView list = view(activity, R.id.lv_content);
        waitFor(() -> row(list, "赵六") != null);
        View first = row(list, "李四");
        assertEquals("13700000001", textIn(first, R.id.tv_custom_phone));
        assertEquals("¥180.00", textIn(first, R.id.tv_order_total_price));
        assertEquals("2", textIn(first, R.id.tv_order_total_amount));
        assertEquals("¥56.00", textIn(row(list, "王五"), R.id.tv_order_total_price));
        assertEquals("¥118.00", textIn(row(list, "赵六"), R.id.tv_order_total_price));

        list.performItemClick(first, list.getPositionForView(first), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerManagementDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("customer_id"));
    }

    /** Rules: without a login the server's message is shown and login opens; a shop without orders shows the tip. */
    @Test
    public void errorMessageAndEmptyList() {
        CustomerManagementActivity activity = start(CustomerManagementActivity.class);
        waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginEnterPhoneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login(Accounts.newOwner(), PASSWORD);
        // the list's GET above, refused for want of a login, is cached for a second by its URL
        letCachedAnswersExpire();
        CustomerManagementActivity empty = start(CustomerManagementActivity.class);
        waitFor(() -> empty.findViewById(R.id.message_info) != null);
        assertEquals("当你有订单后，客户资料会自动添加进来", text(empty, R.id.message_info));
    }

    /** Paging (a short screen): a later page that fails is asked for again at the next scroll to the list's end. */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void aFailedLaterPageIsAskedForAgain() {
        loginWithOrders("3", 11);
        CustomerManagementActivity activity = start(CustomerManagementActivity.class);
        failedNextPageIsAskedForAgain((ListView) view(activity, R.id.lv_content));
    }

    /** The saved IM token connects, the user's chat profile is saved, and the 聊天 tab shows the chat list. */
    @Test
    public void openChatList() {
        login(OWNER, PASSWORD);
        CustomerManagementActivity activity = start(CustomerManagementActivity.class);
        Map<String, Object> owner = server.account(OWNER);
        waitFor(() -> owner.get("rong_cloud_user_id").equals(pref("user_id")));
        assertEquals(owner.get("shopname"), pref("nick_name"));
        assertEquals(owner.get("mall_logo"), pref("portrait"));

        click(activity, R.id.tv_chat_info);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_chat_container) != null);
        Fragment chats = activity.getSupportFragmentManager().findFragmentById(R.id.fl_chat_container);
        assertTrue(chats instanceof ConversationListFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_chat_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_list_container).getVisibility());

        click(activity, R.id.tv_customer_management);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_chat_container) == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_list_container).getVisibility());
    }

    /** The laid-out customer row with this name, or null. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.tv_custom_name);
            if (view != null && view.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}

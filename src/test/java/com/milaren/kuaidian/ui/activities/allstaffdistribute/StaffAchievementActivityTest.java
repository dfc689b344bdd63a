/*
 * Tests the staff performance list. Its rows show each distributor's name, finished orders,
 * totals, and a tick for accounts marked as the employer's staff; a long press opens a dialog to
 * mark or unmark. rowOf pages through the list until the wanted phone appears, and longPress calls
 * the list's long-click listener directly. Marking flips the row's tick before the server answers,
 * and the answer only decides the toast, so a refused unmark still leaves the row unticked. With
 * no distributors, the screen shows an invite hint instead of rows.
 */
package com.milaren.kuaidian.ui.activities.allstaffdistribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.DistributionScreens;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.StaffSplInfo;
import com.milaren.kuaidian.task.MarketGoodsTask;
import com.milaren.kuaidian.task.UnionOpenStoreTask;

import org.junit.Test;

/** Staff performance and marking employees (started by an explicit intent: nothing in the app opens it). */
public class StaffAchievementActivityTest extends DistributionScreens {
    /** The row of this account, scrolling on to later pages until it shows up. */
    private static int rowOf(StaffAchievementActivity staff, ListView list, String phone) {
        // The first page must arrive before searching, or an empty adapter would pass the
        // page-size check below and ask for more too early.
        waitFor(() -> rows(list).getCount() > 0);
        while (true) {
            for (int i = 0; i < rows(list).getCount(); i++) {
                if (phone.equals(((StaffSplInfo) rows(list).getItem(i)).getUsername())) {
                    return i;
                }
            }
            int loaded = rows(list).getCount();
            // A loaded count that is not a multiple of 10 means the last page has come and the
            // phone never appeared, so the test fails here. For example, 23 loaded rows stop the
            // search, while 20 ask for another page.
            assertEquals("not listed: " + phone, 0, loaded % 10);
            staff.onLoadMore();
            waitFor(() -> rows(list).getCount() > loaded);
        }
    }

    private static Dialog longPress(ListView list, int index) {
        // Calls the listener directly with null as the row view; both the position and the id are
        // the index.
        list.getOnItemLongClickListener().onItemLongClick(list, null, index, index);
        return dialogWith(R.id.tv_set_as_staff);
    }

    @Test
    public void listsDistributorsAndMarksOrUnmarksEmployees() {
        String phone = Accounts.registerAndLogin("");
        // Shelving item 505 is what puts this fresh account on the employer's list.
        call(cb -> new MarketGoodsTask().onShelfMarketGoods("505", cb)); // now distributes a 禾木优选 item
        login(EMPLOYER, PASSWORD);
        // The employer login is followed by expiring cached answers, so the list is fetched again
        // under that account.
        letCachedAnswersExpire();
        StaffAchievementActivity staff = start(StaffAchievementActivity.class);
        ListView list = view(staff, R.id.lv_staff);

        int owner = rowOf(staff, list, OWNER);
        // The owner is listed but not ticked, and the employee is ticked. Amounts are formatted in
        // yuan with two decimals.
        assertEquals("(张小米)", rowText(list, owner, R.id.tv_real_name));
        assertEquals(View.GONE, row(list, owner).findViewById(R.id.iv_tick).getVisibility());
        assertEquals("1", rowText(list, owner, R.id.tv_finished_num));
        assertEquals("¥118.00", rowText(list, owner, R.id.tv_total_amount));
        assertEquals("¥28.00", rowText(list, owner, R.id.tv_total_commission));
        int employee = rowOf(staff, list, EMPLOYEE);
        assertEquals(View.VISIBLE, row(list, employee).findViewById(R.id.iv_tick).getVisibility());
        assertEquals("2", rowText(list, employee, R.id.tv_finished_num));
        assertEquals("¥219.00", rowText(list, employee, R.id.tv_total_amount));
        assertEquals("¥64.00", rowText(list, employee, R.id.tv_total_commission));

        int fresh = rowOf(staff, list, phone);
        // marking waits for the screen's invitation info, asked for together with the list
        waitForAnswers();
        assertEquals("0", rowText(list, fresh, R.id.tv_finished_num));
        assertEquals(View.GONE, row(list, fresh).findViewById(R.id.iv_tick).getVisibility());
        Dialog mark = longPress(list, fresh);
        // For an unmarked row only the mark choice is enabled; after marking, only the unmark
        // choice is.
        assertFalse(mark.findViewById(R.id.tv_unset_from_staff).isEnabled());
        mark.findViewById(R.id.tv_set_as_staff).performClick();
        // the row flips at once; the server's answer only toasts
        assertEquals(View.VISIBLE, row(list, fresh).findViewById(R.id.iv_tick).getVisibility());
        waitForToast("设置成功");
        // The server records marking as the account's supplier_uid set to the employer's id, and
        // unmarking sets it back to an empty string.
        assertEquals(server.account(EMPLOYER).get("id"), server.account(phone).get("supplier_uid"));

        mark = longPress(list, fresh);
        assertFalse(mark.findViewById(R.id.tv_set_as_staff).isEnabled());
        mark.findViewById(R.id.tv_unset_from_staff).performClick();
        waitForToast("取消设置成功");
        assertEquals(View.GONE, row(list, fresh).findViewById(R.id.iv_tick).getVisibility());
        assertEquals("", server.account(phone).get("supplier_uid"));

        click(staff, R.id.rl_title_right_container);
        // Here the title's right button shares straight away, using the invitation info loaded
        // alongside the list.
        assertEquals("禾木优选", shareToWeibo().getTitle());
    }

    @Test
    public void anEmptyListInvitesAndARefusedUnmarkIsReported() {
        String phone = Accounts.registerAndLogin("KD10002"); // invited by the supplier
        StaffAchievementActivity empty = start(StaffAchievementActivity.class);
        // The fresh account opens the screen as itself and has no distributors, so the hint view
        // takes the list's place.
        waitFor(() -> empty.findViewById(R.id.message_info) != null);
        assertEquals("暂无员工加入，点击右上角“邀请”", text(empty, R.id.message_info));

        login(EMPLOYER, PASSWORD);
        letCachedAnswersExpire();
        // The account is marked through the task before the screen opens, so its row starts
        // ticked.
        call(cb -> new UnionOpenStoreTask().setAsCompanyEmployee(phone, cb));
        StaffAchievementActivity staff = start(StaffAchievementActivity.class);
        ListView list = view(staff, R.id.lv_staff);
        int fresh = rowOf(staff, list, phone);
        waitForAnswers();
        assertEquals(View.VISIBLE, row(list, fresh).findViewById(R.id.iv_tick).getVisibility());

        // meanwhile unmarked elsewhere: the server refuses, the row has flipped anyway
        call(cb -> new UnionOpenStoreTask().unsetFromCompanyEmployee(phone, cb));
        longPress(list, fresh).findViewById(R.id.tv_unset_from_staff).performClick();
        waitForToast("取消设置失败");
        // The tick stays off after the refusal, because the screen does not restore the row when
        // the server fails.
        assertEquals(View.GONE, row(list, fresh).findViewById(R.id.iv_tick).getVisibility());
    }
}

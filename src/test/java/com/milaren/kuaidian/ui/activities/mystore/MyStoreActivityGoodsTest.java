/*
 * Tests the goods list in My Store. It covers the on-sale and off-sale tabs, the empty-store and
 * network-error tips, putting goods off and on sale, deleting, sharing one item, and paging by tab
 * and by category. Each test makes a new owner, adds goods on the stub server, starts
 * MyStoreActivity and waits for rows before acting. Row actions ask in a dialog, and the result is
 * checked both on the server and in the list.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;
import com.milaren.kuaidian.util.PreferenceUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class MyStoreActivityGoodsTest extends StoreTestBase {

    /** The on-sale tab opens first; the off-sale tab lists the goods taken off sale. */
    @Test
    public void browsesGoodsOnAndOffSale() {
        String phone = newOwner(null);
        // The arguments are the name, the price, category "0", and whether the item is on sale.
        addGoods(phone, "蜂蜜柚子茶", "12.5", "0", true);
        addGoods(phone, "山楂条", "8", "0", true);
        addGoods(phone, "旧款茶杯", "30", "0", false);

        MyStoreActivity store = start(MyStoreActivity.class);
        ListView list = view(store, R.id.lv_my_store_content);
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 2);
        // The item added last comes first.
        assertEquals(Arrays.asList("山楂条", "蜂蜜柚子茶"), rows(list, R.id.tv_goods_name));
        // Prices show a ¥ sign and two decimals, so "12.5" becomes ¥12.50.
        assertEquals(Arrays.asList("¥8.00", "¥12.50"), rows(list, R.id.tv_goods_price));
        assertEquals(Arrays.asList("下架", "下架"), rows(list, R.id.tv_off_sale_goods));
        // Own goods carry no retail tag, unlike distributed goods.
        assertEquals(View.GONE, row(list, rowWith(list, "山楂条")).findViewById(R.id.iv_retail_tag).getVisibility());

        click(store, R.id.rl_off_sale_container);
        waitFor(() -> rows(list, R.id.tv_goods_name).equals(Arrays.asList("旧款茶杯")));
        // On the off-sale tab the same slot offers 上架, and the delete slot offers 删除.
        assertEquals(Arrays.asList("上架"), rows(list, R.id.tv_off_sale_goods));
        assertEquals(Arrays.asList("删除"), rows(list, R.id.tv_delete_goods));
    }

    /** Empty store: the tip invites to add goods and opens AddGoods; the title's 添加 does too. */
    @Test
    public void emptyStoreShowsTheAddGoodsTip() {
        newOwner(null);
        MyStoreActivity store = start(MyStoreActivity.class);
        // The tip view exists only after the empty answer arrives, so the test waits for it to
        // appear.
        waitFor(() -> store.findViewById(R.id.message_info) != null);
        TextView tip = store.findViewById(R.id.message_info);
        assertEquals("每分钟都有商品成交\n快来添加商品吧", tip.getText().toString());
        // The empty result is also recorded as isGoodsEmpty in AppPref.
        assertTrue(PreferenceUtils.getBoolean(store, "isGoodsEmpty", false, "AppPref"));

        ((View) tip.getParent()).performClick();
        assertEquals(AddGoodsActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        click(store, R.id.rl_title_right_container);
        // The title's 添加 starts AddGoods for a result, while the tip starts it plainly.
        Intent add = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(AddGoodsActivity.class.getName(), add.getComponent().getClassName());
    }

    /** Network failure: the list gives way to a retry tip; a tap on it loads the goods again. */
    @Test
    public void offersARetryWhenTheNetworkFails() {
        String phone = newOwner(null);
        addGoods(phone, "核桃仁", "25", "0", true);
        MyStoreActivity store;
        try {
            // Port 9 on the loopback address makes the first load fail. The finally block points
            // back at the stub server, so the retry tap can succeed.
            System.setProperty("stubs.server", "http://127.0.0.1:9");
            store = start(MyStoreActivity.class);
            waitFor(() -> store.findViewById(R.id.message_info) != null);
        } finally {
            System.setProperty("stubs.server", server.url());
        }
        TextView tip = store.findViewById(R.id.message_info);
        assertEquals(store.getString(R.string.network_error), tip.getText().toString());
        ((View) tip.getParent()).performClick();
        ListView list = view(store, R.id.lv_my_store_content);
        assertEquals(Arrays.asList("核桃仁"), rows(list, R.id.tv_goods_name));
    }

    /** 下架 and 上架 ask first, then move the item between the tabs on the server and on screen. */
    @Test
    public void putsGoodsOffSaleAndBackOnSale() {
        String phone = newOwner(null);
        addGoods(phone, "绿豆糕", "6", "0", true);
        addGoods(phone, "芝麻糊", "9", "0", true);
        MyStoreActivity store = start(MyStoreActivity.class);
        ListView list = view(store, R.id.lv_my_store_content);
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 2);

        clickInRow(list, "绿豆糕", R.id.ll_off_sale_container);
        assertEquals("确认下架？", dialogTitle());
        confirmDialog();
        waitForToast("下架成功");
        // On the server is_added becomes "0" for off sale and "1" for on sale.
        assertEquals("0", server.product(phone, "绿豆糕").get("is_added"));
        assertEquals(Arrays.asList("芝麻糊"), rows(list, R.id.tv_goods_name));

        click(store, R.id.rl_off_sale_container);
        waitFor(() -> rows(list, R.id.tv_goods_name).equals(Arrays.asList("绿豆糕")));
        clickInRow(list, "绿豆糕", R.id.ll_off_sale_container);
        assertEquals("确认上架？", dialogTitle());
        confirmDialog();
        waitForToast("上架成功");
        assertEquals("1", server.product(phone, "绿豆糕").get("is_added"));
        // After 上架 the item leaves the off-sale tab, which is then empty.
        assertTrue(rows(list, R.id.tv_goods_name).isEmpty());
    }

    /** Only an off-sale row offers 删除; on sale the same slot is 文案 (none here, so a toast). */
    @Test
    public void deletesAnOffSaleItem() {
        String phone = newOwner(null);
        addGoods(phone, "过期饼干", "3", "0", false);
        addGoods(phone, "新品薯片", "7", "0", true);
        MyStoreActivity store = start(MyStoreActivity.class);
        ListView list = view(store, R.id.lv_my_store_content);
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 1);
        assertEquals(Arrays.asList("文案"), rows(list, R.id.tv_delete_goods));
        clickInRow(list, "新品薯片", R.id.ll_delete_container);
        // With no copy text for the item, 文案 only shows this toast.
        waitForToast("暂时木有文案哦～");

        click(store, R.id.rl_off_sale_container);
        waitFor(() -> rows(list, R.id.tv_goods_name).equals(Arrays.asList("过期饼干")));
        clickInRow(list, "过期饼干", R.id.ll_delete_container);
        assertEquals("确认删除？", dialogTitle());
        confirmDialog();
        waitForToast("删除成功");
        // The item is removed from the server, not just hidden.
        assertNull(server.product(phone, "过期饼干"));
        assertTrue(rows(list, R.id.tv_goods_name).isEmpty());
    }

    /** A row's 分享 opens the platform chooser; Weibo gets name, product link and thumb. */
    @Test
    public void sharesAGoodsItem() {
        String phone = newOwner(null);
        String id = addGoods(phone, "手工皂", "15", "0", true);
        MyStoreActivity store = start(MyStoreActivity.class);
        ListView list = view(store, R.id.lv_my_store_content);
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 1);

        clickInRow(list, "手工皂", R.id.ll_share_container);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新浪微博", chooser.getListView().getAdapter().getItem(0));
        shadowOf(chooser).clickOnItem(0);
        waitForToast("分享成功");
        List<Platform.ShareParams> shared = ShareSDK.getPlatform(SinaWeibo.NAME).getShareHistory();
        // The share history may hold earlier shares, so the newest entry is the one checked.
        Platform.ShareParams params = shared.get(shared.size() - 1);
        // The product link is the shop URL for the account id, followed by /product/ and the goods
        // id.
        String url = server.url() + "/shop/" + server.account(phone).get("id") + "/product/" + id;
        assertEquals("手工皂", params.getTitle());
        assertEquals(url, params.getUrl());
        // The Weibo text is the name followed directly by the link.
        assertEquals("手工皂" + url, params.getText());
        assertEquals(server.product(phone, "手工皂").get("thumb"), params.getImageUrl());
    }

    /** Scrolling to the bottom adds the next page to the list shown, tab or category. */
    @Test
    public void pagingAddsTheNextPageOfTheListShown() {
        String phone = newOwner(null);
        GoodsCategoryInfo snacks = addCategory("零食");
        addGoods(phone, "矿泉水", "2", "0", true);
        // This makes 12 goods on sale: 11 snacks plus the water. A page holds 10, so the first
        // scroll adds the last 2.
        for (int i = 1; i <= 11; i++) {
            addGoods(phone, "饼干" + i, "5", snacks.getId(), true);
        }

        MyStoreActivity store = start(MyStoreActivity.class);
        ListView list = view(store, R.id.lv_my_store_content);
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 10);
        scrollToBottom(list);
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 12);

        click(store, R.id.rl_category_container);
        ListView categories = store.findViewById(R.id.lv_category);
        waitFor(() -> rows(categories, R.id.tv_category_name).contains("零食"));
        tapRow(categories, "零食");
        // The category view lists only its 11 snacks, paged as 10 and then 1.
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 10);
        scrollToBottom(list);
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 11);
        List<String> names = rows(list, R.id.tv_goods_name);
        assertTrue(names.contains("饼干1"));
        assertFalse(names.contains("矿泉水"));
        // a short page ends paging
        scrollToBottom(list);
        assertEquals(11, rows(list, R.id.tv_goods_name).size());
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * Selecting the last adapter position brings the list bottom into view. Idling the main looper
     * for 100 ms lets the scroll handling and any posted page load run.
     */
    private static void scrollToBottom(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

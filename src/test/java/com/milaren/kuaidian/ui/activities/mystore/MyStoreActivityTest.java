/*
 * Tests the shop-level parts of My Store: the header with name and URL, the copy popup, category
 * management and browsing by category, and sharing the store. The helpers wait for server answers
 * and force a layout of the category list, so row views exist before they are clicked. Category
 * changes are checked both in the adapter and in the stub server's "type" records.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;
import com.milaren.kuaidian.domains.ProductInfo;
import com.milaren.kuaidian.ui.activities.MainActivity;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class MyStoreActivityTest extends StoreTestBase {

    /**
     * The shop name appears only after the store answer is shown, so waiting for it means the
     * header has loaded.
     */
    private static MyStoreActivity openMyStore(String shopName) {
        MyStoreActivity activity = start(MyStoreActivity.class);
        waitFor(() -> text(activity, R.id.tv_shop_name).equals(shopName));
        return activity;
    }

    private static String shopUrl(String phone) {
        // The shop URL is the server address followed by /shop/ and the account id, as the header,
        // copy and share tests expect.
        return server.url() + "/shop/" + server.account(phone).get("id");
    }

    /** Names of the goods rows the list shows. */
    private static List<String> goodsNames(MyStoreActivity activity) {
        // This reads the adapter, not the child views, so off-screen rows count too. Items that
        // are not ProductInfo are skipped.
        ListAdapter adapter = ((ListView) view(activity, R.id.lv_my_store_content)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ProductInfo) names.add(((ProductInfo) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static ListView categoryList(MyStoreActivity activity) {
        return (ListView) activity.findViewById(R.id.lv_category);
    }

    /** Opens the category tab once the startup fetch has answered, and waits for the tab's own answer. */
    private static ListView openCategories(MyStoreActivity activity, int count) {
        // The first wait makes sure the startup category fetch has answered before the tap. The
        // second wait covers the answer the tab requests itself.
        waitFor(() -> categoryList(activity).getAdapter().getCount() == count);
        click(activity, R.id.rl_category_container);
        waitFor(() -> categoryList(activity).getAdapter().getCount() == count);
        return categoryList(activity);
    }

    /** The category row view at this position, laid out. */
    private static View categoryRow(MyStoreActivity activity, int position) {
        // Idling runs pending UI work. Measuring at 480×1600 and laying out creates the row views.
        // The position is shifted by the first visible position, because child indexes count from
        // there.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = categoryList(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The overview shows the shop's name, URL and its goods on sale; Back returns home. */
    @Test
    public void showsShopAndGoodsOnSale() {
        String phone = newOwner("概况店");
        // A null category leaves the goods uncategorised.
        addGoods(phone, "苹果", "9.90", null, true);
        addGoods(phone, "香蕉", "9.90", null, true);
        MyStoreActivity activity = openMyStore("概况店");
        assertEquals(shopUrl(phone), text(activity, R.id.tv_shop_address));
        waitFor(() -> goodsNames(activity).size() == 2);
        // The goods are compared as sets, so their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("苹果", "香蕉")), new HashSet<>(goodsNames(activity)));

        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the existing home screen instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    /** The copy popup puts name+link, the name or the link on the clipboard. */
    @Test
    public void copiesShopLinkAndName() {
        String phone = newOwner("复制店");
        MyStoreActivity activity = openMyStore("复制店");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        int[] items = {R.id.tv_copy_link_and_name, R.id.tv_copy_shop_name, R.id.tv_copy_link};
        // The arrays run in parallel: item i of the popup should copy copied[i]. The link button
        // reopens the popup on each pass.
        String[] copied = {"复制店" + shopUrl(phone), "复制店", shopUrl(phone)};
        for (int i = 0; i < items.length; i++) {
            click(activity, R.id.tv_copy_link);
            clickInPopup(items[i]);
            waitForToast("复制成功");
            assertEquals(copied[i], clipboard.getText().toString());
        }
    }

    /** Add (an empty name is refused), rename and delete categories; 完成 leaves edit mode. */
    @Test
    public void managesGoodsCategories() {
        String phone = newOwner("分类店");
        String fruit = addCategory("水果").getId();
        addCategory("空类");
        addGoods(phone, "橙子", "9.90", fruit, true);
        MyStoreActivity activity = openMyStore("分类店");
        openCategories(activity, 2);
        // 水果 holds the one item 橙子, and 空类 holds none.
        assertEquals("共 1 件商品", ((android.widget.TextView) categoryRow(activity, 0).findViewById(R.id.tv_category_goods_count)).getText().toString());

        click(activity, R.id.tv_add_category);
        SweetAlertDialog add = sweetDialog();
        add.findViewById(R.id.confirm_button).performClick();
        waitForToast("分类名称为空");
        // An empty name keeps the dialog open for another try.
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.edit_text)).setText("饮料");
        add.findViewById(R.id.confirm_button).performClick();
        // The new category is appended, at position 2.
        waitFor(() -> categoryList(activity).getAdapter().getCount() == 3);
        assertEquals("饮料", ((GoodsCategoryInfo) categoryList(activity).getAdapter().getItem(2)).getName());
        assertEquals(3, categoriesOf(phone).size());

        click(activity, R.id.tv_edit_category);
        // Edit mode shows the edit and delete icons on each row.
        assertEquals(View.VISIBLE, categoryRow(activity, 0).findViewById(R.id.iv_edit).getVisibility());
        categoryRow(activity, 0).findViewById(R.id.iv_edit).performClick();
        SweetAlertDialog rename = sweetDialog();
        // The rename dialog opens with the current name filled in.
        assertEquals("水果", rename.getEditTextString());
        ((EditText) rename.findViewById(R.id.edit_text)).setText("鲜果");
        rename.findViewById(R.id.confirm_button).performClick();
        waitForToast("编辑分类成功");
        assertTrue(categoriesOf(phone).contains("鲜果"));

        // Row 1 is 空类, so 鲜果 and 饮料 remain.
        categoryRow(activity, 1).findViewById(R.id.iv_delete).performClick();
        sweetDialog().findViewById(R.id.confirm_button).performClick();
        waitForToast("删除分类成功！");
        assertEquals(2, categoryList(activity).getAdapter().getCount());
        assertEquals(Arrays.asList("鲜果", "饮料"), categoriesOf(phone));

        click(activity, R.id.tv_finish_edit_category);
        // 完成 restores the add button and hides the row icons.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_category).getVisibility());
        assertEquals(View.GONE, categoryRow(activity, 0).findViewById(R.id.iv_edit).getVisibility());
    }

    private static List<String> categoriesOf(String phone) {
        List<String> names = new ArrayList<>();
        // Category records are kept by the server as "type". Only records whose uid matches this
        // owner's account id are kept, in record order.
        for (Map<String, Object> t : server.records("type")) {
            if (t.get("uid").equals(server.account(phone).get("id"))) names.add((String) t.get("name"));
        }
        return names;
    }

    /** A category with goods lists them; one without goods does nothing. */
    @Test
    public void browsesGoodsOfOneCategory() {
        String phone = newOwner("类目店");
        String tea = addCategory("茶叶").getId();
        addCategory("没货");
        addGoods(phone, "龙井", "9.90", tea, true);
        addGoods(phone, "普洱", "9.90", tea, true);
        addGoods(phone, "白糖", "9.90", null, true);
        addGoods(phone, "红茶", "9.90", tea, false);
        MyStoreActivity activity = openMyStore("类目店");
        waitFor(() -> goodsNames(activity).size() == 3);
        ListView categories = openCategories(activity, 2);

        // Tapping the goods-less category leaves the category panel open.
        categories.performItemClick(categoryRow(activity, 1), 1, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_category_container).getVisibility());

        categories.performItemClick(categoryRow(activity, 0), 0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_category_container).getVisibility());
        waitFor(() -> goodsNames(activity).size() == 3);
        // The category view includes the off-sale 红茶 but not the uncategorised 白糖.
        assertEquals(new HashSet<>(Arrays.asList("龙井", "普洱", "红茶")), new HashSet<>(goodsNames(activity)));

        // an off-sale row of the category asks to put it on sale, whatever tab was shown before
        clickInRow(view(activity, R.id.lv_my_store_content), "红茶", R.id.ll_off_sale_container);
        assertEquals("确认上架？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
    }

    /** Sharing the store offers Weibo and QZone; Weibo gets the link after the name. */
    @Test
    public void sharesStore() {
        String phone = newOwner("分享店");
        MyStoreActivity activity = openMyStore("分享店");
        List<Platform.ShareParams> weibo = ShareSDK.getPlatform(SinaWeibo.NAME).getShareHistory();
        List<Platform.ShareParams> qzone = ShareSDK.getPlatform(QZone.NAME).getShareHistory();
        // Earlier tests may have shared already, so new entries are found at these old sizes.
        int weiboBefore = weibo.size();
        int qzoneBefore = qzone.size();

        click(activity, R.id.tv_share);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser offers exactly two platforms, Weibo at 0 and QZone at 1.
        assertEquals(2, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(0);
        waitForToast("分享成功");
        Platform.ShareParams shared = weibo.get(weiboBefore);
        assertEquals("分享店", shared.getTitle());
        assertEquals(shopUrl(phone), shared.getUrl());
        assertEquals("分享店" + shopUrl(phone), shared.getText());

        click(activity, R.id.tv_share);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The QZone share is awaited through the history size rather than a toast.
        waitFor(() -> qzone.size() == qzoneBefore + 1);
        assertEquals("分享店", qzone.get(qzoneBefore).getText());
        // QZone gets the shop name as its text and the link as the title URL, unlike Weibo, which
        // joins them.
        assertEquals(shopUrl(phone), qzone.get(qzoneBefore).getTitleUrl());
    }
}

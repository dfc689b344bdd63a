/*
 * Robolectric tests for adding goods: a full add started from My Store with a category, a camera
 * goods photo and a cropped album picture in the description, and the order in which the form
 * rejects incomplete input. The StoreTestBase helpers create the owner and categories, answer
 * camera, album and crop requests, and map uploaded file names to their server URLs. Results are
 * checked on the server's product record and on My Store's list once a result is handed back.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

public class AddGoodsActivityTest extends StoreTestBase {

    /**
     * From My Store's 添加, fill the form, pick a category, take a goods photo, add a
     * description picture from the album (cropped), and finish: the goods reach the server and
     * My Store lists them on return.
     */
    @Test
    public void addsOwnGoodsWithPhotosAndCategory() {
        String phone = newOwner(null);
        addCategory("坚果");
        GoodsCategoryInfo tea = addCategory("茶叶");
        MyStoreActivity store = start(MyStoreActivity.class);
        // The store screen is allowed to show its message_info view before 添加 is used.
        waitFor(() -> store.findViewById(R.id.message_info) != null);
        click(store, R.id.rl_title_right_container);
        // The request is kept so that a result can be delivered back to My Store at the end.
        Intent request = shadowOf(store).getNextStartedActivityForResult().intent;
        AddGoodsActivity add = start(AddGoodsActivity.class, request);

        type(add, R.id.et_goods_name, "明前龙井");
        type(add, R.id.et_goods_price, "88.8");
        type(add, R.id.et_goods_storage, "30");
        type(add, R.id.et_goods_postage, "12.5");
        type(add, R.id.et_goods_describe, "春茶<新品>");

        click(add, R.id.rl_category_container);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView categories = popup().findViewById(R.id.lv_pop_category_content);
        // The popup lists categories in the order they were created.
        assertEquals(Arrays.asList("坚果", "茶叶"), rows(categories, R.id.tv_category_name));
        tapRow(categories, "茶叶");
        assertEquals("茶叶", text(add, R.id.tv_category_name));

        GridView goodsImages = add.findViewById(R.id.gv_goods_image);
        // Tapping the first grid cell opens the photo chooser popup read on the next line.
        tapCell(goodsImages, 0);
        popup().findViewById(R.id.tv_take_photo).performClick();
        String photoFile = answerCamera(add).getName();
        waitForToast("图片上传成功");
        // One uploaded photo gives a count of 2, so the grid holds one cell beyond the pictures.
        assertEquals(2, goodsImages.getAdapter().getCount());

        GridView describeImages = add.findViewById(R.id.gv_describe_image);
        tapCell(describeImages, 0);
        popup().findViewById(R.id.tv_choose_from_album).performClick();
        // The cropped file takes the album name with an "S" in front, which is why it is looked up
        // below as "Stea.png".
        answerAlbum(add, "tea.png");
        answerCrop(add);
        waitFor(() -> describeImages.getAdapter().getCount() == 2);

        click(add, R.id.rl_title_right_container);
        waitForToast("添加商品成功");
        assertTrue(add.isFinishing());
        Map<String, Object> goods = server.product(phone, "明前龙井");
        // Money values are stored with two decimals: 88.8 becomes "88.80" and 12.5 becomes
        // "12.50".
        assertEquals("88.80", goods.get("min_price"));
        assertEquals("30", goods.get("stock"));
        assertEquals("12.50", goods.get("freight"));
        assertEquals("2", goods.get("is_recommend"));
        assertEquals(tea.getId(), goods.get("category_id"));
        String photo = uploaded(photoFile);
        String picture = uploaded("Stea.png");
        // Only the camera photo goes into images; the album picture goes only into the description
        // HTML.
        assertEquals(Arrays.asList(photo), goods.get("images"));
        // The description text is HTML-escaped ("<" becomes "&lt;"), wrapped in a paragraph, and
        // each description picture follows it as an img in its own paragraph.
        assertEquals("<p>春茶&lt;新品&gt;</p><p><img src=\"" + picture + "\"/></p>", goods.get("content"));

        // A cancelled result is enough to make My Store reload its list.
        shadowOf(store).receiveResult(request, Activity.RESULT_CANCELED, null);
        // the empty-store tip gives way to the list again
        ListView list = view(store, R.id.lv_my_store_content);
        waitFor(() -> rows(list, R.id.tv_goods_name).equals(Arrays.asList("明前龙井")));
    }

    /** Checks, in order, each with its message; nothing is sent. Back asks before leaving. */
    @Test
    public void refusesIncompleteGoodsInOrder() {
        String phone = newOwner(null);
        AddGoodsActivity add = start(AddGoodsActivity.class);
        finishAndExpect(add, "请填写商品名称");
        type(add, R.id.et_goods_name, "半成品");
        finishAndExpect(add, "请填写商品价格");
        type(add, R.id.et_goods_price, ".");
        // "." brings the same message as the empty price did, so the toasts are cleared first;
        // otherwise the old toast would satisfy the check.
        ShadowToast.reset();
        finishAndExpect(add, "请填写商品价格");
        type(add, R.id.et_goods_price, "0");
        // Zero gets its own message, and 1000000 is one above the allowed 999999.
        finishAndExpect(add, "商品价格为0");
        type(add, R.id.et_goods_price, "1000000");
        finishAndExpect(add, "商品价格必须在0～999999");
        type(add, R.id.et_goods_price, "9.9");
        finishAndExpect(add, "请填写商品库存");
        type(add, R.id.et_goods_storage, "0");
        finishAndExpect(add, "商品库存为0");
        type(add, R.id.et_goods_storage, "5");
        finishAndExpect(add, "请填写商品运费");
        // A postage of 0 is accepted, so the next complaint is the missing goods picture.
        type(add, R.id.et_goods_postage, "0");
        finishAndExpect(add, "请至少上传一张商品图片");
        assertNull(server.product(phone, "半成品"));

        // Back does not leave at once; it shows a confirm dialog, and the form finishes only after
        // that dialog is confirmed.
        add.onBackPressed();
        assertEquals("确定要返回吗？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.content_text)).getText().toString());
        confirmDialog();
        assertTrue(add.isFinishing());
    }

    /**
     * Submits and compares the latest toast. A repeated message can match a stale toast, so
     * callers reset toasts where that matters.
     */
    private static void finishAndExpect(AddGoodsActivity add, String message) {
        click(add, R.id.rl_title_right_container);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}

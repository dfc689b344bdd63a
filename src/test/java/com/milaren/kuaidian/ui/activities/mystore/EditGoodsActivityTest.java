/*
 * Robolectric tests for editing goods: opening the filled form from a row of My Store, adding a
 * cropped album picture and saving new values, deleting the goods from the form, and saving goods
 * that were deleted on the server in the meantime. Goods and categories are created through
 * StoreTestBase helpers, and the server's product record is the place where results are checked.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;
import com.milaren.kuaidian.task.StoreGoodsTask;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class EditGoodsActivityTest extends StoreTestBase {

    /** My Store's 编辑 on an own item opens the filled form; an album picture is added; the changes are saved (postage a decimal). */
    @Test
    public void editsOwnGoodsOpenedFromMyStore() {
        String phone = newOwner(null);
        GoodsCategoryInfo cakes = addCategory("糕点");
        GoodsCategoryInfo drinks = addCategory("饮品");
        String image1 = server.url() + "/img/cake-1.png";
        String image2 = server.url() + "/img/cake-2.png";
        String id = addGoods(phone, "桃酥", "28", 10, cakes.getId(), true, image1, image2);
        MyStoreActivity store = start(MyStoreActivity.class);
        ListView list = view(store, R.id.lv_my_store_content);
        // The row exists only once My Store has loaded, so the test waits for exactly one row.
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 1);
        // The edit control inside the 桃酥 row starts EditGoodsActivity for result with the goods id
        // as the "id" extra.
        clickInRow(list, "桃酥", R.id.ll_edit_container);
        Intent request = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(EditGoodsActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(id, request.getStringExtra("id"));

        EditGoodsActivity edit = start(EditGoodsActivity.class, request);
        // The category name is the value the test waits on before it reads the other fields.
        waitFor(() -> text(edit, R.id.tv_category_name).equals("糕点"));
        assertEquals("桃酥", text(edit, R.id.et_goods_name));
        // The stored price "28" comes back formatted as "28.00", and the postage shows as "10.0".
        assertEquals("28.00", text(edit, R.id.et_goods_price));
        assertEquals("20", text(edit, R.id.et_goods_storage));
        assertEquals("10.0", text(edit, R.id.et_goods_postage));
        assertEquals("桃酥", text(edit, R.id.et_goods_describe));
        GridView images = edit.findViewById(R.id.gv_goods_image);
        // Two stored pictures give three cells, so cell 2, tapped below, is the one after the
        // pictures.
        assertEquals(3, images.getAdapter().getCount());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_delete_goods).getVisibility());

        // a third picture from the album (a name with a space), cropped in the app's folder
        tapCell(images, 2);
        popup().findViewById(R.id.tv_choose_from_album).performClick();
        answerAlbum(edit, "my cake.png");
        assertEquals("tempfiles", answerCrop(edit).getParentFile().getName());
        // Four cells now means three pictures.
        waitFor(() -> images.getAdapter().getCount() == 4);

        type(edit, R.id.et_goods_price, "."); // a lone point is only waited out
        type(edit, R.id.et_goods_price, "30");
        type(edit, R.id.et_goods_postage, "8.5");
        type(edit, R.id.et_goods_describe, "酥脆");
        click(edit, R.id.rl_category_container);
        waitFor(() -> popup().findViewById(R.id.lv_pop_category_content) != null);
        ListView categories = popup().findViewById(R.id.lv_pop_category_content);
        tapRow(categories, "饮品");
        click(edit, R.id.rl_title_right_container);
        waitForToast("编辑商品成功");
        assertTrue(edit.isFinishing());
        Map<String, Object> goods = server.product(phone, "桃酥");
        // Saved prices use two decimals: 30 becomes "30.00" and 8.5 becomes "8.50".
        assertEquals("30.00", goods.get("min_price"));
        assertEquals("8.50", goods.get("freight"));
        assertEquals(drinks.getId(), goods.get("category_id"));
        // The new text replaces the description; there are no description pictures, so the content
        // is one paragraph.
        assertEquals("<p>酥脆</p>", goods.get("content"));
        // Existing pictures keep their order and the new upload is appended; its name with a space
        // is looked up as typed.
        assertEquals(Arrays.asList(image1, image2, uploaded("my cake.png")), goods.get("images"));
    }

    /** The 删除商品 button asks, deletes the goods on the server and closes the screen. */
    @Test
    public void deletesTheGoodsFromTheEditScreen() {
        String phone = newOwner(null);
        String id = addGoods(phone, "试吃装", "1", "0", true);
        EditGoodsActivity edit = start(EditGoodsActivity.class, intent(EditGoodsActivity.class).putExtra("id", id));
        waitFor(() -> text(edit, R.id.et_goods_name).equals("试吃装"));
        // Goods without a category show 未分类.
        assertEquals("未分类", text(edit, R.id.tv_category_name));

        click(edit, R.id.tv_delete_goods);
        confirmDialog();
        waitForToast("删除成功");
        assertTrue(edit.isFinishing());
        // The confirmed delete removes the product from the server.
        assertNull(server.product(phone, "试吃装"));
    }

    /** Saving goods that are gone from the server shows the server's message and stays open. */
    @Test
    public void showsTheServerMessageWhenSavingFails() {
        String phone = newOwner(null);
        String id = addGoods(phone, "临时商品", "5", "0", true);
        EditGoodsActivity edit = start(EditGoodsActivity.class, intent(EditGoodsActivity.class).putExtra("id", id));
        waitFor(() -> text(edit, R.id.et_goods_name).equals("临时商品"));
        // The goods are deleted behind the open screen, so the save below fails on the server.
        call(cb -> new StoreGoodsTask().deleteGoodsByGet(id, cb));

        click(edit, R.id.rl_title_right_container);
        waitForToast("商品不存在");
        // The server's message is shown as a toast and the form stays open.
        assertTrue(!edit.isFinishing());
    }
}

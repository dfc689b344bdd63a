/*
 * Tests the price editor for distributed goods, with one price row per spec. Each row shows a
 * floor ("售价不得低于…") and a profit, which is the typed price minus that floor. A category picked in
 * the popup is saved to the server at once, while prices are saved only by 完成 after the checks
 * pass. The second test covers refused saves, an empty category name, and a screen whose goods
 * never loaded because the server is out of reach.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ModifySplGoodsPriceActivityTest extends StoreTestBase {

    /**
     * My Store's 改价 on a distributed item opens one price row per spec with its profit; a
     * new category is set at once; 完成 saves the prices.
     */
    @Test
    public void setsThePriceAndCategoryOfADistributedItem() {
        String phone = newOwner(null);
        GoodsCategoryInfo gifts = addCategory("礼盒");
        // Puts the market item "501" in the new owner's store as a distributed item, named 每日坚果礼盒
        // with two specs.
        shelveMarketGoods("501");
        MyStoreActivity store = start(MyStoreActivity.class);
        ListView list = view(store, R.id.lv_my_store_content);
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 1);
        // A distributed item's row offers only 改价 as its edit action.
        assertEquals(Arrays.asList("改价"), rows(list, R.id.tv_edit_goods));
        assertEquals(View.VISIBLE, row(list, rowWith(list, "每日坚果礼盒")).findViewById(R.id.iv_retail_tag).getVisibility());
        clickInRow(list, "每日坚果礼盒", R.id.ll_edit_container);
        // The editor is started for a result, so My Store can react when it finishes.
        Intent request = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(ModifySplGoodsPriceActivity.class.getName(), request.getComponent().getClassName());

        ModifySplGoodsPriceActivity modify = start(ModifySplGoodsPriceActivity.class, request);
        ListView specs = modify.findViewById(R.id.lv_standard);
        waitFor(() -> laidOut(specs) == 2);
        assertEquals("每日坚果礼盒", text(modify, R.id.tv_goods_name));
        assertTrue(text(modify, R.id.tv_spl_number).endsWith("人正在分销此商品"));
        assertEquals("未分类", text(modify, R.id.tv_category_name));
        assertEquals(Arrays.asList("750g 袋装", "1kg 礼盒"), shown(specs, R.id.tv_standard));
        assertEquals(Arrays.asList("售价不得低于45.00元", "售价不得低于55.00元"), shown(specs, R.id.tv_price_tips));
        // The profit is the price minus the floor. With both specs priced 59: 59 − 45 = 14.00 and
        // 59 − 55 = 4.00.
        assertEquals(Arrays.asList("14.00", "4.00"), shown(specs, R.id.tv_profit));

        waitForAnswers(); // the categories come in an answer of their own
        click(modify, R.id.rl_category_container);
        tapRow((ListView) popup().findViewById(R.id.lv_pop_category_content), "礼盒");
        assertEquals("礼盒", text(modify, R.id.tv_category_name));
        waitForToast("编辑商品分类成功");
        // The category is stored on the server before any price is saved.
        assertEquals(gifts.getId(), server.product(phone, "每日坚果礼盒").get("category_id"));

        ((EditText) specs.getChildAt(0).findViewById(R.id.et_price)).setText("66");
        // The profit follows the typed text: 66 − 45 = 21.00.
        assertEquals("21.00", shown(specs, R.id.tv_profit).get(0));
        click(modify, R.id.rl_title_right_container);
        waitForToast("编辑商品价格成功");
        assertTrue(modify.isFinishing());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> stocks = (List<Map<String, Object>>) server.product(phone, "每日坚果礼盒").get("stocks");
        // Only the edited spec changes, so the second stays at 59.00.
        assertEquals("66.00", stocks.get(0).get("price"));
        assertEquals("59.00", stocks.get(1).get("price"));
    }

    /** Checks: 完成 before any edit, or a price under the supply price, is refused; a category needs a name. */
    @Test
    public void refusesAPriceBelowTheSupplyPrice() {
        String phone = newOwner(null);
        shelveMarketGoods("501");
        String id = (String) server.product(phone, "每日坚果礼盒").get("id");
        ModifySplGoodsPriceActivity modify = start(ModifySplGoodsPriceActivity.class,
                intent(ModifySplGoodsPriceActivity.class).putExtra("id", id));
        ListView specs = modify.findViewById(R.id.lv_standard);
        waitFor(() -> laidOut(specs) == 2);

        click(modify, R.id.rl_title_right_container);
        assertEquals("商品售价不得低于45.00元", ShadowToast.getTextOfLatestToast());
        ((EditText) specs.getChildAt(1).findViewById(R.id.et_price)).setText("50");
        // A price below the floor gives a negative profit: 50 − 55 = −5.00.
        assertEquals("-5.00", shown(specs, R.id.tv_profit).get(1));
        click(modify, R.id.rl_title_right_container);
        assertEquals("商品售价不得低于45.00元", ShadowToast.getTextOfLatestToast());
        // a lone "." is waited out; a good price in another row does not let the low one through
        ((EditText) specs.getChildAt(0).findViewById(R.id.et_price)).setText(".");
        ((EditText) specs.getChildAt(0).findViewById(R.id.et_price)).setText("66");
        // Clearing toasts makes the next assertion see only the toast from this click.
        ShadowToast.reset();
        click(modify, R.id.rl_title_right_container);
        assertEquals("商品售价不得低于45.00元", ShadowToast.getTextOfLatestToast());

        click(modify, R.id.rl_category_container);
        popup().findViewById(R.id.tv_add_category).performClick();
        // Confirming with an empty name is refused with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("分类名称为空", ShadowToast.getTextOfLatestToast());
        waitForAnswers();
        // None of the refused saves reached the server: spec 1 keeps 59.00, not 50.
        assertEquals("59.00", ((Map<?, ?>) ((List<?>) server.product(phone, "每日坚果礼盒").get("stocks")).get(1)).get("price"));

        // with the goods not loaded (the server out of reach) 完成 does nothing
        letCachedAnswersExpire();
        String address = System.getProperty("stubs.server");
        // Port 1 on the loopback address has no server, so the goods load fails. The finally block
        // restores the address for the tests that follow.
        System.setProperty("stubs.server", "http://127.0.0.1:1");
        try {
            ModifySplGoodsPriceActivity unloaded = start(ModifySplGoodsPriceActivity.class,
                    intent(ModifySplGoodsPriceActivity.class).putExtra("id", id));
            waitForAnswers();
            ShadowToast.reset();
            click(unloaded, R.id.rl_title_right_container);
            // Without loaded goods there is nothing to check or save, so not even a refusal toast
            // appears.
            assertNull(ShadowToast.getLatestToast());
        } finally {
            System.setProperty("stubs.server", address);
        }
    }

    /** The texts the list's rows show now. */
    private static List<String> shown(ListView list, int id) {
        // Only child views exist here, so rows outside the laid-out area are not included, and
        // index i counts from the first visible row.
        String[] texts = new String[list.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
        }
        return Arrays.asList(texts);
    }
}

/*
 * Robolectric tests for the banner picker: a preset banner handed back to EditStoreActivity and
 * saved with the shop, and a custom banner uploaded from a cropped album picture and then replaced
 * by a camera photo. EditStore is fed a ShopInfo fetched through ShopTask, the same extra My Store
 * passes, and the picker's result intent is delivered back to it by hand.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.ShopTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangeStoreBrandActivityTest extends StoreTestBase {

    /**
     * Fetches the current shop through ShopTask, checks its name, and opens EditStore with it as
     * the "shopInfo" extra.
     */
    private EditStoreActivity editStore(String shopName) {
        ShopInfo shop = (ShopInfo) call(cb -> new ShopTask().getShopInfoByGet(cb));
        assertEquals(shopName, shop.getShopName());
        return start(EditStoreActivity.class, intent(EditStoreActivity.class).putExtra("shopInfo", shop));
    }

    /** Pick a preset banner; EditStore keeps it, counts it as a change and saves it. */
    @Test
    public void presetBannerIsSavedWithTheShop() {
        String phone = newOwner("招牌店");
        EditStoreActivity edit = editStore("招牌店");
        click(edit, R.id.rl_store_brand_container);
        Intent brandIntent = shadowOf(edit).getNextStartedActivity();
        // A shop that has no banner passes an empty string to the picker.
        assertEquals("", brandIntent.getStringExtra("shop_banner"));
        ChangeStoreBrandActivity brand = start(ChangeStoreBrandActivity.class, brandIntent);

        click(brand, R.id.iv_default_brand2);
        click(brand, R.id.rl_title_right_container);
        assertTrue(brand.isFinishing());
        Intent result = shadowOf(brand).getResultIntent();
        // The second preset returns a fixed URL on the static host.
        assertEquals("http://static.shop.example/uploads/shop/default_banner2.jpg", result.getStringExtra("shop_banner"));

        // Receiving the banner counts as a change, so back brings up the save dialog and
        // confirming it saves.
        shadowOf(edit).receiveResult(brandIntent, Activity.RESULT_OK, result);
        edit.onBackPressed();
        sweetDialog().findViewById(R.id.confirm_button).performClick();
        waitForToast("编辑店铺成功");
        assertEquals("http://static.shop.example/uploads/shop/default_banner2.jpg", server.account(phone).get("mall_banner"));

        // a shop whose answer carries no banner at all takes the returned one as a change too
        ShopInfo bare = (ShopInfo) call(cb -> new ShopTask().getShopInfoByGet(cb));
        // A null banner is the case where any returned banner must differ from the stored one.
        bare.setBannerUrl(null);
        EditStoreActivity unset = start(EditStoreActivity.class, intent(EditStoreActivity.class).putExtra("shopInfo", bare));
        click(unset, R.id.rl_store_brand_container);
        shadowOf(unset).receiveResult(shadowOf(unset).getNextStartedActivity(), Activity.RESULT_OK, result);
        unset.onBackPressed();
        // The screen stays open because back showed the save dialog instead of finishing.
        assertFalse(unset.isFinishing());
    }

    /** 自定义: an album picture (a name with a space) is cropped to 640×200 and uploaded as a banner, on a fresh phone; then a camera photo replaces it. */
    @Test
    public void customBannerComesFromTheAlbumOrTheCamera() throws Exception {
        String phone = newOwner("自定义店");
        ChangeStoreBrandActivity brand = start(ChangeStoreBrandActivity.class,
                intent(ChangeStoreBrandActivity.class).putExtra("shop_banner", "http://static.shop.example/old.jpg"));

        click(brand, R.id.tv_custom_brand);
        clickInPopup(R.id.tv_choose_from_album);
        answerAlbum(brand, "my banner.png");
        // The crop output lies in the tempfiles folder, and lastCrop holds the crop request just
        // answered, with a size of 640×200.
        assertEquals("tempfiles", answerCrop(brand).getParentFile().getName());
        assertEquals(640, lastCrop.getIntExtra("outputX", 0));
        assertEquals(200, lastCrop.getIntExtra("outputY", 0));
        waitForToast("Banner图片上传成功");
        // Banner uploads are recorded with uploadtype "2".
        assertEquals("2", uploads(phone).get(0).get("uploadtype"));

        // The second upload shows the same toast text, so the toasts are cleared first to make the
        // wait see the new one.
        ShadowToast.reset();
        click(brand, R.id.tv_custom_brand);
        clickInPopup(R.id.tv_take_photo);
        answerCamera(brand);
        waitForToast("Banner图片上传成功");
        assertEquals(2, uploads(phone).size());
        assertEquals("2", uploads(phone).get(1).get("uploadtype"));

        click(brand, R.id.rl_title_right_container);
        // The picker returns the URL of the newest upload, not the first one.
        assertEquals(uploads(phone).get(1).get("url"), shadowOf(brand).getResultIntent().getStringExtra("shop_banner"));
    }
}

/*
 * Robolectric tests for editing a shop: renaming it from My Store's header with a cropped album
 * logo and Alipay switched off, uploading logos one after another, and the save prompt that back
 * shows only after a change. EditStoreActivity receives a ShopInfo as the "shopInfo" extra,
 * fetched through ShopTask or taken from the intent My Store starts, and changes are checked on
 * the server account, in preferences and on My Store after it gets a result.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.ShopTask;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

public class EditStoreActivityTest extends StoreTestBase {

    /**
     * From My Store's header, set a cropped album logo on a fresh phone, rename the shop and switch Alipay
     * off; My Store shows the new name.
     */
    @Test
    public void editsShopFromMyStore() throws Exception {
        String phone = newOwner("老店");
        MyStoreActivity myStore = start(MyStoreActivity.class);
        // The header shows the name only once the shop has loaded, so the click waits for it.
        waitFor(() -> text(myStore, R.id.tv_shop_name).equals("老店"));
        click(myStore, R.id.rl_info_container);
        Intent editIntent = shadowOf(myStore).getNextStartedActivity();
        assertEquals(EditStoreActivity.class.getName(), editIntent.getComponent().getClassName());
        EditStoreActivity activity = start(EditStoreActivity.class, editIntent);
        assertEquals("老店", text(activity, R.id.et_shop_name));

        type(activity, R.id.et_shop_name, "");
        click(activity, R.id.rl_title_right_container);
        waitForToast("店铺名称为空");
        // a shop whose answer carries no name is refused the same way
        ShopInfo nameless = (ShopInfo) editIntent.getSerializableExtra("shopInfo");
        nameless.setShopName(null);
        EditStoreActivity unnamed = start(EditStoreActivity.class, intent(EditStoreActivity.class).putExtra("shopInfo", nameless));
        // The toasts are cleared first so that the message read next comes from the unnamed screen
        // and not from the empty-name check above.
        ShadowToast.reset();
        click(unnamed, R.id.rl_title_right_container);
        assertEquals("店铺名称为空", ShadowToast.getTextOfLatestToast());

        // From here on the first screen is edited again, with its name still empty until it is
        // retyped below.
        click(activity, R.id.rl_store_icon_container);
        clickInPopup(R.id.tv_choose_from_album);
        answerAlbum(activity, "my logo.png");
        File crop = answerCrop(activity);
        assertEquals("tempfiles", crop.getParentFile().getName());
        String logo = crop.getName();
        // Logo crops on this screen ask for 640 pixels wide.
        assertEquals(640, lastCrop.getIntExtra("outputX", 0));
        waitForToast("logo上传成功");

        type(activity, R.id.et_shop_name, "新店");
        // Toggling tb_ali_pay turns mobile Alipay off ("0"); the is_vgwxpay_isavailable flag stays
        // "1".
        click(activity, R.id.tb_ali_pay);
        click(activity, R.id.rl_title_right_container);
        waitForToast("编辑店铺成功");
        assertTrue(activity.isFinishing());
        Map<String, Object> account = server.account(phone);
        assertEquals("新店", account.get("shopname"));
        assertEquals("0", account.get("is_mobilealipay_isavailable"));
        assertEquals("1", account.get("is_vgwxpay_isavailable"));
        assertEquals(uploaded(logo), account.get("mall_logo"));
        assertEquals("新店", PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "shopname", null, "AppPref"));

        letCachedAnswersExpire(); // the shop-info GET of a moment ago is still cached
        // A cancelled result still makes My Store reload the shop name.
        shadowOf(myStore).receiveResult(editIntent, android.app.Activity.RESULT_CANCELED, null);
        waitFor(() -> text(myStore, R.id.tv_shop_name).equals("新店"));
    }

    /** Each logo upload sends only its own picture (type 3); the last one's URL is saved as the logo. */
    @Test
    public void eachUploadSendsOnlyItsOwnPicture() throws Exception {
        String phone = newOwner("图标店");
        EditStoreActivity activity = start(EditStoreActivity.class, intent(EditStoreActivity.class).putExtra("shopInfo", shopInfo()));
        File[] photos = new File[2];
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            click(activity, R.id.rl_store_icon_container);
            clickInPopup(R.id.tv_take_photo);
            // The extra argument is 8, then 16, and each upload's recorded size is later matched
            // to its own file.
            photos[i] = answerCamera(activity, 8 + 8 * i);
            waitForToast("logo上传成功");
            // Each round adds exactly one upload, so earlier pictures are not sent again.
            assertEquals(i + 1, uploads(phone).size());
        }
        List<Map<String, Object>> uploads = uploads(phone);
        assertEquals(photos[0].length() + "", uploads.get(0).get("size"));
        assertEquals(photos[1].length() + "", uploads.get(1).get("size"));
        assertEquals("3", uploads.get(1).get("uploadtype"));
        // The stored name ends with "_" and the file's own name.
        assertTrue(((String) uploads.get(1).get("name")).endsWith("_" + photos[1].getName()));

        click(activity, R.id.rl_title_right_container);
        waitForToast("编辑店铺成功");
        // The last upload's URL is the one saved as the logo.
        assertEquals(uploads.get(1).get("url"), server.account(phone).get("mall_logo"));
    }

    /** Back asks to save only after a change, a new logo included: 立即保存 saves, 不保存 drops the change. */
    @Test
    public void backAsksToSaveOnlyAfterChanges() throws Exception {
        String phone = newOwner("返回店");
        ShopInfo shop = shopInfo();
        EditStoreActivity unchanged = start(EditStoreActivity.class, intent(EditStoreActivity.class).putExtra("shopInfo", shop));
        unchanged.onBackPressed();
        // With nothing changed, back finishes at once without a dialog.
        assertTrue(unchanged.isFinishing());

        EditStoreActivity renamed = start(EditStoreActivity.class, intent(EditStoreActivity.class).putExtra("shopInfo", shop));
        type(renamed, R.id.et_shop_name, "不要的名字");
        renamed.onBackPressed();
        assertFalse(renamed.isFinishing());
        SweetAlertDialog dialog = sweetDialog();
        assertEquals("店铺内容已修改，是否保存", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        // The cancel button (不保存) finishes the screen without saving, so the old name stays on the
        // server.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertTrue(renamed.isFinishing());
        assertEquals("返回店", server.account(phone).get("shopname"));

        EditStoreActivity newLogo = start(EditStoreActivity.class, intent(EditStoreActivity.class).putExtra("shopInfo", shop));
        click(newLogo, R.id.rl_store_icon_container);
        clickInPopup(R.id.tv_take_photo);
        // A new logo alone counts as a change, so back shows the dialog again.
        answerCamera(newLogo);
        waitForToast("logo上传成功");
        newLogo.onBackPressed();
        sweetDialog().findViewById(R.id.confirm_button).performClick();
        waitForToast("编辑店铺成功");
        assertTrue(newLogo.isFinishing());
        // Confirming (立即保存) saves the uploaded logo's URL.
        assertEquals(uploads(phone).get(0).get("url"), server.account(phone).get("mall_logo"));
    }

    /**
     * Fetches the current shop through ShopTask for use as the "shopInfo" extra.
     */
    private static ShopInfo shopInfo() {
        return (ShopInfo) call(cb -> new ShopTask().getShopInfoByGet(cb));
    }
}

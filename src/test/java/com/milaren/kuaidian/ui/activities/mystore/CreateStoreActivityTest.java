/*
 * Robolectric tests for creating a shop: naming it and setting a camera logo, after which the
 * account is updated and MyStoreActivity starts, and a cropped album logo with a name made only of
 * spaces, which the screen lets through but the server refuses. Uploads and account fields are
 * read back from the test server.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CreateStoreActivityTest extends StoreTestBase {

    /** A new owner names the shop and sets a camera logo; the shop is created and MyStore opens. */
    @Test
    public void createsShopWithCameraLogo() throws Exception {
        String phone = newOwner(null);
        CreateStoreActivity activity = start(CreateStoreActivity.class);

        // An empty name is refused before any logo is set.
        click(activity, R.id.tv_finish);
        waitForToast("店铺名称为空");

        click(activity, R.id.iv_shop_avatar);
        clickInPopup(R.id.tv_take_photo);
        File photo = answerCamera(activity);
        waitForToast("Logo图片上传成功");
        List<Map<String, Object>> uploads = uploads(phone);
        assertEquals(1, uploads.size());
        // Logo uploads are recorded with uploadtype "3", and the recorded size equals the photo's
        // length in bytes.
        assertEquals("3", uploads.get(0).get("uploadtype"));
        assertEquals(photo.length() + "", uploads.get(0).get("size"));

        type(activity, R.id.et_shop_name, "小林的店");
        click(activity, R.id.tv_finish);
        waitForToast("创建店铺成功");
        // On success the screen starts MyStoreActivity and finishes itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyStoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Map<String, Object> account = server.account(phone);
        assertEquals("小林的店", account.get("shopname"));
        assertEquals(uploads.get(0).get("url"), account.get("mall_logo"));
        assertEquals("1", account.get("is_vgwxpay_isavailable"));
        // The new shop name is also kept in the AppPref preferences.
        assertEquals("小林的店", PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "shopname", null, "AppPref"));
    }

    /** An album logo is cropped to 80×80 before upload; a name of spaces passes the screen but not the server. */
    @Test
    public void albumLogoIsCroppedAndBlankNameFails() throws Exception {
        String phone = newOwner(null);
        CreateStoreActivity activity = start(CreateStoreActivity.class);

        click(activity, R.id.iv_shop_avatar);
        clickInPopup(R.id.tv_choose_from_album);
        answerAlbum(activity, "IMG_7.png");
        File cropped = answerCrop(activity);
        // The crop output name is the album name with an "S" in front, here IMG_7.png becoming
        // SIMG_7.png.
        assertEquals("SIMG_7.png", cropped.getName());
        // Logo crops ask for 80 pixels wide, much smaller than the 640 used for banners.
        assertEquals(80, lastCrop.getIntExtra("outputX", 0));
        waitForToast("Logo图片上传成功");
        assertEquals(cropped.length() + "", uploads(phone).get(0).get("size"));

        // Two spaces are not empty to the screen's check, so the request goes out and the server's
        // refusal shows as the failure toast.
        type(activity, R.id.et_shop_name, "  ");
        click(activity, R.id.tv_finish);
        waitForToast("创建店铺失败");
        assertEquals("", server.account(phone).get("shopname"));
        // On failure no next screen is started and the account's shopname stays "".
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}

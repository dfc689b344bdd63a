/*
 * Exercises the company brand editor. Its save checks run in a fixed order (poster, then brand
 * story, then phone), each failing check shows a toast and leaves the server without a brand
 * record, and a passing save stores every field and finishes the screen. Poster images come from
 * the camera or the album, both reached through the photo popup. The test plays the camera or crop
 * app by writing a PNG into the URI the screen handed out and sending back RESULT_OK. A second
 * test checks that Back with unsaved edits asks to save, then saves without those checks.
 */
package com.milaren.kuaidian.ui.activities.allstaffdistribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.DistributionScreens;
import com.milaren.kuaidian.MediaStoreStandIn;
import com.milaren.kuaidian.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Editing the company brand info. */
public class CompanyBrandInfoActivityTest extends DistributionScreens {

    private static Map<String, Object> brandOf(String phone) {
        // Finds the brand record owned by this phone's account by matching its uid against the
        // account id. It returns null when the account has saved no brand yet, which the first
        // test asserts while the phone field is still empty.
        Object uid = server.account(phone).get("id");
        return server.records("brand").stream().filter(b -> uid.equals(b.get("uid"))).findFirst().orElse(null);
    }

    private static CompanyBrandInfoActivity open() {
        CompanyBrandInfoActivity brand = start(CompanyBrandInfoActivity.class);
        // Waits for the screen's first load before returning, so each test types into a form that
        // has already been filled from the server.
        waitForLoaded(brand);
        return brand;
    }

    /** Taps the poster and picks this row of the photo popup; returns what the screen started. */
    private static Intent posterFrom(CompanyBrandInfoActivity brand, int row) {
        MediaStoreStandIn.install();
        click(brand, R.id.iv_company_poster);
        // The popup is taken as the latest one the application shadow recorded, so it must be read
        // right after the poster tap.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
        return waitForStarted();
    }

    /** Writes a small PNG into the file a camera or crop was given; its folder must exist already. */
    private static void writePng(Uri file) throws Exception {
        // The image is 64 by 20 pixels, filled green; it only needs to be a decodable PNG for the
        // screen to upload.
        Bitmap bitmap = Bitmap.createBitmap(64, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // Writes to the URI's path, so the URI must be a file URI. Nothing here creates the parent
        // folder.
        try (FileOutputStream out = new FileOutputStream(file.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Takes the poster with the camera. */
    private static void takePoster(CompanyBrandInfoActivity brand) throws Exception {
        Intent camera = posterFrom(brand, R.id.tv_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output file through EXTRA_OUTPUT. The result below carries
        // no data, so the screen has to read the image from that file.
        writePng(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(brand).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("图片上传成功");
    }

    /** Picks the poster from the album on a fresh phone, through the system crop. */
    private static void pickPoster(CompanyBrandInfoActivity brand) throws Exception {
        Intent pick = posterFrom(brand, R.id.tv_choose_from_album);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(brand).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        Intent crop = waitForStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePng(crop.getParcelableExtra("output"));
        // The crop output must sit in a folder named tempfiles; writePng succeeds only because
        // that folder already exists.
        assertEquals("tempfiles", new File(((Uri) crop.getParcelableExtra("output")).getPath()).getParentFile().getName());
        // The result is an empty intent, so the screen takes the cropped image from the output URI
        // it chose itself.
        shadowOf(brand).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitForToast("图片上传成功");
    }

    @Test
    public void checksPosterStoryAndPhoneThenSaves() throws Exception {
        String phone = Accounts.registerAndLogin("");
        CompanyBrandInfoActivity brand = open();
        type(brand, R.id.et_company_name, "青禾农场");
        type(brand, R.id.et_company_slogan, "好米青禾种");

        click(brand, R.id.rl_title_right_container);
        // The name and slogan are filled but there is no poster, so the first check to fail is the
        // poster.
        assertEquals("企业宣传图为空", ShadowToast.getTextOfLatestToast());
        pickPoster(brand);
        // Clearing the toasts between the two picks means the waitForToast in takePoster must see
        // a new success toast, not the album's.
        ShadowToast.reset();
        takePoster(brand);
        // Once an upload has succeeded, the upload placeholder is hidden.
        assertEquals(View.GONE, brand.findViewById(R.id.ll_upload_container).getVisibility());
        click(brand, R.id.rl_title_right_container);
        assertEquals("品牌故事为空", ShadowToast.getTextOfLatestToast());
        type(brand, R.id.et_company_brief_introduce, "东北黑土地上的稻田。");
        click(brand, R.id.rl_title_right_container);
        assertEquals("企业联系方式为空", ShadowToast.getTextOfLatestToast());
        // None of the refused saves reached the server.
        assertEquals(null, brandOf(phone));

        type(brand, R.id.et_company_tel, "4000001111");
        click(brand, R.id.rl_title_right_container);
        waitForToast("更新成功");
        // A successful save finishes the screen. The record is then checked field by field, and
        // the picture is stored as an address under the server's uploads path.
        assertTrue(brand.isFinishing());
        Map<String, Object> saved = brandOf(phone);
        assertEquals("青禾农场", saved.get("name"));
        assertEquals("好米青禾种", saved.get("propaganda"));
        assertEquals("东北黑土地上的稻田。", saved.get("summary"));
        assertEquals("4000001111", saved.get("tel"));
        assertTrue(((String) saved.get("pic")).startsWith(server.url() + "/uploads/"));
    }

    @Test
    public void backWithChangesOffersToSaveWithoutTheChecks() {
        String phone = Accounts.registerAndLogin("");
        CompanyBrandInfoActivity brand = open();
        type(brand, R.id.et_company_brief_introduce, "只写了品牌故事");
        // Only the story was typed, so a normal save would fail the poster check. Confirming this
        // dialog saves anyway and leaves pic as an empty string.
        brand.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("内容已修改，是否保存", ((TextView) ask.findViewById(R.id.content_text)).getText().toString());
        ask.findViewById(R.id.confirm_button).performClick();
        waitForToast("更新成功");
        assertTrue(brand.isFinishing());
        assertEquals("只写了品牌故事", brandOf(phone).get("summary"));
        assertEquals("", brandOf(phone).get("pic"));

        // opened again: the form is filled from the server, and Back without changes just closes
        letCachedAnswersExpire();
        CompanyBrandInfoActivity again = open();
        assertEquals("只写了品牌故事", text(again, R.id.et_company_brief_introduce));
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no question asked
    }
}

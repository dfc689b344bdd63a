/*
 * Robolectric tests for the authentication form that IncomeToCashActivity opens from its Alipay
 * row, each checked against the records the test server keeps. There are four flows: a first
 * submission with a cropped album licence and a camera ID photo, the order of the form's field
 * checks, correction of a rejected record, and the read-only view of a bound account. Each flow
 * starts on the summary screen or on the form itself, answers the activity-for-result requests the
 * form makes, and then reads back the "auth" and "upload" records through the two lookup helpers
 * at the end.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.MediaStoreStandIn;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.domains.AuthInfo;
import com.milaren.kuaidian.task.IncomeToCashTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UserAuthenticationActivityTest extends ScreenTestBase {

    /** A new account fills the form, picks the licence from the album, takes the ID card with the camera. */
    @Test
    public void submitsFirstAuthenticationWithPhotos() throws IOException {
        // The returned phone number is used twice: typed into the form, and as the key that
        // auth(phone) uses to find the stored record.
        String phone = Accounts.registerAndLogin("");
        IncomeToCashActivity summary = start(IncomeToCashActivity.class);
        click(summary, R.id.rl_ali_pay_container);
        // The form is started with the intent the summary screen actually launched, so it gets
        // whatever extras the summary chose for this account.
        UserAuthenticationActivity activity = start(UserAuthenticationActivity.class, waitForStarted());
        type(activity, R.id.et_name, "李小花");
        type(activity, R.id.et_phone, phone);
        type(activity, R.id.et_id_number, "310101199202023456");
        type(activity, R.id.et_id_alipay, "lixh@example.com");

        // 营业执照：相册选图，再经系统裁剪；新手机上裁剪的输出目录还不存在
        MediaStoreStandIn.install();
        click(activity, R.id.iv_license);
        choose(R.id.tv_choose_from_album);
        // Choosing the album row must start an activity for result; the shadow keeps that request
        // so the test can answer it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // Answering the pick with a content URI is what makes the form start the crop request read
        // on the next line.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(640, crop.intent.getIntExtra("outputX", 0));
        // A real PNG is written at the crop's EXTRA_OUTPUT before the OK result is sent, because
        // the form uploads that file rather than anything in the result data.
        File cropped = png(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals("tempfiles", cropped.getParentFile().getName());
        // The result intent is empty, so the form can only find the cropped image through the
        // output URI it chose itself.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Toasts are counted rather than read: one toast means the licence upload has finished,
        // and the ID photo below must raise the count to two.
        waitFor(() -> ShadowToast.shownToastCount() == 1);

        // 身份证：拍照，相机把照片写进页面给的文件
        click(activity, R.id.iv_id_card);
        choose(R.id.tv_take_photo);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = png(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera answers with null data, as a real camera given EXTRA_OUTPUT may do; the form
        // has to read the file it named.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());

        // The form finishing is taken as the sign that the submit call returned successfully.
        click(activity, R.id.tv_audit);
        waitFor(activity::isFinishing);
        Map<String, Object> auth = auth(phone);
        // The fields come back in the order typed, and attestation is "1" after a first
        // submission.
        assertEquals(Arrays.asList("李小花", phone, "310101199202023456", "lixh@example.com", "1"),
                Arrays.asList(auth.get("name"), auth.get("mobile"), auth.get("idnumber"), auth.get("alipayid"),
                        auth.get("attestation")));
        // 保存的是服务器上传接口答复的地址，图片就在那里
        assertTrue(((String) auth.get("idscanitem")).startsWith(server.url() + "/uploads/"));
        // The server prefixes stored names with something ending in "_", so only the suffix is
        // compared with the photo's file name.
        assertTrue(((String) auth.get("idscanitem")).endsWith("_" + photo.getName()));
        // Spaces in the cropped file name come back as underscores in the stored URL, hence the
        // replace before comparing.
        assertTrue(((String) auth.get("license")).endsWith("_" + cropped.getName().replace(' ', '_')));
        // The upload's recorded size equals the photo's byte length, which shows the whole file
        // was sent.
        assertEquals(String.valueOf(photo.length()), upload((String) auth.get("idscanitem")).get("size"));
        // The licence upload is recorded with uploadtype "1".
        assertEquals("1", upload((String) auth.get("license")).get("uploadtype"));
    }

    /** The form is checked field by field before anything is sent; the licence is optional. */
    @Test
    public void checksFieldsInOrder() {
        UserAuthenticationActivity activity = start(UserAuthenticationActivity.class);
        // This count is taken before any clicks; comparing it with the count at the end shows that
        // no auth request was sent.
        int before = server.records("auth").size();
        // Each row holds the toast expected after a submit, then a field id name and the value to
        // type before that submit; the first row types nothing. For example, the second row fills
        // et_name and then expects the phone-empty message. No row mentions the licence, so the
        // last message is about the ID photo.
        String[][] steps = {{"姓名不能为空！", "", ""}, {"电话不能为空！", "et_name", "李小花"},
                {"身份证不能为空！", "et_phone", "13612345678"}, {"支付宝账号不能为空！", "et_id_number", "310101199202023456"},
                {"请上传身份证照片！", "et_id_alipay", "lixh@example.com"}};
        for (String[] step : steps) {
            if (!step[1].isEmpty()) {
                // getIdentifier turns the field name in the table into its R.id value at run time.
                type(activity, activity.getResources().getIdentifier(step[1], "id", activity.getPackageName()), step[2]);
            }
            click(activity, R.id.tv_audit);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());
        assertEquals(before, server.records("auth").size());
    }

    /** A rejected record shows its state and reason, is prefilled, and goes through the edit call. */
    @Test
    public void rejectedAuthenticationIsCorrected() {
        String phone = Accounts.registerAndLogin("");
        AuthInfo info = new AuthInfo();
        info.setName("王大力");
        info.setMobile(phone);
        // The short id number goes in so that the record comes back rejected with the reason
        // asserted further down.
        info.setIdNumber("12345");
        info.setAliPayId("wangdl@example.com");
        info.setIdCardImgUrl(server.url() + "/img/idcard-x.png");
        // The record is created through the task directly, before any screen opens.
        call(callback -> new IncomeToCashTask().addAuthInfoByPost(info, callback));

        IncomeToCashActivity summary = start(IncomeToCashActivity.class);
        // A one-element array holds the intent because the lambda below may only capture
        // effectively final variables.
        Intent[] intent = new Intent[1];
        // The summary may not yet know the record exists, so the row is clicked again until the
        // started intent carries isSubmittedFlag true; each try overwrites intent[0].
        waitFor(() -> {
            click(summary, R.id.rl_ali_pay_container);
            intent[0] = waitForStarted();
            return intent[0].getBooleanExtra("isSubmittedFlag", false);
        });
        // A rejected record is not bound, so bindFlag must be false; true is the default so that a
        // missing extra fails.
        assertFalse(intent[0].getBooleanExtra("bindFlag", true));
        UserAuthenticationActivity activity = start(UserAuthenticationActivity.class, intent[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_reject_reason_linear).getVisibility());
        assertEquals("认证未通过", text(activity, R.id.tv_attestation_content));
        assertEquals("身份证号格式不正确", text(activity, R.id.tv_reject_reason_content));
        assertEquals("王大力", text(activity, R.id.et_name));

        // Only the id number is corrected; everything else stays as prefilled from the rejected
        // record.
        type(activity, R.id.et_id_number, "31010119920202345X");
        click(activity, R.id.tv_audit);
        waitFor(activity::isFinishing);
        assertEquals("1", auth(phone).get("attestation"));
        // The ID image URL is the one from the prefill, so no new upload took place.
        assertEquals(server.url() + "/img/idcard-x.png", auth(phone).get("idscanitem"));
        String uid = (String) server.account(phone).get("id");
        // Exactly one auth record for this uid shows that the correction edited the record instead
        // of adding one.
        assertEquals(1, server.records("auth").stream().filter(a -> uid.equals(a.get("uid"))).count());
    }

    /** The bound owner sees the record read-only, without the submit button. */
    @Test
    public void boundAuthenticationIsReadOnly() {
        // OWNER and PASSWORD log in an account whose record is already bound.
        login(OWNER, PASSWORD);
        IncomeToCashActivity summary = start(IncomeToCashActivity.class);
        // The row is clicked only after the bind state text shows an account containing "@", so
        // the summary has loaded its data before it builds the intent.
        waitFor(() -> text(summary, R.id.tv_bind_state).contains("@"));
        click(summary, R.id.rl_ali_pay_container);
        Intent intent = waitForStarted();
        assertTrue(intent.getBooleanExtra("bindFlag", false));
        UserAuthenticationActivity activity = start(UserAuthenticationActivity.class, intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_view_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_edit_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_audit).getVisibility());
        assertEquals("姓名：张小米", text(activity, R.id.tv_name));
        assertEquals("支付宝：zhangxm@example.com", text(activity, R.id.tv_id_alipay));
        assertEquals("已认证", text(activity, R.id.tv_view_attestation_content));
        assertFalse(activity.findViewById(R.id.iv_id_card).isEnabled());
    }

    /** Taps a row of the photo chooser that the screen has just shown. */
    private static void choose(int row) {
        // The chooser is found as the application's latest popup window, which is the one the
        // previous click opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // performClick returns true only when a click listener ran, so a row without a handler
        // fails here.
        assertTrue(popup.getContentView().findViewById(row).performClick());
    }

    /** Writes a small picture where the camera or the crop was told to put it. */
    private static File png(Uri uri) throws IOException {
        // The URI's path is used directly as a file path, which works for file: URIs only.
        File file = new File(uri.getPath());
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // try-with-resources closes the stream before the file is returned, so its length is final
        // when callers compare sizes; PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Finds the first "auth" record whose uid is the account's id; get() throws
     * NoSuchElementException when there is none.
     */
    private static Map<String, Object> auth(String phone) {
        String uid = (String) server.account(phone).get("id");
        return server.records("auth").stream().filter(a -> uid.equals(a.get("uid"))).findFirst().get();
    }

    /**
     * Finds the upload record stored under exactly this URL; it throws if there is none.
     */
    private static Map<String, Object> upload(String url) {
        List<Map<String, Object>> uploads = server.records("upload");
        return uploads.stream().filter(u -> url.equals(u.get("url"))).findFirst().get();
    }
}

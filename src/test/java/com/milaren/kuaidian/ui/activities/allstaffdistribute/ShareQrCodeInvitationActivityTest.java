/*
 * Checks the QR code invitation screen, which is started with an InvitationShareInfo extra built
 * by qrIntent. With info fetched for the employer, it shows the brand's title and summary, draws
 * the code, saves it as qr_code.png under a package-named folder in external storage, and shares
 * the brand's QR image. With a null extra, the screen asks the server itself. When that request is
 * refused, the screen stays empty and the save and share buttons do nothing.
 */
package com.milaren.kuaidian.ui.activities.allstaffdistribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.milaren.kuaidian.DistributionScreens;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.task.UnionOpenStoreTask;
import com.milaren.kuaidian.ui.activities.LoginEnterPhoneActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.sharesdk.framework.Platform;

/** Inviting by QR code. */
public class ShareQrCodeInvitationActivityTest extends DistributionScreens {
    private static Intent qrIntent(InvitationShareInfo info) {
        // The info goes into a Bundle as a Serializable under the same key the home screen's QR
        // row uses. A null info still puts the key, just with no value.
        Bundle extras = new Bundle();
        extras.putSerializable("invitationShareInfo", info);
        return intent(ShareQrCodeInvitationActivity.class).putExtras(extras);
    }

    private static File savedQrCode() {
        // This is the file the save button is expected to write: external storage, then a folder
        // named after the app's package, then qr_code.png.
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getPackageName() + "/qr_code.png");
    }

    @Test
    public void drawsTheQrCodeSavesItAndSharesTheBrandPoster() {
        login(EMPLOYER, PASSWORD);
        InvitationShareInfo info = (InvitationShareInfo) call(cb -> new UnionOpenStoreTask().getInvitationStaffInfo(cb));
        ShareQrCodeInvitationActivity qr = start(ShareQrCodeInvitationActivity.class, qrIntent(info));
        assertEquals("禾木优选", text(qr, R.id.tv_company_title));
        assertEquals("十年只做好坚果，产地直采。", text(qr, R.id.tv_company_content));
        ImageView code = qr.findViewById(R.id.iv_qr_code);
        // The code image is drawn asynchronously. The save below is only expected to write a file
        // once it is present.
        waitFor(() -> code.getDrawable() != null);

        // The file is deleted first, so isFile proves this click wrote it and not an earlier run.
        savedQrCode().delete();
        click(qr, R.id.ll_save_qr_code_container);
        assertTrue(savedQrCode().isFile());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        waitForLoaded(qr);
        click(qr, R.id.ll_share_qr_code_container);
        Platform.ShareParams shared = shareToWeibo();
        // The share passes the brand QR address as the image path, not as the image URL.
        assertEquals(server.url() + "/img/brand-qr-10002.png", shared.getImagePath());
    }

    @Test
    public void withoutShareInfoTheScreenStaysBlankAndAServerErrorIsToasted() {
        // not logged in: the brand request is refused
        ShareQrCodeInvitationActivity qr = start(ShareQrCodeInvitationActivity.class, qrIntent(null));
        waitForToast("请重新登录");
        assertEquals(LoginEnterPhoneActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals("", text(qr, R.id.tv_company_title));
        assertNull(((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable());
        savedQrCode().delete();
        click(qr, R.id.ll_save_qr_code_container);
        click(qr, R.id.ll_share_qr_code_container);
        // Without info, neither button acts: no file is written and no chooser dialog appears.
        assertFalse(savedQrCode().exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

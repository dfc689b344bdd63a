/*
 * Drives the employer's all-staff distribution home screen through its rows and its invite button,
 * checking which screen or signed page each row starts and what an invitation shares. Every test
 * logs in first and then starts the screen. The invite test waits for the screen to load before
 * tapping the title's right button, because the share fields come from the loaded invitation info.
 * The last test saves new brand info through the task, then feeds the brand screen's result back,
 * so the next share carries the new name and picture.
 */
package com.milaren.kuaidian.ui.activities.allstaffdistribute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.DistributionScreens;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.BrandInfo;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.task.UnionOpenStoreTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;

/** The all-staff distribution home (employer), and inviting from it. */
public class AllStaffDistributeHomeActivityTest extends DistributionScreens {
    @Test
    public void rowsOpenTheBrandScreenAndSignedPages() {
        login(EMPLOYER, PASSWORD);
        AllStaffDistributeHomeActivity home = start(AllStaffDistributeHomeActivity.class);
        // The right title button is visible for the employer; it is the one that opens the invite
        // dialog below.
        assertEquals("全员分销", text(home, R.id.tv_title_center));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_title_right).getVisibility());

        click(home, R.id.rl_brand_info_container);
        // Each tap is followed by waitForStarted, which returns the intent that tap started. The
        // brand row opens a native screen, while the other three rows are checked with
        // assertSignedPage against a title and an address.
        assertEquals(CompanyBrandInfoActivity.class.getName(), waitForStarted().getComponent().getClassName());
        click(home, R.id.rl_commission_setting_container);
        assertSignedPage(waitForStarted(), "佣金设置", "http://mp.store.example/supplier/product");
        click(home, R.id.rl_staff_achievement_container);
        assertSignedPage(waitForStarted(), "分销员业绩", "http://mp.store.example/supplier/performance/dis_performance");
        click(home, R.id.rl_common_problem_container);
        assertSignedPage(waitForStarted(), "常见问题", "http://mp.store.example/supplier/qa");
    }

    @Test
    public void inviteSharesTheBrandOrOpensItsQrCode() {
        login(EMPLOYER, PASSWORD);
        AllStaffDistributeHomeActivity home = start(AllStaffDistributeHomeActivity.class);
        // The load must finish first: the shared title, URL, text and image all come from the
        // invitation info for brand 10002 with code KD10002.
        waitForLoaded(home);
        click(home, R.id.rl_title_right_container);
        Dialog invite = dialogWith(R.id.tv_share_invitation);
        invite.findViewById(R.id.tv_share_invitation).performClick();
        Platform.ShareParams shared = shareToWeibo();
        assertEquals("禾木优选", shared.getTitle());
        assertEquals(server.url() + "/brand/10002?code=KD10002", shared.getUrl());
        // The Weibo text is the brand summary with the share URL appended directly, with no
        // separator between them.
        assertEquals("十年只做好坚果，产地直采。" + shared.getUrl(), shared.getText());
        assertEquals(server.url() + "/img/brand-10002.png", shared.getImageUrl());

        click(home, R.id.rl_title_right_container);
        // The test reuses the same dialog object for the second tap, so its QR row is clicked
        // without looking the dialog up again.
        invite.findViewById(R.id.tv_qr_code_invitation).performClick();
        Intent qr = waitForStarted();
        assertEquals(ShareQrCodeInvitationActivity.class.getName(), qr.getComponent().getClassName());
        // The started intent carries the invitation info as a Serializable extra under
        // invitationShareInfo, which the QR screen's tests use as well.
        assertEquals("禾木优选", ((InvitationShareInfo) qr.getSerializableExtra("invitationShareInfo")).getTitle());
    }

    @Test
    public void returningFromTheBrandScreenReloadsTheInvitation() {
        // The account is registered with an empty invitation code, so whatever the share shows
        // later comes from the brand saved below.
        Accounts.registerAndLogin("");
        AllStaffDistributeHomeActivity home = start(AllStaffDistributeHomeActivity.class);
        click(home, R.id.rl_brand_info_container);
        Intent brandScreen = waitForStarted();
        // what the brand screen saves
        BrandInfo brand = new BrandInfo();
        brand.setName("青禾农场");
        brand.setPic(server.url() + "/img/qinghe.png");
        brand.setSummary("东北黑土地上的稻田。");
        brand.setPropaganda("");
        brand.setTel("4000001111");
        call(cb -> new UnionOpenStoreTask().addOrUpdateBrandInfo(brand, cb));

        waitForAnswers(); // the first load is over before the reload is counted
        // The number of dialogs shown so far is the baseline: a reload is recognised by a new
        // dialog that appears and is then dismissed.
        int shown = ShadowDialog.getShownDialogs().size();
        // RESULT_CANCELED with no data is enough, since the test expects the home to reload on any
        // return from the brand screen, not only on success.
        shadowOf(home).receiveResult(brandScreen, Activity.RESULT_CANCELED, null);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
        click(home, R.id.rl_title_right_container);
        dialogWith(R.id.tv_share_invitation).findViewById(R.id.tv_share_invitation).performClick();
        Platform.ShareParams shared = shareToWeibo();
        assertEquals("青禾农场", shared.getTitle());
        assertEquals(server.url() + "/img/qinghe.png", shared.getImageUrl());
    }
}

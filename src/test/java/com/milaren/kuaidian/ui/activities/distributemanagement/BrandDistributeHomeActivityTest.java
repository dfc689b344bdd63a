/*
 * Checks the employee's brand distribution home. Each row opens its target, and the invitation
 * from the title bar and from the staff web page carries the supplier's brand title and link.
 * DistributionScreens supplies the signed-page checks, dialog lookup and share capture these tests
 * rely on.
 */
package com.milaren.kuaidian.ui.activities.distributemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.milaren.kuaidian.DistributionScreens;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.ui.activities.allstaffdistribute.ShareQrCodeInvitationActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.CommonWebViewJavaScriptInteractActivity;

import org.junit.Test;

/** The brand distribution home (employee), and inviting from it and from its staff page. */
public class BrandDistributeHomeActivityTest extends DistributionScreens {
    @Test
    public void rowsOpenSignedPagesAndMyOrders() {
        login(EMPLOYEE, PASSWORD);
        BrandDistributeHomeActivity home = start(BrandDistributeHomeActivity.class);
        assertEquals("品牌分销", text(home, R.id.tv_title_center));

        click(home, R.id.rl_brand_product_container);
        // The product page is checked with a null title, unlike the staff and question pages
        // below, which carry titles.
        assertSignedPage(waitForStarted(), null, "http://mp.distrib-site.example/distributor/product");
        click(home, R.id.rl_my_achievement_container);
        assertEquals(DistributeDetailActivity.class.getName(), waitForStarted().getComponent().getClassName());
        click(home, R.id.rl_my_staff_container);
        Intent staff = waitForStarted();
        assertSignedPage(staff, "我的分销员", "http://mp.distrib-site.example/distributor/performance/dis_performance");
        // Only the staff page is opened with isShowInvite set, which later shows the invite button
        // on it; the question page reads the default false.
        assertTrue(staff.getBooleanExtra("isShowInvite", false));
        click(home, R.id.rl_common_problem_container);
        Intent qa = waitForStarted();
        assertSignedPage(qa, "常见问题", "http://mp.distrib-site.example/distributor/qa");
        assertFalse(qa.getBooleanExtra("isShowInvite", false));
    }

    @Test
    public void invitesWithTheSuppliersBrandFromTheHomeAndTheStaffPage() {
        login(EMPLOYEE, PASSWORD);
        BrandDistributeHomeActivity home = start(BrandDistributeHomeActivity.class);
        // waitForLoaded lets the screen's answers arrive before the share dialog is opened.
        waitForLoaded(home);
        click(home, R.id.rl_title_right_container);
        dialogWith(R.id.tv_share_invitation).findViewById(R.id.tv_share_invitation).performClick();
        // The share captured by shareToWeibo carries the supplier brand's title.
        assertEquals("禾木优选", shareToWeibo().getTitle());

        // the staff web page, opened with isShowInvite, fetches the same share info on open
        click(home, R.id.rl_my_staff_container);
        // The intent the staff row started is handed to start, so the web screen runs with its
        // extras.
        CommonWebViewJavaScriptInteractActivity page = start(CommonWebViewJavaScriptInteractActivity.class, waitForStarted());
        waitForLoaded(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_title_right).getVisibility());
        assertEquals("邀请", text(page, R.id.tv_title_right));
        click(page, R.id.rl_title_right_container);
        Dialog invite = dialogWith(R.id.tv_qr_code_invitation);
        invite.findViewById(R.id.tv_qr_code_invitation).performClick();
        Intent qr = waitForStarted();
        assertEquals(ShareQrCodeInvitationActivity.class.getName(), qr.getComponent().getClassName());
        InvitationShareInfo info = (InvitationShareInfo) qr.getSerializableExtra("invitationShareInfo");
        assertEquals("禾木优选", info.getTitle());
        // The QR screen gets a brand link built on the test server's address, with the brand id
        // and the invite code.
        assertEquals(server.url() + "/brand/10002?code=KD10002", info.getUrl());
        // Choosing the QR option also closes the invite dialog.
        assertFalse(invite.isShowing());
    }
}

/*
 * Checks the distribution plan screen: its title, the page loaded into its WebView, the button
 * that starts the market, and the pay flow from a dialog to a payment request. askToPay is shared
 * by both tests and returns the payment intent, which the test then answers with receiveResult.
 * Each outcome is checked through the latest toast and the fx_payed preference, and the first test
 * also checks the account record on the server.
 */
package com.milaren.kuaidian.ui.activities.distributemarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.DistributionScreens;
import com.milaren.kuaidian.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The cross-border distribution plan, and paying from it. */
public class DistributeSpecialActivityTest extends DistributionScreens {

    /**
     * Taps pay now, confirms in the dialog and returns the intent of the payment that was started;
     * the dialog stays open until a success result.
     */
    private static Intent askToPay(DistributeSpecialActivity special) {
        click(special, R.id.tv_pay_right_now);
        Dialog payDialog = dialogWith(R.id.tv_pay);
        assertTrue(payDialog.isShowing());
        payDialog.findViewById(R.id.tv_pay).performClick();
        return awaitPayment();
    }

    @Test
    public void showsThePlanAndLeadsToTheMarketOrThePayment() {
        String phone = Accounts.registerAndLogin("");
        DistributeSpecialActivity special = start(DistributeSpecialActivity.class);
        assertEquals("跨境分销方案", text(special, R.id.tv_title_center));
        WebView page = special.findViewById(R.id.wv_content);
        assertEquals("http://mp.shop.example/kjfx/introduction/index", shadowOf(page).getLastLoadedUrl());

        click(special, R.id.tv_go_to_see);
        assertEquals(DistributeMarketActivity.class.getName(), waitForStarted().getComponent().getClassName());

        // Counting charges before and after means one new charge record proves the tap reached the
        // server, whatever earlier tests stored.
        int charges = server.records("charge").size();
        Intent pay = askToPay(special);
        assertEquals(charges + 1, server.records("charge").size());
        // payWithStandIn answers the payment; the toast and both fx_payed values show that it did
        // not succeed.
        payWithStandIn(special, pay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", pref("fx_payed"));
        assertEquals("0", server.account(phone).get("fx_payed"));
    }

    @Test
    public void eachPaymentAnswerHasItsOwnOutcome() {
        Accounts.registerAndLogin("");
        DistributeSpecialActivity special = start(DistributeSpecialActivity.class);
        Intent pay = askToPay(special);
        Dialog payDialog = dialogWith(R.id.tv_pay);

        // One dialog and one pay intent are answered several times in turn. Each non-success
        // result toasts only its own text, with unknown showing the error_msg extra, and leaves
        // fx_payed at 0 with the dialog open.
        shadowOf(special).receiveResult(pay, Activity.RESULT_OK, payResult("cancel"));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        shadowOf(special).receiveResult(pay, Activity.RESULT_OK, payResult("invalid"));
        assertEquals("支付插件为安装", ShadowToast.getTextOfLatestToast());
        shadowOf(special).receiveResult(pay, Activity.RESULT_OK,
                payResult("unknown").putExtra("error_msg", "渠道错误"));
        assertEquals("渠道错误", ShadowToast.getTextOfLatestToast());
        assertEquals("0", pref("fx_payed"));
        assertTrue(payDialog.isShowing());

        // Only success sets fx_payed to 1 and closes the dialog.
        shadowOf(special).receiveResult(pay, Activity.RESULT_OK, payResult("success"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", pref("fx_payed"));
        assertFalse(payDialog.isShowing());
    }
}

package com.milaren.kuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.ui.activities.distributemarket.CommonWebViewJavaScriptInteractActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.pingplusplus.android.PaymentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** Steps shared by the distribution screen tests. */
public abstract class DistributionScreens extends ScreenTestBase {

    /** The data rows of a list (header and footer rows left out). */
    protected static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected static View row(ListView list, int index) {
        return rows(list).getView(index, null, list);
    }

    protected static String rowText(ListView list, int index, int id) {
        return ((TextView) row(list, index).findViewById(id)).getText().toString();
    }

    /** The latest shown dialog that holds this view (the loading dialog comes and goes). */
    protected static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with view " + id);
    }

    /** Waits until this screen's loading dialog has come and gone. */
    protected static void waitForLoaded(Activity screen) {
        waitFor(() -> {
            Dialog last = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                Context owner = dialog.getContext();
                while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                last = owner == screen ? dialog : last;
            }
            return last != null && !last.isShowing();
        });
    }

    /** The payment the app started once the server made the charge. */
    protected static Intent awaitPayment() {
        Intent pay = waitForStarted();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXPayEntryActivity",
                pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"channel\":\"wx\""));
        return pay;
    }

    /** Runs the billing stand-in on the payment intent and hands its answer to the screen that asked. */
    protected static void payWithStandIn(Activity screen, Intent pay) {
        PaymentActivity billing = Robolectric.buildActivity(PaymentActivity.class, pay).create().get();
        shadowOf(screen).receiveResult(pay, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
    }

    protected static Intent payResult(String result) {
        return new Intent().putExtra("pay_result", result).putExtra("error_msg", "").putExtra("extra_msg", "");
    }

    /** Picks 新浪微博 in the share chooser and returns what was shared there. */
    protected static Platform.ShareParams shareToWeibo() {
        List<Platform.ShareParams> history = ShareSDK.getPlatform(SinaWeibo.NAME).getShareHistory();
        int before = history.size();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals(before + 1, history.size());
        return history.get(before);
    }

    /** A web row: the in-app page with its title and the link signed for this account. */
    protected static void assertSignedPage(Intent web, String title, String page) {
        assertEquals(CommonWebViewJavaScriptInteractActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra("title"));
        Uri link = Uri.parse(web.getStringExtra("link"));
        assertEquals(page, link.getScheme() + "://" + link.getHost() + link.getPath());
        String sid = pref("crypt_id");
        assertTrue(!sid.isEmpty() && sid.equals(link.getQueryParameter("sid")));
        assertEquals(CommonUtils.string2MD5(sid + pref("domain") + link.getQueryParameter("t")), link.getQueryParameter("sign"));
    }
}

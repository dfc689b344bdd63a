/*
 * Drives the in-app web screen: the link and title it opens with, the paths its JavaScript bridge
 * turns into app screens, the Back key walking the page history, and the location prompt. runJs
 * calls the bridge method by reflection as page script would, lets the main looper run, and takes
 * the next started activity. Each call's result is therefore what that one path opened.
 */
package com.milaren.kuaidian.ui.activities.distributemarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.milaren.kuaidian.DistributionScreens;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ui.activities.MainActivity;
import com.milaren.kuaidian.ui.activities.order.OrderDetailActivity;
import com.milaren.kuaidian.ui.activities.order.OrderLogisticsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The in-app web page and its JavaScript navigation bridge. */
public class CommonWebViewJavaScriptInteractActivityTest extends DistributionScreens {

    /** Calls injs.runOnAndroidJavaScript(params) as the page's JavaScript does, and returns what it opened. */
    private static Intent runJs(WebView page, String params) throws Exception {
        // The bridge is the object registered under injs on the WebView, and its method is looked
        // up at run time.
        Object injs = shadowOf(page).getJavascriptInterface("injs");
        Method method = injs.getClass().getMethod("runOnAndroidJavaScript", String.class);
        // setAccessible lets invoke go through even if the bridge's class is not public.
        method.setAccessible(true);
        method.invoke(injs, params);
        // Idling the main looper runs any work the bridge posts there, so the start has happened
        // before the intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNextStartedActivity also removes the intent it returns, so each runJs sees only what
        // its own call started, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loadsTheLinkAndTheBridgeOpensAppScreens() throws Exception {
        login(OWNER, PASSWORD);
        String link = server.url() + "/page/bulletin/1";
        CommonWebViewJavaScriptInteractActivity web = start(CommonWebViewJavaScriptInteractActivity.class,
                intent(CommonWebViewJavaScriptInteractActivity.class).putExtra("title", "坚果节").putExtra("link", link));
        WebView page = web.findViewById(R.id.wv_banner_content);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        assertEquals("坚果节", text(web, R.id.tv_title_center));
        // Without an isShowInvite extra, the title bar's right button stays hidden.
        assertEquals(View.GONE, web.findViewById(R.id.tv_title_right).getVisibility());

        // A path is a command word, then a slash and an argument; order detail gets the order
        // number under ORDER_NO.
        Intent order = runJs(page, "navToOrderDetail/KD201606010003");
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("KD201606010003", order.getStringExtra(OrderLogisticsActivity.ORDER_NO));
        Intent goods = runJs(page, "navToDistributionCommodityDetail/503");
        assertEquals(DistributeMarketGoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("503", goods.getStringExtra("spl_id"));
        // A bare number is taken as a goods id and opens the same goods screen as the explicit
        // command.
        goods = runJs(page, "504");
        assertEquals(DistributeMarketGoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("504", goods.getStringExtra("spl_id"));
        assertEquals(MainActivity.class.getName(), runJs(page, "navToHome").getComponent().getClassName());
        assertEquals(DistributeMarketActivity.class.getName(), runJs(page, "navToDistribution").getComponent().getClassName());
        // An unknown command starts nothing.
        assertNull(runJs(page, "navToNowhere/1"));

        // a link followed inside the page; Back steps back through the page history
        shadowOf(page).pushEntryToHistory(link);
        // The two history entries make going back possible.
        page.loadUrl(server.url() + "/page/bulletin/2");
        shadowOf(page).pushEntryToHistory(server.url() + "/page/bulletin/2");
        // The key listener is read by reflection from the view's listener info, since View has no
        // getter for it.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        // The listener consumes Back and calls goBack once, instead of letting the screen close.
        assertTrue(keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // a page asking for the location gets it only when the user allows it
        List<Boolean> granted = new ArrayList<>();
        GeolocationPermissions.Callback answer = (origin, allow, retain) -> granted.add(allow);
        // The prompt alone answers nothing; the callback runs only when a dialog button is
        // pressed.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.url(), answer);
        assertTrue(granted.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.url(), answer);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Cancel answered false and confirm answered true, in that order.
        assertEquals(Arrays.asList(false, true), granted);
    }
}

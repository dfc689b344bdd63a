/*
 * Checks that the shop preview screen loads the same shop page URL from both of its entry points.
 * From My Store, the intent that My Store started is started by hand. From EditStore, the intent
 * carries a shopUrl extra. The expected URL is built from the stub server's address and the new
 * owner's account id, and it is compared with the last URL the WebView was asked to load.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.ShopTask;

import org.junit.Test;

public class PreviewStoreActivityTest extends StoreTestBase {

    /**
     * Reads the last URL handed to the screen's content WebView, as recorded by its Robolectric
     * shadow.
     */
    private static String shownUrl(PreviewStoreActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    /** My Store (shopInfo extra) and EditStore (shopUrl extra) both open the shop page. */
    @Test
    public void previewsShopPage() {
        String phone = newOwner("预览店");
        String shopUrl = server.url() + "/shop/" + server.account(phone).get("id");
        MyStoreActivity myStore = start(MyStoreActivity.class);
        // Waits until the shown shop name matches the one given to newOwner, so the shop data has
        // loaded before preview is tapped.
        waitFor(() -> text(myStore, R.id.tv_shop_name).equals("预览店"));
        click(myStore, R.id.tv_preview);
        PreviewStoreActivity fromMyStore = start(PreviewStoreActivity.class, shadowOf(myStore).getNextStartedActivity());
        assertEquals("店铺预览", text(fromMyStore, R.id.tv_title_center));
        assertEquals(shopUrl, shownUrl(fromMyStore));

        // Fetches the shop through the app's own ShopTask and passes it to EditStore as its
        // shopInfo extra.
        ShopInfo shop = (ShopInfo) call(cb -> new ShopTask().getShopInfoByGet(cb));
        EditStoreActivity edit = start(EditStoreActivity.class, intent(EditStoreActivity.class).putExtra("shopInfo", shop));
        click(edit, R.id.tv_preview);
        Intent preview = shadowOf(edit).getNextStartedActivity();
        // EditStore's intent must already carry the full URL, not just the shop.
        assertEquals(shopUrl, preview.getStringExtra("shopUrl"));
        assertEquals(shopUrl, shownUrl(start(PreviewStoreActivity.class, preview)));
    }
}

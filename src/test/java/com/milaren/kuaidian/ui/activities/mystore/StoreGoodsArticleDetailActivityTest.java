/*
 * Opens an article from a goods item's article list and checks the detail screen. Its WebView must
 * load the article page URL from the stub server. Sharing to QZone, the second chooser entry, must
 * record the article's title, description, link and image URL in the ShareSDK share history. After
 * Back and a tap on the second article, the test unwraps the share dialog's context down to its
 * Activity. That Activity must be the newly opened detail screen.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.ProductInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class StoreGoodsArticleDetailActivityTest extends StoreTestBase {

    /**
     * The article page loads its URL; the title's share icon shares title, description, thumb and link;
     * after Back, another article's share panel belongs to that article's screen.
     */
    @Test
    public void sharesAGoodsArticle() {
        String phone = newOwner(null);
        // Puts market goods "501" on sale for the new owner, so a goods item with articles exists.
        shelveMarketGoods("501");
        ProductInfo goods = new ProductInfo();
        // Only the id is filled in, taken from the stub server's product record for this owner and
        // goods name.
        goods.setId((String) server.product(phone, "每日坚果礼盒").get("id"));
        StoreGoodsArticleListActivity articles = start(StoreGoodsArticleListActivity.class,
                intent(StoreGoodsArticleListActivity.class).putExtra("storeGoodsInfo", goods));
        ListView list = articles.findViewById(R.id.lv_article);
        // The list is filled from a server answer, so the test waits until the adapter exists and
        // holds both articles.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tapRow(list, "每天一把坚果的好处");
        // The tapped row's intent is only recorded, so it is captured here and started by hand.
        Intent opened = shadowOf(articles).getNextStartedActivity();

        StoreGoodsArticleDetailActivity detail = start(StoreGoodsArticleDetailActivity.class, opened);
        String url = server.url() + "/page/article/1";
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.wv_article_content)).getLastLoadedUrl());

        click(detail, R.id.rl_title_right_container);
        // The chooser's second item is checked to be QZone before it is clicked, so a reordered
        // list fails here and not at the share check.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("QQ空间", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        waitForToast("分享成功");
        List<Platform.ShareParams> shared = ShareSDK.getPlatform(QZone.NAME).getShareHistory();
        // The last history entry is the share just made.
        Platform.ShareParams params = shared.get(shared.size() - 1);
        assertEquals("每天一把坚果的好处", params.getTitle());
        assertEquals("营养师告诉你坚果怎么吃。", params.getText());
        assertEquals(url, params.getUrl());
        assertEquals(server.url() + "/img/article-1.png", params.getImageUrl());

        // Back, then the other article: its share panel is built on the screen now showing
        click(detail, R.id.rl_title_left_container);
        tapRow(list, "送礼就送健康");
        StoreGoodsArticleDetailActivity second = start(StoreGoodsArticleDetailActivity.class,
                shadowOf(articles).getNextStartedActivity());
        click(second, R.id.rl_title_right_container);
        // The dialog's context may be a ContextWrapper around the Activity, so base contexts are
        // unwrapped until an Activity is reached.
        Context panel = ShadowAlertDialog.getLatestAlertDialog().getContext();
        while (!(panel instanceof Activity)) {
            panel = ((ContextWrapper) panel).getBaseContext();
        }
        // An identity check: an equal but different screen, such as the first detail, would fail.
        assertSame(second, panel);
    }
}

/*
 * Follows an on-sale goods item from the My Store list to its article list. It checks the rows'
 * titles, descriptions and creation dates in server order. It opens the help dialog from the title
 * bar and closes it with its button. Tapping a row must start the detail screen with an
 * ArticleInfo whose URL is the server's article page. Last, the session is dropped and the same
 * intent is started again; the refused answer must show a re-login toast and start the phone login
 * screen.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.ArticleInfo;

import com.milaren.kuaidian.ui.activities.LoginEnterPhoneActivity;
import com.milaren.kuaidian.util.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class StoreGoodsArticleListActivityTest extends StoreTestBase {

    /** An on-sale item's 文案 lists its articles; "?" explains them; a row opens the article. */
    @Test
    public void listsTheArticlesOfAGoodsItem() {
        newOwner(null);
        shelveMarketGoods("501");
        MyStoreActivity store = start(MyStoreActivity.class);
        ListView goods = view(store, R.id.lv_my_store_content);
        // Waits until exactly one goods row is laid out before its labels are read.
        waitFor(() -> rows(goods, R.id.tv_goods_name).size() == 1);
        assertEquals(Arrays.asList("文案"), rows(goods, R.id.tv_delete_goods));
        // The 文案 label sits in the row's delete container, so clicking that container is what
        // opens the article list.
        clickInRow(goods, "每日坚果礼盒", R.id.ll_delete_container);
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreGoodsArticleListActivity.class.getName(), opened.getComponent().getClassName());

        // This intent is kept and started again at the end for the expired-session case.
        StoreGoodsArticleListActivity articles = start(StoreGoodsArticleListActivity.class, opened);
        ListView list = articles.findViewById(R.id.lv_article);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("每天一把坚果的好处", "送礼就送健康"), rows(list, R.id.tv_goods_article_title));
        assertEquals(Arrays.asList("营养师告诉你坚果怎么吃。", "节日礼盒推荐文案，可直接转发。"),
                rows(list, R.id.tv_goods_article_description));
        assertEquals(Arrays.asList("2016-06-01", "2016-06-08"), rows(list, R.id.tv_goods_article_create_time));

        click(articles, R.id.rl_title_right_container);
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        intro.findViewById(R.id.tv_known).performClick();
        assertFalse(intro.isShowing());

        tapRow(list, "送礼就送健康");
        Intent detail = shadowOf(articles).getNextStartedActivity();
        assertEquals(StoreGoodsArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The article goes to the detail screen whole, as a Serializable extra under articleInfo.
        ArticleInfo article = (ArticleInfo) detail.getSerializableExtra("articleInfo");
        assertEquals(server.url() + "/page/article/2", article.getArticleUrl());

        // a refused list is handed on: an expired session sends the user to log in
        CommonUtils.clearCookies();
        // Clearing cookies drops the session, and expiring cached answers keeps the earlier list
        // from being reused, so the new request is refused.
        letCachedAnswersExpire();
        start(StoreGoodsArticleListActivity.class, opened);
        waitForToast("请重新登录");
        assertEquals(LoginEnterPhoneActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }
}

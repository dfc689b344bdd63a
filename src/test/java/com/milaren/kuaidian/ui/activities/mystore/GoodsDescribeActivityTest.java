/*
 * Tests the goods description editor. The editor is started with a JSON list of text and image
 * blocks, and the test adds one text block, one album picture and one camera photo. It then checks
 * the HTML stored in AppPref "weixin" when 完成 is pressed. Each step waits for the list to grow
 * before the next one, because a new block appears only after its answer or upload returns.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.junit.Test;

import java.io.File;

public class GoodsDescribeActivityTest extends StoreTestBase {

    /**
     * Started by an explicit intent only: the given blocks are shown; a text block and an
     * album picture and a camera photo (uploaded through the legacy request helper) are added; 完成 keeps the HTML in
     * AppPref "weixin".
     */
    @Test
    public void composesARichDescription() {
        newOwner(null);
        String oldImage = server.url() + "/img/old.png";
        // Blocks are given as JSON. describeType 0 becomes an editable text row, and describeType
        // 1 becomes an image that appears later as an img tag.
        String given = "[{\"describe\":\"老字号\",\"describeType\":0},{\"describe\":\"" + oldImage + "\",\"describeType\":1}]";
        GoodsDescribeActivity describe = start(GoodsDescribeActivity.class,
                intent(GoodsDescribeActivity.class).putExtra("goodsDescriptionInfoList", given));
        ListView blocks = describe.findViewById(R.id.lv_content);
        // Two given blocks should give two laid-out rows before any row's EditText is read.
        waitFor(() -> laidOut(blocks) == 2);
        assertEquals("老字号", ((EditText) blocks.getChildAt(0).findViewById(R.id.et_describe)).getText().toString());

        click(describe, R.id.tv_add_text);
        waitFor(() -> laidOut(blocks) == 3);
        ((EditText) blocks.getChildAt(2).findViewById(R.id.et_describe)).setText("每日现烤");

        click(describe, R.id.tv_add_image);
        popup().findViewById(R.id.tv_choose_from_album).performClick();
        // The album answer triggers an upload, and the image row is added only after the upload
        // succeeds. That is why the toast is awaited before the count of 4.
        answerAlbum(describe, "bread.png");
        waitForToast("图片上传成功");
        waitFor(() -> laidOut(blocks) == 4);
        // uploaded gives the URL the stub server assigned to the file, which the expected HTML
        // must contain.
        String picture = uploaded("bread.png");

        click(describe, R.id.tv_add_image);
        popup().findViewById(R.id.tv_take_photo).performClick();
        File camera = answerCamera(describe);
        // This waits on the adapter's item count, not on laid-out rows.
        waitFor(() -> blocks.getAdapter().getCount() == 5);
        String photo = uploaded(camera.getName());

        click(describe, R.id.rl_title_right_container);
        assertTrue(describe.isFinishing());
        // Each block becomes one p element, in list order. Text goes in as-is and images become
        // img tags: given text, given image, added text, album picture, camera photo.
        assertEquals("<p>老字号</p><p><img src=\"" + oldImage + "\"/></p><p>每日现烤</p><p><img src=\"" + picture + "\"/></p>"
                + "<p><img src=\"" + photo + "\"/></p>",
                PreferenceUtils.getString(describe, "weixin", null, "AppPref"));
    }
}

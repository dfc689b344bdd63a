/*
 * Checks how ShopInfo reads a get_shop_info answer: a raw JSON string is wrapped in a ResponseInfo
 * and a Response, and that Response is passed to the ShopInfo constructor. The first answer fills
 * every field; the second has an empty data object and shows what ShopInfo holds when keys are
 * missing.
 */
package com.milaren.kuaidian.domains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lidroid.xutils.http.ResponseInfo;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.util.Response;

import org.junit.Test;

/** A shop built from the get_shop_info answer as the back-end contract gives it. */
public class ShopInfoTest extends ScreenTestBase {

    @Test
    public void builtFromTheShopAnswer() throws Exception {
        Response response = new Response(new ResponseInfo<String>(null, "{\"code\":0,\"message\":\"成功\",\"data\":{"
                + "\"shopname\":\"阿米的零食铺\",\"shop_url\":\"http://127.0.0.1/shop/10001\","
                + "\"mall_logo\":\"http://127.0.0.1/img/logo.png\",\"mall_banner\":\"\","
                + "\"is_mobilealipay_isavailable\":\"1\",\"is_vgwxpay_isavailable\":\"0\","
                + "\"is_baifubaopay_isavailable\":\"1\"}}", false));
        ShopInfo shop = new ShopInfo(response);
        assertEquals("阿米的零食铺", shop.getShopName());
        // getName and getShopName both read the same shopname key.
        assertEquals("阿米的零食铺", shop.getName());
        assertEquals("http://127.0.0.1/shop/10001", shop.getShopUrl());
        assertEquals("http://127.0.0.1/img/logo.png", shop.getLogoUrl());
        // An empty mall_banner stays an empty string and does not become null.
        assertEquals("", shop.getBannerUrl());
        // the payment flags arrive as "0"/"1" strings and are read as numbers
        assertEquals(1, shop.getAliTag());
        assertEquals(0, shop.getWeixinTag());
        assertEquals(1, shop.getBankTag());

        // keys the answer lacks stay unset
        ShopInfo bare = new ShopInfo(new Response(new ResponseInfo<String>(null, "{\"code\":0,\"data\":{}}", false)));
        assertNull(bare.getShopUrl());
        assertEquals(0, bare.getAliTag());
    }
}

/*
 * Builds and shows the ShareSDK one-key share panel for shops, products, shop codes, QR codes,
 * invitations, articles and plain images. Each share method creates a fresh OnekeyShare and
 * disables SSO during authorization. It then fills the title, URLs, text and image from a domain
 * object, takes the site name from the app_name resource, and shows the panel on the held context.
 * A per-call callback rewrites the text sent to Sina Weibo. ShareSDK is initialized only in the
 * private constructor, so it runs on the first getInstance call and never again.
 */
package com.milaren.kuaidian.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.ArticleInfo;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.domains.ProductInfo;
import com.milaren.kuaidian.domains.QrCodeInfo;
import com.milaren.kuaidian.domains.ShopCodeInfo;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.onekeyshare.OnekeyShare;
import com.milaren.kuaidian.onekeyshare.ShareContentCustomizeCallback;

/**
 * Process-wide singleton. Each getInstance call hands over the Context of the screen that asks,
 * which the following getString and show calls use.
 */
public class ShareUtils {
    private Context context;

    private static ShareUtils instance;

    /**
     * Only the first call constructs the instance and initializes ShareSDK; later calls just swap
     * in the new context.
     */
    public static ShareUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ShareUtils(context);
        }
        instance.context = context;

        return instance;
    }

    private ShareUtils(Context context) {
        // Runs once per process, with the context of whichever caller arrived first.
        ShareSDK.initSDK(context);

        this.context = context;
    }

    public void shareStore(ShopInfo shopInfo) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(shopInfo.getShopName());
        // The title link and the shared URL are both the shop URL, and the text repeats the shop
        // name.
        oks.setTitleUrl(shopInfo.getShopUrl());
        oks.setText(shopInfo.getShopName());
        oks.setImageUrl(shopInfo.getLogoUrl());
        oks.setUrl(shopInfo.getShopUrl());
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(context.getString(R.string.veigou_url));
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Only Sina Weibo gets the URL appended straight onto the text, with no separator:
                // a shop name followed immediately by the shop URL. Every other platform receives
                // the params unchanged.
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });
        oks.show(context);
    }

    public void shareGoods(ProductInfo productInfo) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(productInfo.getName());
        oks.setTitleUrl(productInfo.getProductUrl());
        oks.setText(productInfo.getName());
        // The image is the product thumbnail, passed as a remote URL.
        oks.setImageUrl(productInfo.getThumb());

        oks.setUrl(productInfo.getProductUrl());
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(context.getString(R.string.veigou_url));
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });

        oks.show(context);
    }

    public void shareShopCode(ShopCodeInfo shopCodeInfo) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(shopCodeInfo.getTitle());
        oks.setTitleUrl(shopCodeInfo.getUrl());
        // Unlike the shop and product shares, the text here is the separate content field rather
        // than the title.
        oks.setText(shopCodeInfo.getContent());
        oks.setImageUrl(shopCodeInfo.getThumb());

        oks.setUrl(shopCodeInfo.getUrl());
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(context.getString(R.string.veigou_url));

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        }); 
        oks.show(context);
    }

    public void shareQrCode(QrCodeInfo qrCodeInfo) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(qrCodeInfo.getTitle());
        oks.setTitleUrl(qrCodeInfo.getUrl());
        oks.setText(qrCodeInfo.getName());
        // Uses a local file path for the image instead of a URL.
        oks.setImagePath(qrCodeInfo.getImagePath());

        oks.setUrl(qrCodeInfo.getUrl());
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(context.getString(R.string.veigou_url));

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });
        oks.show(context);
    }

    public void shareInvitation(InvitationShareInfo invitationInfo) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setText(invitationInfo.getContent());
        oks.setUrl(invitationInfo.getUrl());
        oks.setSite(context.getString(R.string.app_name));
        // The site URL is the invitation URL itself, where the other methods use the veigou_url
        // resource.
        oks.setSiteUrl(invitationInfo.getUrl());
        oks.setTitle(invitationInfo.getTitle());
        oks.setTitleUrl(invitationInfo.getUrl());
        oks.setImageUrl(invitationInfo.getThumbUrl());
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });
        oks.show(context);
    }

    public void shareArticle(ArticleInfo articleInfo) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(articleInfo.getTitle());
        oks.setTitleUrl(articleInfo.getArticleUrl());
        oks.setText(articleInfo.getDescription());
        oks.setImageUrl(articleInfo.getThumbUrl());
        oks.setUrl(articleInfo.getArticleUrl());
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(context.getString(R.string.veigou_url));
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });
        oks.show(context);
    }

    /**
     * Sets only a title and an image. Sina Weibo additionally gets a fixed Chinese caption as its
     * text, with its title set again to the app name.
     */
    public void shareImage(String imagePath) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(context.getString(R.string.app_name));
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText("来自快店的分享");
                    paramsToShare.setTitle(context.getResources().getString(R.string.app_name));
                }
            }
        });
        // QZone is left out of the panel for image shares.
        oks.addHiddenPlatform(QZone.NAME);
        oks.setImagePath(imagePath);
        // The same path string goes into both the image path and image URL fields, so each
        // platform finds it in whichever field it reads.
        oks.setImageUrl(imagePath);
        oks.show(context);
    }
}

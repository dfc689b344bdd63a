/*
 * Builds and opens a one-key share dialog for a shop, a goods item, a QR code image or an
 * invitation, all through one shared ShareService. getInstance creates the object once, which
 * initialises ShareSDK. On every call it replaces the stored Context, so each share method reads
 * app strings and shows its dialog with whichever Context was passed last. Each of the four share
 * methods fills a fresh OnekeyShare with title, text, image and links from its argument and turns
 * off SSO authorisation. It then registers a callback that appends the link to the text for Sina
 * Weibo, and finally calls show.
 */
package com.milaren.kuaidian.service;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.GoodsInfo;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.domains.QrCodeInfo;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.onekeyshare.OnekeyShare;
import com.milaren.kuaidian.onekeyshare.ShareContentCustomizeCallback;

public class ShareService {
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static ShareService instance = null;

    /**
     * ShareSDK is initialised with the first caller's Context; every call then hands over the
     * Context of the screen that asks. A null check without locking assumes calls from one thread.
     */
    public static ShareService getInstance(Context context) {
        if (instance == null)
            instance = new ShareService(context);
        // Runs on every call, not only the first, so a later screen's Context replaces the earlier
        // one and the next dialog opens on the screen that asked.
        instance.context = context;
        return instance;
    }

    /**
     * Set by the constructor and overwritten by each getInstance call; used for string resources
     * and as the host passed to oks.show.
     */
    private Context context;

    private ShareService(Context context) {
        // Reached only while instance is null, so ShareSDK is initialised once per process.
        ShareSDK.initSDK(context);
        this.context = context;
    }

    /**
     * Uses the shop name both as the title and as the share text, and the shop URL both as the
     * title link and as the main link; the logo URL is the image.
     */
    public void shareStore(ShopInfo shopInfo) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(shopInfo.getName());
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(shopInfo.getShopUrl());
        // text是分享文本，所有平台都需要这个字段
        oks.setText(shopInfo.getName());
        // imageUrl是图片的网络地址
        oks.setImageUrl(shopInfo.getLogoUrl());
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(shopInfo.getShopUrl());
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getString(R.string.app_name));
        // The site link comes from an app string resource, read through the Context stored by the
        // latest getInstance call.
        oks.setSiteUrl(context.getString(R.string.veigou_url));

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //新浪微博在文本后追加链接
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });

        // 启动分享GUI
        oks.show(this.context);
    }

    /**
     * Same layout as shareStore, filled from the goods: name as title and text, goodsUrl as title
     * link and main link, imageUrl as the network image.
     */
    public void shareGoods(GoodsInfo goodsInfo) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(goodsInfo.getName());
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(goodsInfo.getGoodsUrl());
        // text是分享文本，所有平台都需要这个字段
        oks.setText(goodsInfo.getName());
        // imageUrl是图片的网络地址
        oks.setImageUrl(goodsInfo.getImageUrl());
        // This main link is also what the Weibo callback below appends to the text.
        oks.setUrl(goodsInfo.getGoodsUrl());
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(context.getString(R.string.veigou_url));

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //新浪微博在文本后追加链接
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });

        // 启动分享GUI
        oks.show(this.context);
    }

    /**
     * Unlike the other shares it attaches a local image file by path rather than a network URL,
     * and its title and text come from different fields, getTitle and getName.
     */
    public void shareQrCode(QrCodeInfo qrCodeInfo) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(qrCodeInfo.getTitle());
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(qrCodeInfo.getUrl());
        // text是分享文本，所有平台都需要这个字段
        oks.setText(qrCodeInfo.getName());
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath(qrCodeInfo.getImagePath());
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(qrCodeInfo.getUrl());
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(context.getString(R.string.veigou_url));

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //新浪微博在文本后追加链接
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });

        // 启动分享GUI
        oks.show(this.context);
    }

    /**
     * Here the invitation URL serves as title link, main link and site URL, whereas the other
     * three methods take the site URL from the app's string resource.
     */
    public void shareInvitation(InvitationShareInfo invitationInfo) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // text是分享文本，所有平台都需要这个字段
        oks.setText(
                invitationInfo.getContent());
        oks.setUrl(invitationInfo.getUrl());
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(invitationInfo.getUrl());

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间 使用
        oks.setTitle(invitationInfo.getTitle());
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(invitationInfo.getUrl());
        // The thumbnail URL serves as the network image for this share.
        oks.setImageUrl(invitationInfo.getThumbUrl());

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //新浪微博在文本后追加链接
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });

        // 启动分享GUI
        oks.show(this.context);
    }
}

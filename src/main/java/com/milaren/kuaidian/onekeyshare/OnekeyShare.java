/*
 * Collects share content through setters, then on show() offers a dialog of Sina Weibo and QZone,
 * minus any platform hidden beforehand. Picking an entry copies every stored field into ShareSDK
 * share params and lets the optional customize callback adjust them for that platform. It then
 * calls the platform's share and shows a completion toast. addHiddenPlatform must come before
 * show(), which builds the list; the content fields are read only when an entry is picked.
 */
package com.milaren.kuaidian.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.milaren.kuaidian.R;

import java.util.ArrayList;

/**
 * 一键分享: show() lists the share platforms that are not hidden; the chosen one gets the share
 * params built from the fields set here, after the customize callback has adjusted them.
 */
public class OnekeyShare {

    /**
     * Share content. Any field never set is passed to the params as null.
     */
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String imagePath;
    private String url;
    private String site;
    private String siteUrl;
    /**
     * Optional; when it is null the params go to the platform unchanged.
     */
    private ShareContentCustomizeCallback customizeCallback;
    // 不在列表中显示的平台
    private ArrayList<String> hiddenPlatforms = new ArrayList<String>();

    /** 授权时不使用客户端SSO; the share service here has no authorization step */
    public void disableSSOWhenAuthorize() {
    }

    /** 标题 */
    public void setTitle(String title) {
        this.title = title;
    }

    /** 标题的链接 */
    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    /** 分享的文本 */
    public void setText(String text) {
        this.text = text;
    }

    /** 网络图片地址 */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** 本地图片路径 */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** 分享的链接 */
    public void setUrl(String url) {
        this.url = url;
    }

    /** 来源网站的名称 */
    public void setSite(String site) {
        this.site = site;
    }

    /** 来源网站的地址 */
    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /** 分享前按平台修改分享内容 */
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /** 隐藏平台 */
    public void addHiddenPlatform(String platform) {
        // Names are matched by string equality against each platform's NAME. Adding one twice has
        // the same effect as adding it once.
        hiddenPlatforms.add(platform);
    }

    /** 显示平台列表, then share to the chosen platform */
    public void show(final Context context) {
        // names and labels are filled in step, so the dialog index which selects the matching
        // platform name. For example, with Sina Weibo hidden, index 0 is QZone.
        final ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> labels = new ArrayList<String>();
        if (!hiddenPlatforms.contains(SinaWeibo.NAME)) {
            names.add(SinaWeibo.NAME);
            labels.add(context.getString(R.string.sinaweibo));
        }
        if (!hiddenPlatforms.contains(QZone.NAME)) {
            names.add(QZone.NAME);
            labels.add(context.getString(R.string.qzone));
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.share_to)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The Platform object is looked up from ShareSDK by name, and only once an
                        // entry is picked.
                        share(context, ShareSDK.getPlatform(names.get(which)));
                    }
                })
                .show();
    }

    private void share(Context context, Platform platform) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        sp.setText(text);
        sp.setImageUrl(imageUrl);
        sp.setImagePath(imagePath);
        sp.setUrl(url);
        sp.setSite(site);
        sp.setSiteUrl(siteUrl);
        // The callback runs after all defaults are set, so whatever it changes wins for that one
        // platform.
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, sp);
        }
        platform.share(sp);
        // The toast appears as soon as platform.share returns; nothing here waits for or checks a
        // share result.
        Toast.makeText(context, R.string.share_completed, Toast.LENGTH_SHORT).show();
    }
}

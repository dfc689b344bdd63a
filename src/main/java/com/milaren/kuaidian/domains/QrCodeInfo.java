/*
 * Plain holder for a shop's share QR code: image path, share title, link and shop name. Each is
 * set and read through a setter and getter with no checks, so any field never set stays null.
 */
package com.milaren.kuaidian.domains;

public class QrCodeInfo {

    private String imagePath;//二维码图片路径

    private String title;//分享标题

    private String url;//分享链接

    private String name;//店铺名字

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

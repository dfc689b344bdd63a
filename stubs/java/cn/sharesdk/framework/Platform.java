// Stand-in for the ShareSDK share service (cn.sharesdk), which no registry serves: a share target that records
// what is shared to it instead of sending it.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.List;

public abstract class Platform {
    private final List<ShareParams> shareHistory = new ArrayList<ShareParams>();

    public abstract String getName();

    /** 记录这次分享（不联网），随即完成 */
    public void share(ShareParams params) {
        shareHistory.add(params);
    }

    /** 分享到本平台的全部内容，按先后顺序 */
    public List<ShareParams> getShareHistory() {
        // The same list that share appends to is returned, so a caller holding it sees later
        // shares; real ShareSDK platforms keep no such history.
        return shareHistory;
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String imagePath;
        private String url;
        private String site;
        private String siteUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSite() {
            return site;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}

/*
 * Supplies the pages of a banner pager: each page is one image loaded from a BannerInfo's logo
 * URL, and tapping it opens a web view activity with that banner's name and detail URL. The page
 * count comes from the size given to the constructor, not from the list, so the list set by
 * setList must hold at least that many items. With infinite looping on, the pager sees
 * Integer.MAX_VALUE pages and getPosition folds every position back onto the list by modulo, so
 * setList and setInfiniteLoop should both be called before pages are requested.
 */
package com.milaren.kuaidian.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.BannerInfo;
import com.milaren.kuaidian.ui.activities.distributemarket.CommonWebViewJavaScriptInteractActivity;
import com.milaren.kuaidian.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPagerAdapter extends RecyclingPagerAdapter {

    /**
     * ViewPager的上下文
     */
    private Context context;
    /**
     * 自定义数据源
     */
    private List<BannerInfo> bannerInfoList;
    /**
     * 位图加载
     */
    private BitmapUtils bitmapUtils;
    /**
     * 数据长度
     */
    private int size;
    /**
     * 是否无限循环
     */
    private boolean isInfiniteLoop;

    /**
     * 带上下文参数的构造函数
     *
     * @param context 上下文
     * @param size    数据长度
     */
    public BannerViewPagerAdapter(Context context, int size) {
        this.context = context;
        // Fixed at construction and used both as the finite page count and as the divisor in
        // getPosition; setList does not change it.
        this.size = size;
        bannerInfoList = new ArrayList<BannerInfo>();
        bitmapUtils = new BitmapUtils(context);
        this.isInfiniteLoop = false;
    }

    /**
     * 设置数据集合
     *
     * @param bannerInfoList 数据集合
     */
    public void setList(List<BannerInfo> bannerInfoList) {
        this.bannerInfoList = bannerInfoList;
    }

    @Override
    public int getCount() {
        // The huge count lets the pager keep swiping; getPosition maps each page back into
        // 0..size-1.
        return isInfiniteLoop ? Integer.MAX_VALUE : size;
    }

    /**
     * 获得View，如果传递进来的convertView参数为空，初始化它
     *
     * @param position    位置
     * @param convertView 待转换的视图
     * @param parent      父视图
     * @return 转换后的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder模式
        ViewHolder holder;
        // 如果待转换的视图为空，初始化它
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.vp_item_distribute_banner, parent, false);
            // 获得父容器下指定id的子组件
            holder.bannerImage = (ImageView) convertView.findViewById(R.id.iv_banner);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty list leaves the page without an image instead of indexing into it, which covers
        // the time before setList delivers data.
        if (bannerInfoList.size() > 0) {
            BannerInfo bannerInfo = bannerInfoList.get(getPosition(position));
            if (bannerInfo != null) {
                bitmapUtils.display(holder.bannerImage, bannerInfo.getBannerLogoUrl());
                // A new listener is attached on every bind, so a recycled page always opens the
                // banner it now shows; the folded index is stored, not the raw pager position.
                holder.bannerImage.setOnClickListener(new BannerImageClickedListener(getPosition(position)));
            }
        }
        return convertView;
    }

    public boolean isInfiniteLoop() {
        return this.isInfiniteLoop;
    }

    private int getPosition(int position) {
        // Example: size 4 and pager position 10 give 10 % 4 = 2, the third banner; with looping
        // off the position is used as is.
        return isInfiniteLoop ? position % size : position;
    }

    /**
     * 设置ViewPager无限循环
     *
     * @param isInfiniteLoop 是否无限循环
     * @return 当前的实例
     */
    public BannerViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        // Returns this so configuration can be chained after the constructor.
        return this;
    }

    /**
     * 内部类，ViewPager的组件
     */
    public class ViewHolder {
        ImageView bannerImage;
    }

    /**
     * Banner图片点击事件监听器
     */
    private class BannerImageClickedListener implements View.OnClickListener {
        /**
         * Banner图片位置
         */
        private int position;

        /**
         * 构造函数
         *
         * @param position 位置
         */
        public BannerImageClickedListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // 根据位置获得Banner的详细信息
            BannerInfo bannerInfo = bannerInfoList.get(position);
            if (bannerInfo != null) {
                Intent intent = new Intent(context, CommonWebViewJavaScriptInteractActivity.class);
                // A banner without a detail URL still gets an intent built, but the activity is
                // never started.
                if (!CommonUtils.isEmpty(bannerInfo.getBannerDetailUrl())) {// 如果Banner的URL不为空
                    intent.putExtra("title", bannerInfo.getBannerName());
                    intent.putExtra("link", bannerInfo.getBannerDetailUrl());
                    context.startActivity(intent);
                }
            }
        }
    }
}

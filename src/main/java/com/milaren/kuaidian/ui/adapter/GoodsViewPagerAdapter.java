/*
 * Supplies the pages of an image pager for a goods item, each page showing one image URL from the
 * list given to setList, with no click handling. The page count is fixed by the constructor's size
 * rather than the list, and with infinite looping on the pager sees Integer.MAX_VALUE pages that
 * getPosition folds back onto the list by modulo.
 */
package com.milaren.kuaidian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.milaren.kuaidian.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsViewPagerAdapter extends RecyclingPagerAdapter {

    /**
     * ViewPager的上下文
     */
    private Context context;
    /**
     * 自定义数据源
     */
    private List<String> goodsImageList;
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
    public GoodsViewPagerAdapter(Context context, int size) {
        this.context = context;
        // Serves as the finite page count and as the divisor in getPosition, so the list must hold
        // at least this many entries.
        this.size = size;
        goodsImageList = new ArrayList<String>();
        bitmapUtils = new BitmapUtils(context);
        this.isInfiniteLoop = false;
    }

    /**
     * 设置数据集合
     *
     * @param goodsImageList 数据集合
     */
    public void setList(List<String> goodsImageList) {
        this.goodsImageList = goodsImageList;
    }

    @Override
    public int getCount() {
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
        // Until a non-empty list is set, pages are returned without an image.
        if (goodsImageList.size() > 0) {
            bitmapUtils.display(holder.bannerImage, goodsImageList.get(getPosition(position)));
        }
        return convertView;
    }

    public boolean isInfiniteLoop() {
        return this.isInfiniteLoop;
    }

    private int getPosition(int position) {
        // Example: size 3 and pager position 7 give 7 % 3 = 1, the second image.
        return isInfiniteLoop ? position % size : position;
    }

    /**
     * 设置ViewPager无限循环
     *
     * @param isInfiniteLoop 是否无限循环
     * @return 当前的实例
     */
    public GoodsViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        // Returns this so it can be chained after the constructor.
        return this;
    }

    /**
     * 内部类，ViewPager的组件
     */
    public class ViewHolder {
        ImageView bannerImage;
    }
}

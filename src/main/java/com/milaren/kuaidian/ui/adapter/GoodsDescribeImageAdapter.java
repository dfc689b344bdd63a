/*
 * Backs a photo grid for goods description images: one cell per selected image path plus a
 * trailing add cell, where each image cell has a delete icon. Deleting removes the same index from
 * both the image list and the uploaded URL list and refreshes the grid, so the two lists, both set
 * by reference from outside, must stay index-aligned. Once nine images are present the add cell's
 * image is hidden, which keeps the grid at nine photos. editPosition is only stored and returned
 * here for the caller to use.
 */
package com.milaren.kuaidian.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.milaren.kuaidian.R;

import java.util.ArrayList;

public class GoodsDescribeImageAdapter extends BaseAdapter {

    /**
     * 上下文对象
     */
    private Context context;
    /**
     * 已选择的商品描述图片集合
     */
    private ArrayList<String> goodsDescribeImageList;
    /**
     * 已上传的商品描述图片的URL集合
     */
    private ArrayList<String> goodsDescribeImageUrlList;
    /**
     * 已修改的图片位置
     */
    private int editPosition;
    /**
     * 位图加载工具
     */
    private BitmapUtils bitmapUtils;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    public GoodsDescribeImageAdapter(Context context) {
        this.context = context;
        this.goodsDescribeImageList = new ArrayList<String>();
        this.goodsDescribeImageUrlList = new ArrayList<String>();
        bitmapUtils = new BitmapUtils(context);
    }

    /**
     * 设置商品描述图片集合
     *
     * @param goodsImageList 商品描述图片集合
     */
    public void setGoodsDescribeImageList(ArrayList<String> goodsImageList) {
        // Kept by reference, so deletions made in getView also shrink the caller's list.
        this.goodsDescribeImageList = goodsImageList;
    }

    /**
     * 设置上传成功之后形成的商品描述图片的URl地址集合
     *
     * @param goodsUrlList 商品描述图片的URl地址集合
     */
    public void setGoodsDescribeImageUrlList(ArrayList<String> goodsUrlList) {
        this.goodsDescribeImageUrlList = goodsUrlList;
    }

    /**
     * 修改完图片的位置
     *
     * @return 位置
     */
    public int getEditPosition() {
        return editPosition;
    }

    /**
     * 设置上传完图片之后显示的位置
     *
     * @param editPosition 位置
     */
    public void setEditPosition(int editPosition) {
        this.editPosition = editPosition;
    }

    /**
     * Example: three images give four cells, positions 0 to 2 for images and 3 for the add cell.
     */
    @Override
    public int getCount() {
        // GridView要多显示加号图片
        return goodsDescribeImageList.size() + 1;
    }

    @Override
    public Object getItem(int position) {

        // Items are not exposed; cells read the lists directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得View，如果传递进来的convertView参数为空，初始化它
     *
     * @param position    位置
     * @param convertView 待转换的视图
     * @param viewGroup   父视图
     * @return 转换后的View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // ViewHolder模式
        ViewHolder holder;
        // 如果待转换的视图为空，初始化它
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_edit_goods_image_item, viewGroup, false);
            // GridView的组件是一个照片图标和一个删除图标
            holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.iv_delete_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置删除图片的单击事件监听器
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 根据位置，删除List中对应的元素
                goodsDescribeImageList.remove(position);
                // If the URL list holds fewer than position + 1 entries this remove throws, so
                // URLs must be added in step with images.
                goodsDescribeImageUrlList.remove(position);
                // 刷新列表
                GoodsDescribeImageAdapter.this.notifyDataSetChanged();
            }
        });
        // A recycled cell may have been the hidden tenth add cell, so it is shown again first.
        holder.contentImage.setVisibility(View.VISIBLE);
        // The last position, equal to the image count, is always the add cell.
        if (position == goodsDescribeImageList.size()) {// 如果当前的位置位于List的长度，显示加号图标
            holder.contentImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.add_goods_image));
            holder.deleteImage.setVisibility(View.GONE);
            // 如果已有9张图片，去掉加号图片，从而实现最多只能有9张图片
            if (position == 9) {
                // Example: nine images give ten cells and position 9 is the add cell, so hiding
                // its image leaves only the nine photos visible.
                holder.contentImage.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        } else if (goodsDescribeImageList.size() > 0) {// 如果集合不为空，显示List中的元素
            // Shows the image at this index and makes the delete icon visible again in case this
            // view was recycled from the add cell, which hid it.
            bitmapUtils.display(holder.contentImage, goodsDescribeImageList.get(position));
            holder.deleteImage.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * GridView的组件，包括相应的图片和图片的删除按钮
     */
    public class ViewHolder {
        /**
         * 商品图片
         */
        ImageView contentImage;
        /**
         * 商品图片删除图标
         */
        ImageView deleteImage;
    }
}

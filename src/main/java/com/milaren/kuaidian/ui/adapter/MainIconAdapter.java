/*
 * Adapter for a grid of icons: each cell shows the drawable resource id at its position in the
 * list given to the constructor, and cells are recycled through a ViewHolder.
 */
package com.milaren.kuaidian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.milaren.kuaidian.R;

import java.util.List;

/**
 * 首页功能图标网格，每格显示一个图标，点击由页面处理
 */
public class MainIconAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 图标资源ID集合
     */
    private List<Integer> iconList;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param iconList 图标资源ID集合
     */
    public MainIconAdapter(Context context, List<Integer> iconList) {
        this.context = context;
        // Keeps the caller's list. It must not be null, since getCount calls size() on it
        // directly.
        this.iconList = iconList;
    }

    @Override
    public int getCount() {
        return iconList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed resource id, not a view or drawable.
        return iconList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder模式
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_item_main_icon, parent, false);
            holder.ivMainIcon = (ImageView) convertView.findViewById(R.id.iv_main_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The list values are passed to setImageResource, so each must be a drawable resource id.
        holder.ivMainIcon.setImageResource(iconList.get(position));
        return convertView;
    }

    /**
     * 内部类，GridView的组件
     */
    public class ViewHolder {
        /**
         * 功能图标
         */
        ImageView ivMainIcon;
    }
}

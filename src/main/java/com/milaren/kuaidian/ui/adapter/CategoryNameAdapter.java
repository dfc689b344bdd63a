/*
 * Adapter for a list of goods category names: each row shows GoodsCategoryInfo.getName(), and rows
 * are recycled through a ViewHolder stored in the view tag. The list starts empty, and setList
 * replaces it with the caller's list.
 */
package com.milaren.kuaidian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;

import java.util.ArrayList;

/**
 * 选择商品分类弹窗中的分类名称列表
 */
public class CategoryNameAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 商品分类集合
     */
    private ArrayList<GoodsCategoryInfo> list;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public CategoryNameAdapter(Context context) {
        this.context = context;
        // Starts with an empty list so getCount returns 0 before setList is called. getCount has
        // no null check, so setList must not be given null.
        list = new ArrayList<GoodsCategoryInfo>();
    }

    /**
     * 设置商品分类集合，保存引用，调用者修改后自行刷新
     *
     * @param list 商品分类集合
     */
    public void setList(ArrayList<GoodsCategoryInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder模式
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. A recycled row already
        // carries its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false lets the row take layout params from the list
            // without being added to it here.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_goods_category_pop_win, parent, false);
            holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tv_category_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rewritten for every call, because a recycled row still shows the name of its previous
        // item.
        holder.tvCategoryName.setText(list.get(position).getName());
        return convertView;
    }

    /**
     * 内部类，List的组件
     */
    public class ViewHolder {
        /**
         * 分类名称
         */
        TextView tvCategoryName;
    }
}

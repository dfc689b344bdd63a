/*
 * Adapter for the row of top-level market categories. Each cell shows a category name. The cell at
 * selectedItem gets orange text and a visible underline image, and every other cell gets gray text
 * and a hidden underline. setList and setSelectedItem only store values, so the caller must
 * refresh the list for a change to show.
 */
package com.milaren.kuaidian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.MarketCategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分销市场顶部横向的一级类目列表，选中的类目文字变橙色并显示下划线
 */
public class MarketFirstCategoryAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 一级类目集合
     */
    private List<MarketCategoryInfo> list;
    /**
     * 选中的位置
     */
    private int selectedItem = 0;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public MarketFirstCategoryAdapter(Context context) {
        this.context = context;
        // Starts empty so getCount works before setList. setList must not be given null.
        list = new ArrayList<MarketCategoryInfo>();
    }

    /**
     * 设置一级类目集合
     *
     * @param list 一级类目集合
     */
    public void setList(List<MarketCategoryInfo> list) {
        this.list = list;
    }

    /**
     * 设置选中的位置，调用者自行刷新
     *
     * @param selectedItem 选中的位置
     */
    public void setSelectedItem(int selectedItem) {
        // No range check is made. A value outside the list simply leaves every cell unselected.
        this.selectedItem = selectedItem;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder模式
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_item_distribute_market_goods_category, parent, false);
            holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tv_category_name);
            holder.ivCategoryImage = (ImageView) convertView.findViewById(R.id.iv_category_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvCategoryName.setText(list.get(position).getName());
        // 选中项文字橙色并显示下划线，其余灰色
        if (position == selectedItem) {
            holder.tvCategoryName.setTextColor(context.getResources().getColor(R.color.orange));
            holder.ivCategoryImage.setVisibility(View.VISIBLE);
        } else {
            holder.tvCategoryName.setTextColor(context.getResources().getColor(R.color.text_gray));
            // INVISIBLE rather than GONE keeps the underline's space, so cells keep the same
            // height whether selected or not.
            holder.ivCategoryImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * 内部类，列表的组件
     */
    public class ViewHolder {
        /**
         * 类目名称
         */
        TextView tvCategoryName;
        /**
         * 选中下划线
         */
        ImageView ivCategoryImage;
    }
}

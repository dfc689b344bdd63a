/*
 * Adapter for report rows that show a date and a value from DataReportInfo, reusing rows through a
 * ViewHolder. Unlike the other list adapters it allows a null list: with a null list it reports
 * zero rows, so the list view never asks for items.
 */
package com.milaren.kuaidian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.DataReportInfo;

import java.util.List;

/**
 * 数据报表列表：每行显示日期和对应的数值
 */
public class DataReportAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 报表数据集合，请求成功前可能为空
     */
    private List<DataReportInfo> list;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public DataReportAdapter(Context context) {
        // The list is left null until setList is called.
        this.context = context;
    }

    /**
     * 设置报表数据集合
     *
     * @param list 报表数据集合，可以为null
     */
    public void setList(List<DataReportInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView, which do not check for null, are
        // not reached for it.
        return list == null ? 0 : list.size();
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
        // The two TextViews are looked up once per inflated row and kept in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_data_report, parent, false);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on each call, so a recycled row shows only the current item's data.
        DataReportInfo dataReportInfo = list.get(position);
        holder.tvDate.setText(dataReportInfo.getDate());
        holder.tvValue.setText(dataReportInfo.getValue());
        return convertView;
    }

    /**
     * 内部类，List的组件
     */
    public class ViewHolder {
        /**
         * 日期
         */
        TextView tvDate;
        /**
         * 数值
         */
        TextView tvValue;
    }
}

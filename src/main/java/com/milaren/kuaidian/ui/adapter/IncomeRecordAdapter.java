/*
 * Adapter for withdrawal records. Each row shows the amount with a "¥" prefix, the request time
 * formatted from a timestamp and a status text. Rows are recycled through a ViewHolder. The status
 * text comes from the server's own string when present, and otherwise from the finished flag.
 */
package com.milaren.kuaidian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.IncomeRecordInfo;
import com.milaren.kuaidian.util.CommonUtils;

import java.util.ArrayList;

/**
 * 提现记录列表：每行显示提现金额、申请时间和提现状态
 */
public class IncomeRecordAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 提现记录集合
     */
    private ArrayList<IncomeRecordInfo> list;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public IncomeRecordAdapter(Context context) {
        this.context = context;
        // Starts empty so getCount works before setList. getCount has no null check, so setList
        // needs a non-null list.
        list = new ArrayList<IncomeRecordInfo>();
    }

    /**
     * 设置提现记录集合
     *
     * @param list 提现记录集合
     */
    public void setList(ArrayList<IncomeRecordInfo> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder模式
        ViewHolder holder;
        // Three TextViews are looked up once per inflated row and kept in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_income_record_list_item, parent, false);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IncomeRecordInfo incomeRecordInfo = list.get(position);
        // The amount is shown as given after the currency sign, e.g. "100.00" becomes "¥100.00".
        holder.tvAmount.setText("¥" + incomeRecordInfo.getAmount());
        // 申请时间为秒级时间戳
        holder.tvTime.setText(CommonUtils.timeStamp2Date(incomeRecordInfo.getAddTime(), "yyyy-MM-dd HH:mm"));
        // 服务器给出状态文字时直接显示，否则按是否已提现显示
        if (!CommonUtils.isEmpty(incomeRecordInfo.getStatusStr())) {
            holder.tvStatus.setText(incomeRecordInfo.getStatusStr());
        } else if ("1".equals(incomeRecordInfo.getIsFinished())) {
            holder.tvStatus.setText("已提现");
        } else {
            holder.tvStatus.setText("提现中");
        }
        return convertView;
    }

    /**
     * 内部类，List的组件
     */
    public class ViewHolder {
        /**
         * 提现金额
         */
        TextView tvAmount;
        /**
         * 申请时间
         */
        TextView tvTime;
        /**
         * 提现状态
         */
        TextView tvStatus;
    }
}

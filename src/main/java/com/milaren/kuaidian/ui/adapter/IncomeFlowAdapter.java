/*
 * Renders a list of income records: each row shows the income kind, the amount with a plus sign,
 * and whether the money can be withdrawn yet. isAbleToDraw decides that by adding the record's
 * rebate period, in days, to its add time and comparing the sum with the current time in seconds;
 * getView then picks the label colour, text and date format from the result. The list set by
 * reference through setList is the only data source.
 */
package com.milaren.kuaidian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.IncomeFlowInfo;
import com.milaren.kuaidian.util.CommonUtils;

import java.util.ArrayList;

public class IncomeFlowAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 收入流水集合
     */
    private ArrayList<IncomeFlowInfo> list;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public IncomeFlowAdapter(Context context) {
        this.context = context;
        list = new ArrayList<IncomeFlowInfo>();
    }

    /**
     * 设置资金流水集合
     *
     * @param list 资金流水集合
     */
    public void setList(ArrayList<IncomeFlowInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for an empty list instead of indexing into it.
        return list.size() > 0 ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // ViewHolder模式
        ViewHolder holder;
        // 如果待转换的视图为空，初始化它
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.lv_item_income_flow, viewGroup, false);
            holder.tvBalanceType = (TextView) view.findViewById(R.id.tv_balance_type);
            holder.tvBalance = (TextView) view.findViewById(R.id.tv_balance);
            holder.tvIncomeStateLabel = (TextView) view.findViewById(R.id.tv_income_state_label);
            holder.tvSettleTime = (TextView) view.findViewById(R.id.tv_settle_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (list.size() > 0) {
            IncomeFlowInfo incomeFlowInfo = list.get(position);
            // Codes 1, 2 and 3 map to goods payment, commission and supply payment; any other code
            // sets no text, so a recycled row keeps its previous label.
            if (incomeFlowInfo.getBalance_type().equals("1")) {
                holder.tvBalanceType.setText("货款");
            } else if (incomeFlowInfo.getBalance_type().equals("2")) {
                holder.tvBalanceType.setText("佣金");
            } else if (incomeFlowInfo.getBalance_type().equals("3")) {
                holder.tvBalanceType.setText("供货款");
            }
            // The amount string is shown as given, with only a plus sign in front.
            holder.tvBalance.setText("+" + incomeFlowInfo.getBalance());
            // Withdrawable rows show the end time as a date only; the others show it with hour and
            // minute as the time withdrawal opens.
            if (isAbleToDraw(incomeFlowInfo)) {
                holder.tvIncomeStateLabel.setTextColor(context.getResources().getColor(R.color.text_yellow));
                holder.tvIncomeStateLabel.setText("可提现");
                holder.tvSettleTime.setText(CommonUtils.timeStamp2Date(incomeFlowInfo.getEndtime(), "yyyy-MM-dd"));
            } else {
                holder.tvIncomeStateLabel.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder.tvIncomeStateLabel.setText("不可提现");
                holder.tvSettleTime.setText("可提现时间：" + CommonUtils.timeStamp2Date(incomeFlowInfo.getEndtime(), "yyyy/MM/dd HH:mm"));
            }
        }
        return view;
    }

    /**
     * Both fields are parsed from strings on every call, so a non-numeric add time or rebate time
     * throws NumberFormatException out of getView.
     */
    public boolean isAbleToDraw(IncomeFlowInfo incomeFlowInfo) {
        // Dividing by 1000 turns milliseconds into seconds, the unit the comparison assumes for
        // the add time.
        Long nowTime = System.currentTimeMillis() / 1000;
        Long AddTime = Long.parseLong(incomeFlowInfo.getAddtime());
        Long timeAGap = 24 * 60 * 60L;
        Float gapDay = Float.parseFloat(incomeFlowInfo.getSpl_rebate_time());
        // Example: add time 1000000 and rebate time "7" give 1000000 + 86400 * 7 = 1604800, so the
        // record becomes withdrawable once the current second passes that. The right side is
        // computed as float, which for values between 2^30 and 2^31 rounds to multiples of 128
        // seconds.
        if (nowTime > AddTime + timeAGap * gapDay) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 内部类，List的组件
     */
    public class ViewHolder {
        /**
         * 资金流水类型
         */
        TextView tvBalanceType;
        /**
         * 金额
         */
        TextView tvBalance;
        /**
         * 收入状态
         */
        TextView tvIncomeStateLabel;
        /**
         * 预计收入时间
         */
        TextView tvExpectedIncomeTime;
        /**
         * 结算时间
         */
        TextView tvSettleTime;
    }
}

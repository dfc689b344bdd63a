/*
 * Renders the list of invited users: each row shows a name, the invitation status and two money
 * amounts, and rows whose status is 已成交 are drawn in red while all others are black. The name is
 * the phone book contact name for the user's number when one exists, otherwise the number with its
 * four middle digits masked. The list is supplied by reference through setList.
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
import com.milaren.kuaidian.domains.InvitationInfo;
import com.milaren.kuaidian.helpers.ContactHelper;
import com.milaren.kuaidian.util.CommonUtils;

import java.util.ArrayList;

public class InvitationListAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 邀请信息集合
     */
    private ArrayList<InvitationInfo> list;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public InvitationListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<InvitationInfo>();
    }

    /**
     * 设置邀请信息集合
     *
     * @param list 邀请信息集合
     */
    public void setList(ArrayList<InvitationInfo> list) {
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // ViewHolder模式
        ViewHolder holder;
        // 如果待转换的视图为空，初始化它
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_invitation, viewGroup, false);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvAvailableMoney = (TextView) convertView.findViewById(R.id.tv_available_money);
            holder.tvCommissionMoney = (TextView) convertView.findViewById(R.id.tv_commission_money);
            holder.ivQuestionMark=(ImageView)convertView.findViewById(R.id.iv_question_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InvitationInfo invitationInfo = list.get(position);
        if (invitationInfo != null) {
            // 隐藏手机号中间四位
            StringBuffer userName = new StringBuffer(invitationInfo.getUserName());
            // Rows after the first are masked whatever their length; the first row is masked only
            // when it has exactly eleven characters, so a first entry of any other length is shown
            // unchanged.
            if (position != 0) {
                userName.replace(3, 7, "****");
            } else {
                if (invitationInfo.getUserName().length() == 11) {
                    userName.replace(3, 7, "****");
                }
            }
            // The lookup uses the unmasked number, and a matching contact name replaces the masked
            // text entirely.
            String name = ContactHelper.getContactNameByPhoneNumber(context, invitationInfo.getUserName());
            if (CommonUtils.isEmpty(name)) {
                holder.tvUserName.setText(userName);
            } else {
                holder.tvUserName.setText(name);
            }
            holder.tvStatus.setText(invitationInfo.getStatus());
            // Each branch sets all four colours, so a recycled row that was red does not carry red
            // into a row with another status.
            if (invitationInfo.getStatus().equals("已成交")) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.text_red));
                holder.tvUserName.setTextColor(context.getResources().getColor(R.color.text_red));
                holder.tvAvailableMoney.setTextColor(context.getResources().getColor(R.color.text_red));
                holder.tvCommissionMoney.setTextColor(context.getResources().getColor(R.color.text_red));
            } else {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.text_black));
                holder.tvUserName.setTextColor(context.getResources().getColor(R.color.text_black));
                holder.tvAvailableMoney.setTextColor(context.getResources().getColor(R.color.text_black));
                holder.tvCommissionMoney.setTextColor(context.getResources().getColor(R.color.text_black));
            }
            // Amounts are shown as given, with a yuan sign in front.
            holder.tvAvailableMoney.setText("¥" + invitationInfo.getAvailableMoney());
            holder.tvCommissionMoney.setText("¥" + invitationInfo.getCommissionMoney());
        }
        return convertView;
    }

    /**
     * 内部类，List的组件
     */
    public class ViewHolder {
        /**
         * 问号图标
         */
        ImageView ivQuestionMark;
        /**
         * 用户名
         */
        TextView tvUserName;
        /**
         * 状态
         */
        TextView tvStatus;
        /**
         * 可提现金额
         */
        TextView tvAvailableMoney;
        /**
         * 佣金金额
         */
        TextView tvCommissionMoney;
    }
}

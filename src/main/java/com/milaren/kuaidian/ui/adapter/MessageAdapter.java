/*
 * Renders a list of system messages, each row showing a thumbnail, title, date and summary, with a
 * badge on the thumbnail that marks unread messages. The shared BitmapUtils falls back to the
 * default square avatar when a thumbnail fails to load, and the list comes in by reference through
 * setList.
 */
package com.milaren.kuaidian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.MessageInfo;
import com.milaren.kuaidian.ui.widget.BadgeView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<MessageInfo> list;
    private BitmapUtils bitmapUtils;

    public MessageAdapter(Context context) {
        this.context = context;
        list = new ArrayList<MessageInfo>();
        bitmapUtils = new BitmapUtils(context);
        // Set once here so every row loaded through this instance uses the same fallback image.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar_square);
    }

    public void setList(ArrayList<MessageInfo> list) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // ViewHolder模式
        ViewHolder holder;
        // 如果待转换的视图为空，初始化它
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.lv_item_system_message, viewGroup, false);
            holder.ivMessageAvatar = (ImageView) view.findViewById(R.id.iv_message_avatar);
            holder.tvMessageTitle = (TextView) view.findViewById(R.id.tv_message_title);
            holder.tvMessageTime = (TextView) view.findViewById(R.id.tv_message_time);
            holder.tvMessageDetail = (TextView) view.findViewById(R.id.tv_message_detail);
            // The badge is created once per inflated row and kept in the holder, so recycled rows
            // reuse it instead of adding another.
            holder.badgeView = ImageUtils.createBadgeView(context, holder.ivMessageAvatar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (list.size() > 0) {
            MessageInfo messageInfo = list.get(i);
            if (messageInfo != null) {
                bitmapUtils.display(holder.ivMessageAvatar, messageInfo.getThumb());
                holder.tvMessageTitle.setText(messageInfo.getTitle());
                // The add time is formatted as a date only.
                holder.tvMessageTime.setText(CommonUtils.timeStamp2Date(messageInfo.getAddTime(), "yyyy-MM-dd"));
                // A summary that is empty or the literal text null shows as blank, and the else
                // branch clears text left from a recycled row.
                if (!messageInfo.getSummary().equals("null") && !messageInfo.getSummary().isEmpty())
                    holder.tvMessageDetail.setText(messageInfo.getSummary());
                else
                    holder.tvMessageDetail.setText("");

                holder.badgeView.show();
                // Only the value 1 counts as read and hides the badge; any other value leaves it
                // shown.
                if (messageInfo.getIsRead().equals("1")) {
                    holder.badgeView.hide();
                } else {
                    holder.badgeView.show();
                }
            }
        }
        return view;
    }

    public class ViewHolder {
        BadgeView badgeView;
        ImageView ivMessageAvatar;
        TextView tvMessageTitle;
        TextView tvMessageTime;
        TextView tvMessageDetail;
    }
}

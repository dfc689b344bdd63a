/*
 * Runs the message center: a system tab that pages messages from MessageNotifyTask into an
 * XGGListView that loads more on scroll, and a personal tab that only hides the list. initView
 * wires the views and selects the system tab. performClick resets paging and asks for page one,
 * onScroll asks for the next page once the last row is visible, and GetMessageListCallback appends
 * each result and updates the paging flags. page, isLoading, isLastPage and isNormalScroll are
 * shared between the scroll listener and the callbacks. Leaving the screen records whether any
 * loaded message is still unread.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.MessageInfo;
import com.milaren.kuaidian.task.MessageNotifyTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.CommonWebViewJavaScriptInteractActivity;
import com.milaren.kuaidian.ui.adapter.MessageAdapter;
import com.milaren.kuaidian.ui.widget.XGGListView;
import com.milaren.kuaidian.util.CGloable;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

public class MessageNotifyActivity extends BaseActivity implements View.OnClickListener, XGGListView.OnRefreshListener, AbsListView.OnScrollListener {
    private TextView tvSystemMessage;
    private TextView tvPersonalMessage;
    private XGGListView lvMessage;
    private MessageAdapter adapter;
    private MessageNotifyTask messageNotifyTask;

    /**
     * Page number of the newest request; it is raised before a request is sent and lowered again
     * if a later page fails.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set once a page returns fewer than pageSize rows; after that onScroll asks for nothing more
     * until a tab switch resets it.
     */
    private boolean isLastPage = false;
    /**
     * True while a page request is out, so repeated scroll events at the end of the list do not
     * send a second request for the same page.
     */
    private boolean isLoading = false;
    // detecting normal scroll
    private boolean isNormalScroll = false;

    /**
     * Data for row clicks and the unread check; cleared on every tab change and grown by addAll
     * with each page result.
     */
    private ArrayList<MessageInfo> messageInfoList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_message_notify;
    }

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.ll_list_container);
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    private void initView() {
        messageInfoList = new ArrayList<MessageInfo>();
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("消息中心");

        messageNotifyTask = new MessageNotifyTask();

        tvSystemMessage = (TextView) findViewById(R.id.tv_system_notify);
        tvPersonalMessage = (TextView) findViewById(R.id.tv_personal_message);
        lvMessage = (XGGListView) findViewById(R.id.lv_message);

        adapter = new MessageAdapter(MessageNotifyActivity.this);
        lvMessage.setOnRefreshListener(this);
        // The footer is turned on and added before the first request so the loading text shows
        // under the list until the success callback removes it.
        lvMessage.setIsAddFoot(true);
        lvMessage.initView();
        lvMessage.addFooter();
        isNormalScroll = false;
        lvMessage.setOnScrollListener(this);
        lvMessage.setFooterText(R.string.loading);
        lvMessage.setRefreshEnable(false);
        lvMessage.setVisibility(View.VISIBLE);
        lvMessage.setAdapter(adapter);
        adapter.setList(messageInfoList);

        tvSystemMessage.setOnClickListener(this);
        tvPersonalMessage.setOnClickListener(this);

        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list ignores taps, so no index is read.
                if (messageInfoList.size() > 0) {
                    // Click positions are one ahead of list indices: position 1 reads element 0.
                    MessageInfo messageInfo = messageInfoList.get(position - 1);
                    // Only unread rows ("0") send a read request. The flag is set to "1" at once,
                    // without waiting for the reply, so a second tap does not send it again.
                    if (messageInfo.getIsRead().equals("0")) {
                        messageNotifyTask.addMessageReadTimeByPost(messageInfo.getId(), new AddMessageReadTimeCallback());
                        messageInfo.setIsRead("1");
                        adapter.notifyDataSetChanged();
                    }

                    Intent intent = new Intent(MessageNotifyActivity.this, CommonWebViewJavaScriptInteractActivity.class);
                    intent.putExtra("link", messageInfo.getLink());
                    intent.putExtra("title", "公告");
                    startActivity(intent);
                }
            }
        });

        // Opens on the system tab, which sends the first page request.
        performClick(R.id.tv_system_notify);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.tv_system_notify:
                performClick(R.id.tv_system_notify);
                break;
            case R.id.tv_personal_message:
                performClick(R.id.tv_personal_message);
                break;
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    /**
     * The list is cleared for every tab. The personal tab only hides the list and starts no
     * request; the system tab shows it again. An unknown id returns after clearing.
     */
    private void performClick(int viewId) {
        messageInfoList.clear();
        switch (viewId) {
            default:
                return;
            case R.id.tv_system_notify:
                tvSystemMessage.setTextColor(getResources().getColor(R.color.orange));
                tvPersonalMessage.setTextColor(getResources().getColor(R.color.text_black));

                // Paging starts over, and isLoading is set before the request, so onScroll cannot
                // ask for page two until page one has answered.
                page = 1;
                pageSize = 10;
                isLastPage = false;
                lvMessage.setVisibility(View.VISIBLE);
                isLoading = true;
                messageNotifyTask.getMessageListByGet(page, pageSize, new GetMessageListCallback());

                break;
            case R.id.tv_personal_message:
                tvSystemMessage.setTextColor(getResources().getColor(R.color.text_black));
                tvPersonalMessage.setTextColor(getResources().getColor(R.color.orange));

                page = 1;
                lvMessage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns true for an empty list, since no row carries the "0" flag.
     */
    private boolean isAllMessageRead(ArrayList<MessageInfo> arrayList) {
        boolean isAllRead = true;
        for (MessageInfo messageInfo : arrayList) {
            if (messageInfo.getIsRead().equals("0")) {
                isAllRead = false;
                break;
            }
        }
        return isAllRead;
    }

    @Override
    public void onBackPressed() {
        // Only pages loaded so far are checked, so unread messages on pages never fetched do not
        // set the flag.
        PreferenceUtils.setBoolean(this, "new_message", !isAllMessageRead(messageInfoList), "AppPref");
        CGloable.hasNewMessage = !isAllMessageRead(messageInfoList);
        super.onBackPressed();
    }

    @Override
    public void onRefreshStart() {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // isNormalScroll stays false until the first page succeeds, which keeps scroll events
        // raised while the list is set up from starting a load. Example: page is 1, the last row
        // is visible and neither flag blocks, so page becomes 2 and page 2 is asked for with
        // pageSize 10.
        if (isNormalScroll && (absListView.getLastVisiblePosition() == totalItemCount - 1) && !isLoading && !isLastPage) {
            lvMessage.setFooterText(R.string.loading_more);
            lvMessage.addFooter();
            page++;
            isLoading = true;
            messageNotifyTask.getMessageListByGet(page, pageSize, new GetMessageListCallback());
        }
    }

    /**
     * Handles every page result, both first pages and later pages; it undoes the page increment on
     * error and clears isLoading on success.
     */
    class GetMessageListCallback implements ICallback {

        @Override
        public void onStart() {
            // Page requests never show the loading dialog; onStart only makes sure it is hidden.
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
            // a later page that failed is asked for again at the next scroll to the end
            if (page > 1) {
                page--;
                isLoading = false;
            }
        }

        @Override
        public void onDataSuccess(Object object) {
            ArrayList<MessageInfo> list = (ArrayList<MessageInfo>) object;

            toggleLoadingDialog(false);
            // A short page marks the end: with pageSize 10, a reply of 7 rows sets isLastPage. A
            // final page of exactly 10 rows leaves the flag unset until the next request returns 0
            // rows.
            if (list.size() < pageSize) {
                isLastPage = true;
            }
            messageInfoList.addAll(list);
            adapter.notifyDataSetChanged();
            lvMessage.removeFooter();
            isLoading = false;
            isNormalScroll = true;

            // The empty tip shows only when nothing has been loaded at all; any rows restore the
            // normal view.
            if (messageInfoList.size() == 0) {
                mTipViewHelperController.showEmpty("暂无消息哦～", -1, null);
            } else {
                mTipViewHelperController.restore();
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // a later page that failed is asked for again at the next scroll to the end
            if (page > 1) {
                page--;
                isLoading = false;
            }
            // Runs the re-login check on the response in addition to rolling back the page.
            CommonUtils.checkForReLogin(response, MessageNotifyActivity.this.mContext);
        }
    }

    /**
     * The read-mark result only drives the loading dialog and the re-login check; the local read
     * flag set in the click handler stays as it is whatever the reply.
     */
    class AddMessageReadTimeCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object object) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, MessageNotifyActivity.this.mContext);
        }
    }
}

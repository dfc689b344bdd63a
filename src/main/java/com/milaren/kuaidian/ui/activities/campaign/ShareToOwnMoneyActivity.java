/*
 * Screen for the invite-to-earn campaign: it shows the user's invite count, earned amount and
 * invite code, a paged list of invited friends, and buttons that share an invitation. initView
 * reads the stored domain and starts three independent requests, for basic invite data, the first
 * list page and share data. Each request's callback fills its part of the screen and toggles the
 * shared loading dialog. Paging is driven by onScroll and the page, isLoading, isLastPage and
 * isNormalScroll fields, which the list callback resets after each reply. The help and rules
 * popups are built on first tap and reused; share actions do nothing until the share data has
 * arrived.
 */
package com.milaren.kuaidian.ui.activities.campaign;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.InvitationInfo;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.task.ShareToOwnMoneyTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.DistributeMarketActivity;
import com.milaren.kuaidian.ui.activities.incometocash.IncomeToCashActivity;
import com.milaren.kuaidian.ui.adapter.InvitationListAdapter;
import com.milaren.kuaidian.ui.widget.XGGListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;
import com.milaren.kuaidian.util.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity itself receives the clicks, list refresh and scroll events, so initView registers
 * this as those listeners.
 */
public class ShareToOwnMoneyActivity extends BaseActivity implements View.OnClickListener, XGGListView.OnRefreshListener, AbsListView.OnScrollListener {

    private PopupWindow helpPopWin;
    private PopupWindow rulesPopWin;
    private TextView tvOwnMoneyAmount, tvInvitedNum, tvInvitedCode, tvEnterIncomeToCash, tvRules, tvInvitedFriend, tvEmptyTips;
    private XGGListView lvInvitedList;
    private ShareToOwnMoneyTask task;
    private InvitationListAdapter adapter;
    private String domain;
    /**
     * Holds every page received so far; it is handed to the adapter in initView, and each reply
     * appends to it and then calls notifyDataSetChanged.
     */
    private ArrayList<InvitationInfo> invitationInfoList;
    /**
     * Null until GetShareInfoCallback succeeds; every share button checks it first.
     */
    private InvitationShareInfo invitationShareInfo;

    /**
     * page is the 1-based number of the most recently requested page. isLoading blocks a second
     * request while one is in flight. isLastPage is set once a reply has fewer than pageSize rows.
     * isNormalScroll stays false until the first page arrives, so scroll events from the initial
     * layout cannot start paging.
     */
    private int page = 1;
    private int pageSize = 10;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private boolean isNormalScroll = false;

    @Override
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
        return R.layout.ac_share_to_own_money;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    private void initView() {
        invitationInfoList = new ArrayList<InvitationInfo>();
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("分享赚钱计划");
        task = new ShareToOwnMoneyTask();
        tvInvitedNum = (TextView) findViewById(R.id.tv_invite_num);
        tvOwnMoneyAmount = (TextView) findViewById(R.id.tv_own_money_amount);
        tvEnterIncomeToCash = (TextView) findViewById(R.id.tv_enter_income_to_cash);
        lvInvitedList = (XGGListView) findViewById(R.id.lv_invitation_list);
        tvEmptyTips = (TextView) findViewById(R.id.tv_empty_tips);
        tvInvitedCode = (TextView) findViewById(R.id.tv_invite_code);
        tvInvitedFriend = (TextView) findViewById(R.id.tv_invite_friend);
        tvRules = (TextView) findViewById(R.id.tv_share_to_own_money_rules);
        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // switched back on in the next line.
        tvRules.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRules.getPaint().setAntiAlias(true);
        tvEnterIncomeToCash.setOnClickListener(this);
        tvInvitedFriend.setOnClickListener(this);
        tvRules.setOnClickListener(this);
        tvInvitedCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtils.copy(ShareToOwnMoneyActivity.this, tvInvitedCode.getText().toString());
                showToast("复制成功！");
                return false;
            }
        });

        // The stored "domain" preference from the "AppPref" file is passed to both the basic-info
        // request and every list request.
        domain = PreferenceUtils.getString(this, "domain", "", "AppPref");
        task.getBasicInvitationDataByGet(domain, new GetInvitationBasicInfoCallback());

        adapter = new InvitationListAdapter(ShareToOwnMoneyActivity.this);
        adapter.setList(invitationInfoList);

        ImageView ivQuestionMark = (ImageView) findViewById(R.id.iv_question_mark);
        ivQuestionMark.setOnClickListener(helpClickListener);

        lvInvitedList.setOnRefreshListener(this);
        // A footer showing the loading text is added for the first request; onDataSuccess removes
        // it.
        lvInvitedList.setIsAddFoot(true);
        lvInvitedList.initView();
        lvInvitedList.addFooter();
        isNormalScroll = false; // 暂时关闭数据加载中的滚动事件
        lvInvitedList.setOnScrollListener(this);
        lvInvitedList.setFooterText(R.string.loading);
        lvInvitedList.setRefreshEnable(false);
        lvInvitedList.setVisibility(View.VISIBLE);
        // 设置listView
        lvInvitedList.setAdapter(adapter);

        // 获取数据
        isLoading = true;
        // isLoading was set just above, before the first request, so onScroll cannot ask for
        // another page while page 1 is pending.
        page = 1;
        pageSize = 10;
        task.getInvitationListByGet(domain, page, pageSize, new GetInvitationListCallback());
        // The three requests complete in any order, and each callback shows or hides the same
        // dialog, so the first to finish hides it even if others are still running.
        task.getShareInfoByGet(new GetShareInfoCallback());
    }

    private void initHelpPopWin() {
        View contentView = LayoutInflater.from(ShareToOwnMoneyActivity.this).inflate(R.layout.share_to_own_money_help_pop_window, null);
        RelativeLayout rlAddContainer = (RelativeLayout) contentView.findViewById(R.id.rl_content_container);
        TextView tvDistributeMarket = (TextView) contentView.findViewById(R.id.tv_go_to_distribute_market);
        TextView tvInvitedFriend = (TextView) contentView.findViewById(R.id.tv_invitation_friends);

        rlAddContainer.setOnClickListener(helpWinClickListener);
        tvDistributeMarket.setOnClickListener(helpWinClickListener);
        tvInvitedFriend.setOnClickListener(helpWinClickListener);

        // The popup fills the screen; being focusable with a non-null background drawable lets the
        // back key and outside touches close it, and tapping the full-screen container closes it
        // too.
        helpPopWin = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        helpPopWin.setFocusable(true);
        helpPopWin.setBackgroundDrawable(new ColorDrawable());
    }

    private void initRulesPopWin() {
        View contentView = LayoutInflater.from(ShareToOwnMoneyActivity.this).inflate(R.layout.share_to_own_money_rules_pop_window, null);
        RelativeLayout rlAddContainer = (RelativeLayout) contentView.findViewById(R.id.rl_content_container);
        TextView tvInvitedFriend = (TextView) contentView.findViewById(R.id.tv_invite_friend);

        rlAddContainer.setOnClickListener(rulesWinClickListener);
        tvInvitedFriend.setOnClickListener(rulesWinClickListener);

        rulesPopWin = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rulesPopWin.setFocusable(true);
        rulesPopWin.setBackgroundDrawable(new ColorDrawable());
    }

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is created only once; both branches then show it centred in the window of
            // the tapped view.
            if (helpPopWin == null) {
                initHelpPopWin();
                helpPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
            } else {
                helpPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        }
    };

    private View.OnClickListener helpWinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_content_container:
                    helpPopWin.dismiss();
                    break;
                case R.id.tv_go_to_distribute_market:
                    helpPopWin.dismiss();
                    Intent intent = new Intent(ShareToOwnMoneyActivity.this, DistributeMarketActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_invitation_friends:
                    // Before the share data arrives this button only closes the popup.
                    if (invitationShareInfo != null) {
                        ShareUtils.getInstance(mContext).shareInvitation(invitationShareInfo);
                    }
                    helpPopWin.dismiss();
                    break;
            }
        }
    };

    private View.OnClickListener rulesWinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_content_container:
                    rulesPopWin.dismiss();
                    break;
                case R.id.tv_invite_friend:
                    if (invitationShareInfo != null) {
                        ShareUtils.getInstance(ShareToOwnMoneyActivity.this).shareInvitation(invitationShareInfo);
                    }
                    rulesPopWin.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                // Routed through onBackPressed so an open rules popup is also closed.
                onBackPressed();
                break;
            case R.id.tv_enter_income_to_cash:
                Intent intent = new Intent(ShareToOwnMoneyActivity.this, IncomeToCashActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_share_to_own_money_rules:
                if (rulesPopWin == null) {
                    initRulesPopWin();
                    rulesPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
                } else {
                    rulesPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
                break;
            // The rules popup uses this same id but has its own listener, so this case handles
            // only the button in the activity's layout.
            case R.id.tv_invite_friend:
                if (invitationShareInfo != null) {
                    ShareUtils.getInstance(ShareToOwnMoneyActivity.this).shareInvitation(invitationShareInfo);
                }
                break;
        }
    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A new page is requested only after the first page has arrived, while no request is
        // pending, before the last page and when the last row is visible. Example: after page 1
        // returns 10 rows, scrolling to the end sets page to 2 and asks for rows 11–20; isLoading
        // then blocks repeats until the reply.
        if (isNormalScroll && !isLoading && !isLastPage && lvInvitedList.getLastVisiblePosition() == (totalItemCount - 1)) {
            lvInvitedList.setFooterText(R.string.loading_more);
            lvInvitedList.addFooter();
            page++;
            isLoading = true;
            task.getInvitationListByGet(domain, page, pageSize, new GetInvitationListCallback());
        }
    }

    @Override
    public void onBackPressed() {
        // The rules popup is checked after the superclass has handled the back press.
        super.onBackPressed();
        if(rulesPopWin != null && rulesPopWin.isShowing()) {
            rulesPopWin.dismiss();
        }
    }

    /**
     * 获取分享信息的回调
     */
    class GetShareInfoCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            // Stored for later share taps; no share action runs until this is set.
            invitationShareInfo = (InvitationShareInfo) obj;
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * 获取我的邀请信息的回调
     */
    class GetInvitationBasicInfoCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            // A missing or empty value falls back to a default: "0" for the invite count, "¥0.00"
            // for the amount, and a placeholder for the code. Otherwise the server string is shown
            // as given, so "12.50" becomes "¥12.50".
            HashMap<String, String> data = (HashMap<String, String>) obj;
            String totalInviteNum = data.get("total_number");
            String totalMoney = data.get("money_sum");
            String inviteCode = data.get("invitation_code");
            if (CommonUtils.isEmpty(totalInviteNum)) {
                tvInvitedNum.setText("0");
            } else {
                tvInvitedNum.setText(totalInviteNum);
            }
            if (CommonUtils.isEmpty(totalMoney)) {
                tvOwnMoneyAmount.setText("¥0.00");
            } else {
                tvOwnMoneyAmount.setText("¥" + totalMoney);
            }
            if (CommonUtils.isEmpty(inviteCode)) {
                tvInvitedCode.setText("暂无邀请码");
            } else {
                tvInvitedCode.setText(inviteCode);
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * 获取邀请列表的回调
     */
    class GetInvitationListCallback implements ICallback {

        @Override
        public void onStart() {
            // onStart hides the dialog rather than showing it; progress for the list is shown by
            // the footer text set before each request.
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
            // a later page that failed is asked for again at the next scroll to the end
            if (page > 1) {
                // This undoes the increment made in onScroll: a failed page 3 sets page back to 2,
                // so the next scroll asks for 3 again. After a failed first page, isLoading stays
                // true and isNormalScroll stays false, so onScroll requests nothing more.
                page--;
                isLoading = false;
            }
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            ArrayList<InvitationInfo> list = (ArrayList<InvitationInfo>) obj;
            // A short page marks the end. With pageSize 10, replies of 10 and then 4 rows set
            // isLastPage after the second; if the last page holds exactly 10 rows, one more
            // request returns 0 rows and sets it then.
            if (list.size() < pageSize) {
                isLastPage = true;
            }
            invitationInfoList.addAll(list);
            adapter.notifyDataSetChanged();
            // The empty-state check uses the accumulated list, so the tip appears only when no
            // page has returned any rows.
            if (invitationInfoList.size() > 0) {
                lvInvitedList.setVisibility(View.VISIBLE);
                tvEmptyTips.setVisibility(View.GONE);
            } else {
                lvInvitedList.setVisibility(View.GONE);
                tvEmptyTips.setVisibility(View.VISIBLE);
            }
            // 去除footer视图
            lvInvitedList.removeFooter();
            // 不在加载中
            isLoading = false;
            // 数据加载中的滚动事件用关闭变为可用
            isNormalScroll = true;
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // a later page that failed is asked for again at the next scroll to the end
            if (page > 1) {
                page--;
                isLoading = false;
            }
            // An error on any page hides the whole list and shows the empty tip, even if earlier
            // pages had rows.
            lvInvitedList.setVisibility(View.GONE);
            tvEmptyTips.setVisibility(View.VISIBLE);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }


}

/*
 * Lists withdrawal records on two tabs, finished (type 1) and pending (type 0), ten per page, with
 * a header total taken from the extras sent by the income screen. performClick resets the list and
 * paging for a tab and asks for page 1. onScroll asks for the next page once the last row is
 * visible. GetIncomeToCashRecordCallback appends each page, detects the last one and steps the
 * page back on failure. The fields page, type, isLoading, isLastPage and isNormalScroll carry the
 * paging state shared by these three.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.IncomeRecordInfo;
import com.milaren.kuaidian.task.IncomeToCashTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.adapter.IncomeRecordAdapter;
import com.milaren.kuaidian.ui.widget.XGGListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

/**
 * 提现记录
 */

public class IncomeToCashRecordActivity extends BaseActivity implements View.OnClickListener,
        XGGListView.OnRefreshListener, AbsListView.OnScrollListener {

    private IncomeToCashTask incomeToCashTask;
    private IncomeRecordAdapter adapter;

    private TextView tvAlreadyIncome;
    private TextView tvIncoming;

    private TextView tvTotal;

    private int type;  // 1 为已提现记录，0 为提现中记录
    /**
     * page counts from 1; isNormalScroll stays false until the first response so onScroll cannot
     * load more during the first layout; isLoading blocks a second next-page request while one is
     * running; isLastPage is set once a page comes back short.
     */
    private int page = 1;
    private int pageSize = 10;
    private boolean isNormalScroll = false;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    private String alreadyTotal;      //收入提现的已提现总额
    private String incomingTotal;    //收入提现的提现中总额

    /**
     * The adapter holds this same list, which is cleared on a tab switch and appended to by each
     * page.
     */
    private ArrayList<IncomeRecordInfo> incomeRecordList;
    private XGGListView lvContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initTitleBar();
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
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_income_to_cash_record;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.ll_list_container);
    }

    private void initView() {
        // Raw total strings from the income screen; either may be null and is then shown as
        // "¥0.00".
        alreadyTotal = getIntent().getStringExtra("already_total");
        incomingTotal = getIntent().getStringExtra("incoming_total");
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("提现记录");
        incomeToCashTask = new IncomeToCashTask();
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvAlreadyIncome = (TextView) findViewById(R.id.tv_already_income);
        tvIncoming = (TextView) findViewById(R.id.tv_incoming);
        tvAlreadyIncome.setOnClickListener(this);
        tvIncoming.setOnClickListener(this);

        lvContent = (XGGListView) findViewById(R.id.lv_content);
        adapter = new IncomeRecordAdapter(this);
        incomeRecordList = new ArrayList<IncomeRecordInfo>();
        adapter.setList(incomeRecordList);
        lvContent.setOnRefreshListener(this);

        // The footer starts with the loading text for the first page, and pull-to-refresh is
        // turned off, so onRefreshStart is never needed.
        lvContent.setIsAddFoot(true);
        lvContent.initView();
        lvContent.addFooter();
        isNormalScroll = false;
        lvContent.setOnScrollListener(this);
        lvContent.setFooterText(R.string.loading);
        lvContent.setRefreshEnable(false);
        lvContent.setAdapter(adapter);

        // The screen opens on the finished tab.
        performClick(R.id.tv_already_income);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_already_income:
                performClick(R.id.tv_already_income);
                break;
            case R.id.tv_incoming:
                performClick(R.id.tv_incoming);
                break;
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    /**
     * Used both at start-up and for tab taps; tapping the active tab again reloads it from page 1.
     */
    private void performClick(int id) {
        switch (id) {
            case R.id.tv_already_income:
                incomeRecordList.clear();
                tvAlreadyIncome.setTextColor(getResources().getColor(R.color.orange));
                tvIncoming.setTextColor(getResources().getColor(R.color.text_black));

                type = 1;
                page = 1;
                isLastPage = false;

                // The header shows this tab's total to two decimals, e.g. "88.8" becomes "¥88.80".
                if (!CommonUtils.isEmpty(alreadyTotal)) {
                    float already = Float.parseFloat(alreadyTotal);
                    tvTotal.setText("¥" + String.format("%.2f", already));
                } else {
                    tvTotal.setText("¥0.00");
                }

                incomeToCashTask.getIncomeToCashRecordListByGet(type, page, pageSize,
                        new GetIncomeToCashRecordCallback());
                break;
            case R.id.tv_incoming:
                incomeRecordList.clear();

                tvIncoming.setTextColor(getResources().getColor(R.color.orange));
                tvAlreadyIncome.setTextColor(getResources().getColor(R.color.text_black));

                type = 0;
                page = 1;
                isLastPage = false;

                if (!CommonUtils.isEmpty(incomingTotal)) {
                    float incoming = Float.parseFloat(incomingTotal);
                    tvTotal.setText("¥" + String.format("%.2f", incoming));
                } else {
                    tvTotal.setText("¥0.00");
                }

                incomeToCashTask.getIncomeToCashRecordListByGet(type, page, pageSize,
                        new GetIncomeToCashRecordCallback());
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
        if (isNormalScroll) {
            // Fires when the last row is visible and no load or end is pending; the footer is
            // re-added with the "loading more" text, and page is raised before the request, which
            // the failure paths undo.
            if (view.getLastVisiblePosition() == (totalItemCount - 1) && isLoading == false && isLastPage == false) {
                lvContent.setFooterText(R.string.loading_more);
                lvContent.addFooter();
                ++page;
                isLoading = true;
                incomeToCashTask.getIncomeToCashRecordListByGet(type, page, pageSize, new GetIncomeToCashRecordCallback());
            }
        }
    }


    class GetIncomeToCashRecordCallback implements ICallback{

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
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
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            ArrayList<IncomeRecordInfo> incomeRecordInfos = (ArrayList<IncomeRecordInfo>) obj;
            // A short page means there is no more data, e.g. 7 of 10. A page of exactly 10 leaves
            // isLastPage false, so one more request returns empty and sets it then.
            if (incomeRecordInfos.size() < pageSize) {
                isLastPage = true;
            }
            incomeRecordList.addAll(incomeRecordInfos);
            adapter.setList(incomeRecordList);
            adapter.notifyDataSetChanged();
            // The footer is removed after every page, and onScroll adds it back for the next load.
            lvContent.removeFooter();
            isLoading = false;
            // Paging by scroll is enabled only after this first response.
            isNormalScroll = true;

            // The empty message is chosen by tab and appears only when the whole list is still
            // empty; otherwise any earlier empty view is cleared.
            if (incomeRecordList.size() == 0) {
                if (type == 1) {
                    mTipViewHelperController.showEmpty("暂无已提现记录", -1, null);
                } else {
                    mTipViewHelperController.showEmpty("暂无提现中记录", -1, null);
                }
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
            // checkForReLogin lets CommonUtils act on a response that needs a fresh login.
            CommonUtils.checkForReLogin(response, mContext);
        }
    }
}

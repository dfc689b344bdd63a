/*
 * Pages through the income-flow list from IncomeToCashTask and appends each page to one list that
 * backs the adapter. Tapping an entry opens IncomeFlowDetailActivity. initView fetches page 1.
 * After that, onScroll asks for the next page when the list's end is visible, unless a load is
 * running or the last page has arrived. onScroll and GetIncomeFlowListCallback share page,
 * isLoading, isLastPage and isNormalScroll. onScroll raises page and sets isLoading. The callback
 * clears isLoading on success, steps page back when a later page fails, and marks the last page
 * when a short page arrives.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.IncomeFlowInfo;
import com.milaren.kuaidian.task.IncomeToCashTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.adapter.IncomeFlowAdapter;
import com.milaren.kuaidian.ui.widget.XGGListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

/**
 * @Title:收入流水
 */
public class IncomeFlowActivity extends BaseActivity implements
		View.OnClickListener, XGGListView.OnRefreshListener,
		AbsListView.OnScrollListener {
	private XGGListView lvIncomeFlow;
	private int page = 1;
	/**
	 * Also the end-of-data test. A page under 10 rows stops paging, while a full page of 10 always
	 * leads to one more request.
	 */
	private int pageSize = 10;
	private boolean isLastPage = false;
	private boolean isLoading = false;
	/**
	 * Set false in initView before the scroll listener is attached and true only after the first
	 * success, so scroll events during the first load request nothing.
	 */
	private boolean isNormalScroll = true;
	private IncomeToCashTask task;
	private ArrayList<IncomeFlowInfo> incomeFlowInfoList;
	private IncomeFlowAdapter adapter;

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
	protected void getBundleExtras(Bundle extras) {

	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.ac_income_flow;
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
		titleBarContainerLeft.setOnClickListener(this);
		titleBarTextCenter.setText("收入流水");
		task = new IncomeToCashTask();
		incomeFlowInfoList = new ArrayList<IncomeFlowInfo>();
		lvIncomeFlow = (XGGListView) findViewById(R.id.lv_income_flow_list);
		lvIncomeFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IncomeFlowInfo incomeFlowInfo = (IncomeFlowInfo) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(IncomeFlowActivity.this,
						IncomeFlowDetailActivity.class);
				// Withdrawability is decided here by the adapter and passed along, so the detail
				// screen only reads the flag.
				intent.putExtra("drawFlag", adapter.isAbleToDraw(incomeFlowInfo));
				intent.putExtra("incomeFlowInfo", incomeFlowInfo);
				startActivity(intent);
			}
		});
		adapter = new IncomeFlowAdapter(this);
		adapter.setList(incomeFlowInfoList);
		// The footer shows the loading text for the first request and is removed in onDataSuccess.
		lvIncomeFlow.setIsAddFoot(true);
		lvIncomeFlow.initView();
		lvIncomeFlow.addFooter();
		lvIncomeFlow.setFooterText(R.string.loading);
		isNormalScroll = false;
		lvIncomeFlow.setOnScrollListener(this);
		lvIncomeFlow.setRefreshEnable(false);
		lvIncomeFlow.setAdapter(adapter);
		incomeFlowInfoList.clear();
		page = 1;
		// isLoading is raised before the request, so onScroll cannot start a second fetch while
		// the first is pending.
		isLoading = true;
		task.getIncomeFlowListByGet(page, pageSize,
				new GetIncomeFlowListCallback());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_left_container:
			this.onBackPressed();
			break;
		default:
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (isNormalScroll) {
			// Fetching proceeds only when the last visible position is the final item the list
			// reports, i.e. the user has reached the end.
			if (lvIncomeFlow.getLastVisiblePosition() != totalItemCount - 1) {
				return;
			}
			if (isLastPage) {
				return;
			}
			if (isLoading) {
				return;
			}
			// page is raised before the request so the callback can step it back if that page
			// fails.
			page++;
			lvIncomeFlow.addFooter();
			lvIncomeFlow.setFooterText(R.string.loading_more);
			isLoading = true;
			task.getIncomeFlowListByGet(page, pageSize,
					new GetIncomeFlowListCallback());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	class GetIncomeFlowListCallback implements ICallback {
		@Override
		public void onStart() {
			// No dialog is used for list loads; the footer text is the progress sign.
			toggleLoadingDialog(false);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			toggleLoadingDialog(false);
			// a later page that failed is asked for again at the next scroll to the end
			if (page > 1) {
				// For page 1 the flags stay as they were: isLoading stays true and isNormalScroll
				// false, so scrolling requests nothing more.
				page--;
				isLoading = false;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onDataSuccess(Object obj) {
			toggleLoadingDialog(false);
			ArrayList<IncomeFlowInfo> list = (ArrayList<IncomeFlowInfo>) obj;
			// With pageSize 10, a reply of 7 rows marks the last page and further scrolling stops.
			// A reply of 10 leaves paging open.
			if (list.size() < pageSize) {
				isLastPage = true;
			}
			isLoading = false;
			isNormalScroll = true;
			// The footer is removed after every success. onScroll adds it again before the next
			// request.
			lvIncomeFlow.removeFooter();
			incomeFlowInfoList.addAll(list);
			adapter.setList(incomeFlowInfoList);
			adapter.notifyDataSetChanged();
			// The list only grows, so it is empty here only when the first page returned no rows.
			if (incomeFlowInfoList.size() == 0) {
				mTipViewHelperController.showEmpty("暂无收入流水记录",
						-1,
						null);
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
			// The page and flag rollback happens before the re-login check, so the list state is
			// consistent whatever that check does.
			CommonUtils.checkForReLogin(response, mContext);
		}
	}
}

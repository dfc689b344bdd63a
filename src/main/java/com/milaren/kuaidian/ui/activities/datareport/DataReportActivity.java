/*
 * Shows a data report screen with three selectable summary tiles (visitors, orders and amount) and
 * a list below that shows the per-entry series for whichever tile is selected. initView binds the
 * views and starts two requests through DataReportTask. One callback fills the visitor series, and
 * the other fills both the order and amount series from a single map. Each success callback keeps
 * its list in a field and writes the summed total into its tile. dealWithViewClick then turns one
 * tile orange, turns the other two black, sets the value column heading and hands the matching
 * list to the shared adapter. The visitor callback selects its own tile, so visitors are shown
 * first.
 */
package com.milaren.kuaidian.ui.activities.datareport;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.DataReportInfo;
import com.milaren.kuaidian.task.DataReportTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.adapter.DataReportAdapter;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * desc: 数据报表
 *
 */
public class DataReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each tile has a container, a label, a unit and an amount view, and dealWithViewClick
     * recolors all three text views of a tile together.
     */
    private RelativeLayout rlVisitorContainer;
    private RelativeLayout rlOrderContainer;
    private RelativeLayout rlPriceContainer;
    private TextView tvVisitor;
    private TextView tvVisitorUnit;
    private TextView tvVisitorAmount;
    private TextView tvPrice;
    private TextView tvPriceUnit;
    private TextView tvPriceAmount;
    private TextView tvOrder;
    private TextView tvOrderUnit;
    private TextView tvOrderAmount;
    private TextView tvDateLabel;
    private TextView tvValueLabel;
    private ListView listView;
    private LinearLayout llVisitTipsContainer;

    /**
     * One adapter serves all three series; switching tiles replaces its list instead of creating a
     * new adapter.
     */
    private DataReportAdapter adapter;
    private DataReportTask task;

    /**
     * These hold the series from the two responses and stay null until their request succeeds. The
     * adapter is pointed at one of them at a time.
     */
    private List<DataReportInfo> visitorList;
    private List<DataReportInfo> orderList;
    private List<DataReportInfo> priceList;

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
        return R.layout.ac_data_report;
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
        titleBarTextCenter.setText("数据报表");
        // Created before the requests below are made; the retry listeners in both callbacks reuse
        // this same task instance.
        task = new DataReportTask();

        rlVisitorContainer = (RelativeLayout) findViewById(R.id.rl_visitor_container);
        rlVisitorContainer.setOnClickListener(this);
        tvVisitor = (TextView) findViewById(R.id.tv_visitor);
        tvVisitorUnit = (TextView) findViewById(R.id.tv_visitor_unit);
        tvVisitorAmount = (TextView) findViewById(R.id.tv_visitor_amount);

        rlOrderContainer = (RelativeLayout) findViewById(R.id.rl_order_container);
        rlOrderContainer.setOnClickListener(this);
        tvOrder = (TextView) findViewById(R.id.tv_order);
        tvOrderUnit = (TextView) findViewById(R.id.tv_order_unit);
        tvOrderAmount = (TextView) findViewById(R.id.tv_order_amount);

        rlPriceContainer = (RelativeLayout) findViewById(R.id.rl_price_container);
        rlPriceContainer.setOnClickListener(this);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPriceUnit = (TextView) findViewById(R.id.tv_price_unit);
        tvPriceAmount = (TextView) findViewById(R.id.tv_price_amount);

        tvDateLabel = (TextView) findViewById(R.id.tv_date_label);
        tvValueLabel = (TextView) findViewById(R.id.tv_value_label);

        listView = (ListView) findViewById(R.id.lv_content);
        llVisitTipsContainer = (LinearLayout) findViewById(R.id.ll_visit_tip_container);
        // A long press copies a fixed address to the clipboard and shows a toast. Returning false
        // tells the framework the long click was not consumed.
        llVisitTipsContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtils.copy(mContext, "http://login.vendor-site.example");
                showToast("复制成功！");
                return false;
            }
        });

        adapter = new DataReportAdapter(this);
        listView.setAdapter(adapter);

        // Both requests start at once and their callbacks may arrive in either order. Each
        // callback shows the loading dialog in onStart and hides it in every outcome.
        task.getDataReportByGet(new GetDataReportCallback());
        task.getPvReportByGet(new GetPvReportCallback());

    }

    @Override
    public void onClick(View v) {
        // The three tiles pass their own id to dealWithViewClick; the left title bar container
        // goes back.
        switch (v.getId()) {
            case R.id.rl_visitor_container:
                dealWithViewClick(R.id.rl_visitor_container);
                break;
            case R.id.rl_order_container:
                dealWithViewClick(R.id.rl_order_container);
                break;
            case R.id.rl_price_container:
                dealWithViewClick(R.id.rl_price_container);
                break;
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 点击不同的View，所要做的操作 逻辑差不多
     */
    private void dealWithViewClick(int resId) {

        // The three branches test distinct ids, so at most one runs. An id matching none leaves
        // the colors, heading and list unchanged. Every branch sets all nine text views, so the
        // previously selected tile is reset whichever it was.
        if (resId == R.id.rl_visitor_container) {

            tvVisitor.setTextColor(getResources().getColor(R.color.orange));
            tvVisitorUnit.setTextColor(getResources().getColor(R.color.orange));
            tvVisitorAmount.setTextColor(getResources().getColor(R.color.orange));
            tvValueLabel.setText("访客(人)");
            adapter.setList(visitorList);
            // notifyDataSetChanged makes the ListView redraw with the list just swapped in;
            // setList alone would not refresh the visible rows.
            adapter.notifyDataSetChanged();

            tvOrder.setTextColor(getResources().getColor(R.color.text_black));
            tvOrderUnit.setTextColor(getResources().getColor(R.color.text_black));
            tvOrderAmount.setTextColor(getResources().getColor(R.color.text_black));
            tvPrice.setTextColor(getResources().getColor(R.color.text_black));
            tvPriceUnit.setTextColor(getResources().getColor(R.color.text_black));
            tvPriceAmount.setTextColor(getResources().getColor(R.color.text_black));
        }

        if (resId == R.id.rl_order_container) {

            tvVisitor.setTextColor(getResources().getColor(R.color.text_black));
            tvVisitorUnit.setTextColor(getResources().getColor(R.color.text_black));
            tvVisitorAmount.setTextColor(getResources().getColor(R.color.text_black));

            tvOrder.setTextColor(getResources().getColor(R.color.orange));
            tvOrderUnit.setTextColor(getResources().getColor(R.color.orange));
            tvOrderAmount.setTextColor(getResources().getColor(R.color.orange));
            tvValueLabel.setText("订单(笔)");
            adapter.setList(orderList);
            adapter.notifyDataSetChanged();

            tvPrice.setTextColor(getResources().getColor(R.color.text_black));
            tvPriceUnit.setTextColor(getResources().getColor(R.color.text_black));
            tvPriceAmount.setTextColor(getResources().getColor(R.color.text_black));

        }

        if (resId == R.id.rl_price_container) {

            tvVisitor.setTextColor(getResources().getColor(R.color.text_black));
            tvVisitorUnit.setTextColor(getResources().getColor(R.color.text_black));
            tvVisitorAmount.setTextColor(getResources().getColor(R.color.text_black));

            tvOrder.setTextColor(getResources().getColor(R.color.text_black));
            tvOrderUnit.setTextColor(getResources().getColor(R.color.text_black));
            tvOrderAmount.setTextColor(getResources().getColor(R.color.text_black));

            tvPrice.setTextColor(getResources().getColor(R.color.orange));
            tvPriceUnit.setTextColor(getResources().getColor(R.color.orange));
            tvPriceAmount.setTextColor(getResources().getColor(R.color.orange));
            tvValueLabel.setText("金额(元)");
            adapter.setList(priceList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 计算列表中数值的总和
     *
     * @param isDouble 是否是double类型，如果不是则返回int类型
     */
    private String generateTotal(List<DataReportInfo> list, Boolean isDouble) {

        // Sums the string values of every entry, parsing each as a double or an int depending on
        // isDouble. Each value must parse as the chosen type or a NumberFormatException ends the
        // call. An empty list yields "0" or "0.00".
        String result = "";

        if (isDouble) {
            double total = 0.00;

            for (DataReportInfo dataBean : list) {
                double count = Double.parseDouble(dataBean.getValue());
                total += count;
            }

            // Two decimals with rounding; for example, values "1.5", "2.25" and "0.333" sum to
            // 4.083 and give "4.08". String.format uses the default locale, so the decimal
            // separator follows it.
            result += String.format("%.2f", total);

        } else {
            int total = 0;

            for (DataReportInfo dataBean : list) {
                int count = Integer.parseInt(dataBean.getValue());
                total += count;
            }
            // Example: values "3", "5" and "12" sum to 20 and the result is "20".
            result += total;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * desc:访客信息回调
     */
    class GetPvReportCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A transport failure only hides the dialog, with no tip or retry, unlike onDataError
            // below.
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            // The cast assumes the task delivers an ArrayList of DataReportInfo. Visitor counts
            // are summed as integers.
            visitorList = (ArrayList) obj;
            tvVisitorAmount.setText(generateTotal(visitorList, false));
            // Selecting the visitor tile here makes it the default view once its data arrives.
            dealWithViewClick(R.id.rl_visitor_container);
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // After the re-login check, an error tip is shown whose tap sends a fresh request with
            // a new callback instance.
            CommonUtils.checkForReLogin(response, mContext);
            mTipViewHelperController.showError("获取相关数据失败，点击重试", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    task.getPvReportByGet(new GetPvReportCallback());
                }
            });
        }
    }


    /**
     * desc:订单和金额数据回调
     */
    class GetDataReportCallback implements ICallback {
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
            // The response is a map from which the "order_num" and "order_balance" series are
            // read.
            HashMap<String, List<DataReportInfo>> data = (HashMap<String, List<DataReportInfo>>) obj;

            orderList = data.get("order_num");
            // Order counts are summed as integers and amounts as doubles with two decimals.
            tvOrderAmount.setText(generateTotal(orderList, false));

            priceList = data.get("order_balance");
            // This callback selects no tile and does not touch the adapter, so these two series
            // reach the list only when their tile is tapped.
            tvPriceAmount.setText(generateTotal(priceList, true));
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            mTipViewHelperController.showError("获取相关数据失败，点击重试",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A retry reissues the same request with a new callback, going again
                            // through onStart and the loading dialog.
                            task.getDataReportByGet(new GetDataReportCallback());
                        }
                    });
        }

    }
}

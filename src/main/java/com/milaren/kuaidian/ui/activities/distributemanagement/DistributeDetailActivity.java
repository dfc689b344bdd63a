/*
 * Shows a paged list of distribution orders, each row with a nested list of its products plus the
 * order total, time and commission. initView creates the task, the backing list and the adapter,
 * then requests page 1. onLoadMore advances the page and requests the next one.
 * GetSplOrderListCallback appends each reply to distributeDetailInfoArrayList, which the outer
 * adapter reads directly. The page counter, isLastPage and isFirstTimeEnter are shared between the
 * load-more listener and the callback, so each reply decides whether more loading is allowed and
 * rolls the page back when a later page fails.
 */
package com.milaren.kuaidian.ui.activities.distributemanagement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.DistributeDetailInfo;
import com.milaren.kuaidian.domains.DistributeDetailItemInfo;
import com.milaren.kuaidian.task.UnionOpenStoreTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.widget.CustomListView;
import com.milaren.kuaidian.ui.widget.LoadMoreListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

public class DistributeDetailActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {


    /**
     * Registered with this activity as its load-more listener; the callback tells it when a load
     * has finished and whether more may be loaded.
     */
    private LoadMoreListView lvDistributeDetail;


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
        return R.layout.ac_distribute_detail;
    }

    @Override
    protected View getLoadingTargetView() {
        // Hands the base class the list container as its loading target, not the whole screen.
        return findViewById(R.id.ll_list_container);
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }


    private UnionOpenStoreTask unionOpenStoreTask;


    private void initView() {
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("分销明细");


        unionOpenStoreTask = new UnionOpenStoreTask();


        // The list must exist before the adapter is attached, since getCount reads its size
        // straight away.
        distributeDetailInfoArrayList = new ArrayList<>();

        lvDistributeDetail = (LoadMoreListView) findViewById(R.id.lv_distribute_detail);
        lvDistributeDetail.setOnLoadMoreListener(this);
        distributeDetailAdapter = new DistributeDetailAdapter(mContext);
        lvDistributeDetail.setAdapter(distributeDetailAdapter);

        // The first request uses page 1 while isFirstTimeEnter is still true, so onStart asks for
        // the full loading view only on this call.
        unionOpenStoreTask.getSplOrderList(page, pageSize, new GetSplOrderListCallback());


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:// 返回
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private DistributeDetailAdapter distributeDetailAdapter;

    private ArrayList<DistributeDetailInfo> distributeDetailInfoArrayList;
    /**
     * One-based page index; onLoadMore raises it before each request, and a failed later page
     * lowers it again, so after a failure it names the last page that loaded.
     */
    private int page = 1;
    /**
     * Also serves as the end test: a reply shorter than 10 items marks the last page.
     */
    private int pageSize = 10;
    private boolean isLastPage = false;
    /**
     * True only until the first load-more, so the loading view is shown for page 1 but not for
     * later pages.
     */
    private boolean isFirstTimeEnter = true;

    @Override
    public void onLoadMore() {
        // Re-applies the flag from the last reply before fetching, e.g. if page 2 returned 4 of 10
        // items, isLastPage is true and the list's load-more is turned off.
        if (lvDistributeDetail != null) {
            if (isLastPage) {
                lvDistributeDetail.setCanLoadMore(false);
            } else {
                lvDistributeDetail.setCanLoadMore(true);
            }
        }
        isFirstTimeEnter = false;
        page++;
        unionOpenStoreTask.getSplOrderList(page, pageSize, new GetSplOrderListCallback());
    }

    /**
     * Reads the activity's shared list, so new rows are added there and then shown through
     * notifyDataSetChanged.
     */
    private class DistributeDetailAdapter extends BaseAdapter {

        private Context context;

        public DistributeDetailAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return distributeDetailInfoArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return distributeDetailInfoArrayList.size() > 0 ? distributeDetailInfoArrayList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_distribute_detail, parent, false);
                viewHolder.lvDistributeDetailItems = (CustomListView) convertView.findViewById(R.id.lv_distribute_detail_items);
                viewHolder.tvDistributeProducePrice = (TextView) convertView.findViewById(R.id.tv_distribute_product_price);
                viewHolder.tvDistributeProductTime = (TextView) convertView.findViewById(R.id.tv_distribute_product_time);
                viewHolder.tvDistributeProductCommission = (TextView) convertView.findViewById(R.id.tv_distribute_product_commission);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (distributeDetailInfoArrayList.size() > 0) {
                DistributeDetailInfo distributeDetailInfo = distributeDetailInfoArrayList.get(position);
                if (distributeDetailInfo != null) {

                    // Each bind gives the nested list a fresh item adapter for this order,
                    // replacing the one left by a recycled row, so products do not carry over
                    // between orders.
                    viewHolder.lvDistributeDetailItems.setAdapter(new DistributeDetailItemAdapter(context, distributeDetailInfo.getDistributeDetailItems()));

                    // Amounts are shown as the ¥ sign followed by the raw value, e.g. an order
                    // total of 99.5 shows as ¥99.5.
                    viewHolder.tvDistributeProducePrice.setText("¥" + distributeDetailInfo.getOrderTotal());
                    viewHolder.tvDistributeProductTime.setText(CommonUtils.timeStamp2Date(distributeDetailInfo.getAddTime()));
                    viewHolder.tvDistributeProductCommission.setText("¥" + distributeDetailInfo.getCommissionTotal());
                }
            }
            return convertView;
        }

        class ViewHolder {
            CustomListView lvDistributeDetailItems;
            TextView tvDistributeProducePrice, tvDistributeProductTime, tvDistributeProductCommission;
        }
    }

    /**
     * Adapter for the products of one order; the two-argument constructor turns a null or empty
     * list into a new empty list, so the adapter starts with a non-null list.
     */
    private class DistributeDetailItemAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<DistributeDetailItemInfo> list;

        public DistributeDetailItemAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        public DistributeDetailItemAdapter(Context context, ArrayList<DistributeDetailItemInfo> list) {
            this.context = context;
            if (list != null && list.size() > 0) {
                this.list = list;
            } else {
                this.list = new ArrayList<>();
            }
        }

        public void setList(ArrayList<DistributeDetailItemInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            if (list.size() > 0) {
                return list.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_distribute_detail_item, parent, false);
                viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
                viewHolder.tvProductNum = (TextView) convertView.findViewById(R.id.tv_product_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DistributeDetailItemInfo distributeDetailItemInfo = list.get(position);
            if (distributeDetailItemInfo != null) {
                viewHolder.tvProductName.setText(distributeDetailItemInfo.getProductName());
                // Quantity is shown as "x " followed by the amount, e.g. an amount of 3 shows as x
                // 3.
                viewHolder.tvProductNum.setText("x " + distributeDetailItemInfo.getAmount());
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvProductName, tvProductNum;
        }
    }

    /**
     * A new instance is made for each request, both for page 1 and for each load-more.
     */
    class GetSplOrderListCallback implements ICallback {
        @Override
        public void onStart() {
            // The loading view appears only for the first page; later pages use the list's own
            // load-more state.
            toggleShowLoading(isFirstTimeEnter, "正在加载...");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The network error state is shown for any failed page, not only the first.
            toggleNetworkError(true, null);
            // a later page that failed is asked for again at the next scroll to the end
            if (page > 1) {
                page--;
                lvDistributeDetail.onLoadMoreComplete();
            }
        }

        @Override
        public void onDataSuccess(Object data) {
            toggleShowLoading(false, "正在加载...");
            ArrayList<DistributeDetailInfo> distributeDetailInfoList = (ArrayList<DistributeDetailInfo>) data;
            // A full page keeps loading open: 10 items leaves isLastPage false, while 7 items sets
            // it true and turns load-more off.
            isLastPage = distributeDetailInfoList.size() < pageSize;
            lvDistributeDetail.setCanLoadMore(distributeDetailInfoList.size() >= pageSize);
            lvDistributeDetail.onLoadMoreComplete();
            distributeDetailInfoArrayList.addAll(distributeDetailInfoList);
            distributeDetailAdapter.notifyDataSetChanged();

            // The empty view appears only while the accumulated list is still empty, that is when
            // page 1 returned nothing.
            if (distributeDetailInfoArrayList.size() == 0) {
                toggleShowEmpty(true, R.drawable.icon_distribute_detail_empty, "暂无分销订单，请继续努力！", null);
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleShowLoading(false, "正在加载...");
            // a later page that failed is asked for again at the next scroll to the end
            if (page > 1) {
                page--;
                lvDistributeDetail.onLoadMoreComplete();
            }
            // The error reply is passed to CommonUtils.checkForReLogin with this activity's
            // context.
            CommonUtils.checkForReLogin(response, mContext);
        }
    }
}

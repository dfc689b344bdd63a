/*
 * Runs the order management screen: four status tabs, a paged list of the selected tab's orders,
 * and a ship dialog for each order row. initView fetches the tab counts, the shop info and the
 * courier names, then page 1 of status 2. Each list response is appended to
 * orderListInfoArrayList, which OrderAdapter reads by reference. The fields page, isLoading,
 * isLastPage, isNormalScroll and loadingToggle are shared by onScroll, the tab clicks and the
 * callbacks: a list response turns scroll paging on, while a tab click, a retry or a shipment
 * clears the list and asks again from page 1. Row buttons either open the ship dialog, whose
 * confirm posts the shipment, or open OrderDetailActivity.
 */
package com.milaren.kuaidian.ui.activities.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.OrderItemInfo;
import com.milaren.kuaidian.domains.OrderListInfo;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.OrderTask;
import com.milaren.kuaidian.task.ShopTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.widget.CustomListView;
import com.milaren.kuaidian.ui.widget.XGGListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;
import com.milaren.kuaidian.util.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单管理类
 */
public class OrderLogisticsActivity extends BaseActivity implements View.OnClickListener, XGGListView.OnRefreshListener, AbsListView.OnScrollListener {

    private OrderTask orderTask;
    private ShopTask shopTask;
    /**
     * Every page received for the current tab, in arrival order. OrderAdapter is handed this same
     * object, so clearing it also empties what the adapter reads.
     */
    private ArrayList<OrderListInfo> orderListInfoArrayList;
    private TextView tvToShipped, tvPending, tvClosed, tvShipped;
    /**
     * Tab counts keyed "paid", "no_pay", "delivered" and "closed", replaced by each
     * GetOrderQuantityCallback success.
     */
    private HashMap<String, String> quantityData;
    private XGGListView listView;
    private OrderAdapter adapter;
    /**
     * Starts as an empty ShopInfo, so the share button has a non-null object to pass before
     * GetShopInfoCallback succeeds.
     */
    private ShopInfo shopInfo = new ShopInfo();
    /**
     * 1-based number of the page last requested. onScroll increments it, and every reset puts it
     * back to 1.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Stays false until a list response arrives, so onScroll ignores scroll events while the first
     * page is loading.
     */
    private boolean isNormalScroll = false;
    /**
     * Set by onScroll when it requests a page and cleared by a successful response, so repeated
     * onScroll calls at the bottom send only one request.
     */
    private boolean isLoading = false;
    /**
     * Set once a response holds fewer than pageSize orders; after that, onScroll asks for no more
     * pages.
     */
    private boolean isLastPage = false;
    /**
     * Passed to toggleShowLoading when a list request starts: dealWithTextView and the retry set
     * it true for the full loading view, and onScroll sets it false so a next page shows only the
     * footer.
     */
    private boolean loadingToggle = false;
    /**
     * Courier names shared by every ship dialog's adapter and item click; GetExpressListCallback
     * fills it in place.
     */
    private List<String> expressList;
    /**
     * Intent extra key under which an order's serial number is passed to OrderDetailActivity.
     */
    public static final String ORDER_NO = "OrderNo";
    //2 代发货  1 待付款 3 已发货 4 已取消
    private int orderType;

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
        return R.layout.ac_order_logistics;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The lists and tasks are created before any request is sent, because the callbacks write
        // into expressList, quantityData and orderListInfoArrayList.
        expressList = new ArrayList<>();
        quantityData = new HashMap<>();
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("订单管理");
        orderTask = new OrderTask();
        shopTask = new ShopTask();
        orderListInfoArrayList = new ArrayList<>();
        tvToShipped = (TextView) findViewById(R.id.tv_to_shipped);
        tvPending = (TextView) findViewById(R.id.tv_pending);
        tvClosed = (TextView) findViewById(R.id.tv_closed);
        tvShipped = (TextView) findViewById(R.id.tv_shipped);
        tvToShipped.setOnClickListener(this);
        tvPending.setOnClickListener(this);
        tvClosed.setOnClickListener(this);
        tvShipped.setOnClickListener(this);
        // Fills the four tab labels with counts once the response arrives.
        orderTask.getOrderQuantity(new GetOrderQuantityCallback());
        listView = (XGGListView) findViewById(R.id.lv_content);
        adapter = new OrderAdapter(this);
        listView.setOnRefreshListener(this);
        // The footer starts with the plain loading text for page 1. onDataSuccess removes it, and
        // onScroll adds it back with the load-more text.
        listView.setIsAddFoot(true);
        listView.initView();
        listView.addFooter();
        isNormalScroll = false;
        listView.setOnScrollListener(this);
        listView.setFooterText(R.string.loading);
        // Pull-to-refresh is off, which is why onRefreshStart does nothing.
        listView.setRefreshEnable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is taken as one more than the adapter index, so position 1
                // opens the first order.
                OrderListInfo orderListInfo = adapter.getList().get(position - 1);
                Intent intent = new Intent(OrderLogisticsActivity.this, OrderDetailActivity.class);
                intent.putExtra(ORDER_NO, orderListInfo.getSerialNumber());
                startActivity(intent);
            }
        });
        TextView tvShareStore = (TextView) findViewById(R.id.tv_share_store);
        TextView tvCommunicate = (TextView) findViewById(R.id.tv_learn_communicate);
        tvShareStore.setOnClickListener(this);
        tvCommunicate.setOnClickListener(this);
        // Shop info is only used by the share button; it is fetched in advance so it is ready when
        // tapped.
        shopTask.getShopInfoByGet(new GetShopInfoCallback());
        // Courier names are requested up front; dialogs built before they arrive still show them,
        // because they share expressList.
        orderTask.getExpressListByGet(new GetExpressListCallback());
        // The screen opens on status 2 with page 1 of 10 orders, and the matching tab is then
        // highlighted.
        orderType = 2;
        page = 1;
        pageSize = 10;
        orderTask.getOrderListByGet(orderType, page, pageSize, new GetOrderListCallback());
        dealWithTextView(R.id.tv_to_shipped);
    }

    /**
     * Left empty because refresh is disabled in initView.
     */
    @Override
    public void onRefreshStart() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible, but only after some list response has set
        // isNormalScroll. Example: page 1 returns 10 orders, so isLastPage stays false; scrolling
        // to row index 9 of 10 requests page 2. If page 2 returns 4 orders, isLastPage is set and
        // later scrolls send nothing.
        if (isNormalScroll && view.getLastVisiblePosition() == totalItemCount - 1) {
            if (!isLoading && !isLastPage) {
                listView.setFooterText(R.string.loading_more);
                listView.addFooter();
                // page is advanced before the request, so the request carries the new number (1
                // becomes 2).
                page++;
                // false here keeps the full loading view hidden for a next-page load; only the
                // footer shows progress.
                loadingToggle = false;
                isLoading = true;
                orderTask.getOrderListByGet(orderType, page, pageSize, new GetOrderListCallback());
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_to_shipped:
                // Each tab resets the list, page and isLastPage before asking for page 1, so its
                // orders are not appended to the previous tab's; scrolling asks for no page 2
                // until page 1 arrives. The literals 1 and 10 equal page and pageSize here.
                orderListInfoArrayList.clear();
                orderType = 2;
                page = 1;
                isLastPage = false;
                isNormalScroll = false;
                dealWithTextView(R.id.tv_to_shipped);
                orderTask.getOrderListByGet(orderType, 1, 10, new GetOrderListCallback());
                listView.setAdapter(adapter);
                break;
            // Same reset as the first tab, for status 1. Clearing after setting the fields changes
            // nothing, since none of them reads the list.
            case R.id.tv_pending:
                orderType = 1;
                page = 1;
                isLastPage = false;
                isNormalScroll = false;
                orderListInfoArrayList.clear();
                dealWithTextView(R.id.tv_pending);
                orderTask.getOrderListByGet(orderType, 1, 10, new GetOrderListCallback());
                listView.setAdapter(adapter);
                break;
            case R.id.tv_shipped:
                orderType = 3;
                page = 1;
                isLastPage = false;
                isNormalScroll = false;
                orderListInfoArrayList.clear();
                dealWithTextView(R.id.tv_shipped);
                orderTask.getOrderListByGet(orderType, 1, 10, new GetOrderListCallback());
                listView.setAdapter(adapter);
                break;
            case R.id.tv_closed:
                orderType = 4;
                orderListInfoArrayList.clear();
                page = 1;
                isLastPage = false;
                isNormalScroll = false;
                dealWithTextView(R.id.tv_closed);
                orderTask.getOrderListByGet(orderType, 1, 10, new GetOrderListCallback());
                listView.setAdapter(adapter);
                break;
            // Shares whatever shopInfo holds at the moment: the empty default until
            // GetShopInfoCallback has succeeded.
            case R.id.tv_share_store:
                ShareUtils.getInstance(this).shareStore(shopInfo);
                break;
            case R.id.tv_learn_communicate:
                showCommunicatePage();
                break;
            // This id is the title bar's left container, registered as a click target in initView.
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Colors the tab whose id matches orange and the other three black; an id matching no tab
     * leaves all four black. It also sets loadingToggle, so the next list request shows the full
     * loading view.
     */
    private void dealWithTextView(int id) {
        if (tvClosed.getId() != id) {
            tvClosed.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            tvClosed.setTextColor(getResources().getColor(R.color.orange));
        }
        if (tvToShipped.getId() != id) {
            tvToShipped.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            tvToShipped.setTextColor(getResources().getColor(R.color.orange));
        }
        if (tvShipped.getId() != id) {
            tvShipped.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            tvShipped.setTextColor(getResources().getColor(R.color.orange));
        }
        if (tvPending.getId() != id) {
            tvPending.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            tvPending.setTextColor(getResources().getColor(R.color.orange));
        }
        loadingToggle = true;
    }

    /**
     * Opens the forum page with an ACTION_VIEW intent, which is handled by any app that views web
     * URLs; startActivity throws ActivityNotFoundException when no app can handle it.
     */
    private void showCommunicatePage() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://bbs.shopforum.example/");
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows a blocking loading dialog while the counts load, then writes them into the four tab
     * labels.
     */
    class GetOrderQuantityCallback implements ICallback {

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
            // Unchecked cast of the task's result. A key missing from the map becomes the text
            // "null" in its label through string concatenation.
            quantityData = (HashMap<String, String>) obj;
            tvToShipped.setText("待发货(" + quantityData.get("paid") + ")");
            tvPending.setText("待支付(" + quantityData.get("no_pay") + ")");
            tvShipped.setText("已发货(" + quantityData.get("delivered") + ")");
            tvClosed.setText("已取消(" + quantityData.get("closed") + ")");
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Shared by first-page loads and next-page loads; what differs is loadingToggle and the page
     * number chosen before the request.
     */
    class GetOrderListCallback implements ICallback {
        @Override
        public void onStart() {
            // Reads loadingToggle at request start: true shows the full loading view, false relies
            // on the footer.
            toggleShowLoading(loadingToggle, getResources().getString(R.string.loading));
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleShowLoading(false, getResources().getString(R.string.loading));
            mTipViewHelperController.showNetworkError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry restarts at page 1 on an empty list, refreshes the tab counts and shows the
                    // full loading view.
                    page = 1;
                    orderListInfoArrayList.clear();
                    loadingToggle = true;
                    orderTask.getOrderQuantity(new GetOrderQuantityCallback());
                    orderTask.getOrderListByGet(orderType, page, pageSize, new GetOrderListCallback());
                }
            });
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onDataSuccess(Object obj) {
            toggleShowLoading(false, getResources().getString(R.string.loading));
            ArrayList<OrderListInfo> list = (ArrayList<OrderListInfo>) obj;
            // A short page marks the end. With pageSize 10, a response of 7 orders sets
            // isLastPage. A full page of 10 leaves it false, so one more request is made; if that
            // request returns 0 orders, isLastPage is set then.
            if (list.size() < pageSize) {
                isLastPage = true;
            }
            orderListInfoArrayList.addAll(list);
            // Hands over the same accumulated list object each time, so the adapter sees every
            // page appended so far.
            adapter.setList(orderListInfoArrayList);
            listView.removeFooter();
            adapter.notifyDataSetChanged();
            isLoading = false;
            // Enables scroll paging only now, after data is in place, so onScroll never requests
            // page 2 before page 1 exists.
            isNormalScroll = true;
            // The empty state is based on all pages combined, so an empty later page does not hide
            // orders already shown.
            if (orderListInfoArrayList.size() == 0) {
                mTipViewHelperController.showEmpty("主人，没有相关订单哦！", R.drawable.order_logistics_empty, null);
            } else {
                mTipViewHelperController.restore();
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleShowLoading(false, getResources().getString(R.string.loading));
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Replaces the default empty shopInfo used by the share button; a failure keeps the previous
     * value.
     */
    class GetShopInfoCallback implements ICallback {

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
            shopInfo = (ShopInfo) obj;
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Shows one order per row from the list given to setList. It starts with its own empty list,
     * so getCount is 0 before any response.
     */
    public class OrderAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<OrderListInfo> list;

        public OrderAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        /**
         * Keeps the given reference without copying it; later changes to that list appear after
         * notifyDataSetChanged.
         */
        public void setList(ArrayList<OrderListInfo> list) {
            this.list = list;
        }

        public List<OrderListInfo> getList() {
            return this.list;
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

        /**
         * Reuses the row's views through the ViewHolder tag, then rebinds every field from the
         * order at this position; a null order leaves the recycled row's previous contents.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_order_list, parent, false);
                viewHolder.lvOrderItems = (CustomListView) convertView.findViewById(R.id.lv_order_items);
                viewHolder.orderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
                viewHolder.orderGoodsAmount = (TextView) convertView.findViewById(R.id.tv_order_goods_amount);
                viewHolder.orderTotalPrice = (TextView) convertView.findViewById(R.id.tv_order_goods_price);
                viewHolder.orderPostage = (TextView) convertView.findViewById(R.id.tv_order_goods_postage);
                viewHolder.orderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
                viewHolder.sendRightNow = (TextView) convertView.findViewById(R.id.tv_send_right_now);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OrderListInfo orderInfo = list.get(position);
            if (orderInfo != null) {
                // A new item adapter is built on every bind, so a recycled row never keeps the
                // previous order's goods.
                viewHolder.lvOrderItems.setAdapter(new OrderItemAdapter(context, orderInfo.getOrderItems()));
                viewHolder.orderTime.setText(CommonUtils.timeStamp2Date(orderInfo.getAddTime(), "yyyy-MM-dd"));
                // The total is parsed as a float and printed with Java's float formatting, so
                // "12.50" shows as ¥12.5. A non-numeric total throws NumberFormatException.
                float totalPrice = Float.parseFloat(orderInfo.getOrderTotal());
                viewHolder.orderTotalPrice.setText("¥" + (totalPrice));
                // Free shipping is detected only by the exact string "0.00"; "0" or "0.0" fall to
                // the else branch and show as ¥0 or ¥0.0.
                if (orderInfo.getTotalFreight().equals("0.00")) {
                    viewHolder.orderPostage.setText("包邮");
                    viewHolder.orderPostage.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    viewHolder.orderPostage.setText("¥" + orderInfo.getTotalFreight());
                }
                viewHolder.orderNo.setText("订单编号：" + orderInfo.getSerialNumber());

                // A new listener is made for each bind, holding this position; its constructor
                // also builds that row's ship dialog.
                viewHolder.sendRightNow.setOnClickListener(new MyListBtnClickListener(position));

                // Status "2" decides between ship and wait, "1" shows the pending-payment text,
                // and any other status shows the details text; all three make the button visible.
                if (orderInfo.getStatus().equals("2")) {
                    viewHolder.sendRightNow.setVisibility(View.VISIBLE);
                    /*
					  判断当前商户是否能进行发货操作
					  如果 splUid 为空或者为当前分销商，则可以直接发货
					  否则提示等待供应商发货
					 */
                    String LoginDomain = PreferenceUtils.getString(mContext, "domain", null, "AppPref");
                    // When no domain is stored, LoginDomain is null and equals returns false, so
                    // any non-empty splUid shows the waiting text.
                    if ((!CommonUtils.isEmpty(orderInfo.getSplUid())) && !orderInfo.getSplUid().equals(LoginDomain)) {
                        viewHolder.sendRightNow.setText("等待供货商发货");
                    } else {
                        viewHolder.sendRightNow.setText("立即发货");
                    }
                } else if (orderInfo.getStatus().equals("1")) {
                    viewHolder.sendRightNow.setVisibility(View.VISIBLE);
                    viewHolder.sendRightNow.setText("待支付");
                } else {
                    viewHolder.sendRightNow.setVisibility(View.VISIBLE);
                    viewHolder.sendRightNow.setText("查看详情");
                }
            }
            return convertView;
        }

        /**
         * Handles one row's action button. The ship dialog is built eagerly in the constructor, so
         * each bind inflates a dialog whether or not it is shown.
         */
        public class MyListBtnClickListener implements View.OnClickListener {
            private int position;
            private Dialog dialog;
            /**
             * Starts true, so confirm sends the express number and courier fields unless the
             * no-express option was tapped first.
             */
            boolean isNeedExpress = true;

            public MyListBtnClickListener(int position) {
                this.position = position;
                initDialog();
            }

            private void initDialog() {

                View dialogView = LayoutInflater.from(context).inflate(R.layout.order_logistics_pop_window, null);
                // The order is captured when the dialog is built; confirm posts this order's
                // serial number even if the list changes later.
                final OrderListInfo orderListInfo = list.get(position);
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                final ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_close);
                final TextView tvNeedExpress = (TextView) dialog.findViewById(R.id.tv_need_logistics);
                final TextView tvNoNeedExpress = (TextView) dialog.findViewById(R.id.tv_no_need_logistics);
                final EditText etExpressNo = (EditText) dialog.findViewById(R.id.et_express_no);
                final TextView tvExpressLabel = (TextView) dialog.findViewById(R.id.tv_express_label);
                final ListView lvExpressCompany = (ListView) dialog.findViewById(R.id.lv_express_company);
                ExpressCompanyAdapter expressCompanyAdapter = new ExpressCompanyAdapter(context);
                // The adapter keeps the list object it is given. GetExpressListCallback fills that
                // same list, so dialogs built before the couriers arrive show them too.
                expressCompanyAdapter.setList(expressList);
                lvExpressCompany.setAdapter(expressCompanyAdapter);
                final LinearLayout llNeedExpressContainer = (LinearLayout) dialog.findViewById(R.id.ll_need_express_container);
                final LinearLayout llNoNeedExpressContainer = (LinearLayout) dialog.findViewById(R.id.ll_no_need_express_container);
                TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Selects shipping with a courier: highlights this option and shows the courier
                // list and the express-number area.
                tvNeedExpress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isNeedExpress = true;
                        tvNeedExpress.setBackgroundResource(R.drawable.bg_black_border);
                        tvNeedExpress.setTextColor(getResources().getColor(R.color.white));
                        tvNoNeedExpress.setBackgroundResource(R.drawable.bg_white_border);
                        tvNoNeedExpress.setTextColor(getResources().getColor(R.color.text_black));
                        lvExpressCompany.setVisibility(View.VISIBLE);
                        llNeedExpressContainer.setVisibility(View.VISIBLE);
                        llNoNeedExpressContainer.setVisibility(View.GONE);
                    }
                });

                // Selects shipping without a courier: highlights this option and hides the courier
                // list and express inputs.
                tvNoNeedExpress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isNeedExpress = false;
                        tvNeedExpress.setBackgroundResource(R.drawable.bg_white_border);
                        tvNeedExpress.setTextColor(getResources().getColor(R.color.text_black));
                        tvNoNeedExpress.setBackgroundResource(R.color.text_black);
                        tvNoNeedExpress.setTextColor(getResources().getColor(R.color.white));
                        lvExpressCompany.setVisibility(View.GONE);
                        llNeedExpressContainer.setVisibility(View.GONE);
                        llNoNeedExpressContainer.setVisibility(View.VISIBLE);
                    }
                });

                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a courier, posts the typed express number and the chosen courier
                        // label as they stand, even when empty; without one, posts empty strings
                        // for both.
                        if (isNeedExpress) {
                            orderTask.sendGoodsByPost(orderListInfo.getSerialNumber(), etExpressNo.getText().toString(), tvExpressLabel.getText().toString(), new SendGoodsCallback());
                        } else {
                            orderTask.sendGoodsByPost(orderListInfo.getSerialNumber(), "", "", new SendGoodsCallback());
                        }
                        // The dialog closes as soon as the request is sent; SendGoodsCallback
                        // reports the outcome with a toast.
                        dialog.dismiss();
                    }
                });

                lvExpressCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the activity's expressList at the tapped index, the same list the
                        // adapter shows.
                        tvExpressLabel.setText(expressList.get(position));
                    }
                });

                Window dialogWindow = dialog.getWindow();
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                // The dialog takes 80% of each display dimension, truncated to int: a 1080 x 1920
                // display gives 864 x 1536.
                p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
                p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
                dialogWindow.setAttributes(p);
            }

            /**
             * Re-reads the order's status at click time and uses it to decide between the ship
             * dialog, a toast and the detail page.
             */
            @Override
            public void onClick(View view) {
                OrderListInfo orderListInfo = list.get(position);
                if (orderListInfo.getStatus().equals("2")) {
                    /*
					  判断当前商户是否能进行发货操作
					  如果 splUid 为空或者为当前分销商，则可以直接发货
					  否则提示等待供应商发货
					 */
                    String LoginDomain = PreferenceUtils.getString(mContext, "domain", null, "AppPref");
                    // Same rule as the button text in getView: another supplier's non-empty splUid
                    // gets a toast instead of the dialog.
                    if (!CommonUtils.isEmpty(orderListInfo.getSplUid()) && !orderListInfo.getSplUid().equals(LoginDomain)) {
                        showToast("等待供应商发货");
                    } else {
                        dialog.show();
                    }
                } else {
                    // Every status other than "2", including pending payment, opens the detail
                    // page with the serial number under ORDER_NO.
                    Intent intent = new Intent(OrderLogisticsActivity.this, OrderDetailActivity.class);
                    intent.putExtra(ORDER_NO, orderListInfo.getSerialNumber());
                    startActivity(intent);
                }

            }
        }

        /**
         * Caches a row's views on the row through setTag, so recycled rows skip findViewById.
         */
        public class ViewHolder {
            CustomListView lvOrderItems;
            TextView orderTime;
            TextView orderGoodsAmount;
            TextView orderPostage;
            TextView orderTotalPrice;
            TextView orderNo;
            TextView sendRightNow;
        }
    }

    /**
     * Lists one order's goods inside an order row; getView binds the image, name, unit price,
     * quantity and, when present, the spec text.
     */
    private class OrderItemAdapter extends BaseAdapter {

        private ArrayList<OrderItemInfo> list;
        private Context context;

        public OrderItemAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        /**
         * A null or empty list is swapped for a fresh empty one, so getCount returns 0 instead of
         * failing on null.
         */
        public OrderItemAdapter(Context context, ArrayList<OrderItemInfo> list) {
            this.context = context;
            if (list != null && list.size() > 0) {
                this.list = list;
            } else {
                this.list = new ArrayList<>();
            }
        }

        public void setList(ArrayList<OrderItemInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns null when the list is empty instead of indexing into it.
         */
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
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_order_item, parent, false);
                viewHolder.goodsThumbImage = (ImageView) convertView.findViewById(R.id.iv_goods_img);
                viewHolder.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
                viewHolder.goodsStandard = (TextView) convertView.findViewById(R.id.tv_goods_standard);
                viewHolder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
                viewHolder.orderGoodsAmount = (TextView) convertView.findViewById(R.id.tv_order_goods_amount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OrderItemInfo orderItemInfo = list.get(position);
            if (orderItemInfo != null) {
                // The thumbnail URL is passed to bitmapUtils, which loads it into the image view.
                bitmapUtils.display(viewHolder.goodsThumbImage, orderItemInfo.getProductThumb());
                viewHolder.goodsName.setText(orderItemInfo.getProductName());
                viewHolder.goodsPrice.setText("¥" + orderItemInfo.getUnitPrice());
                viewHolder.orderGoodsAmount.setText("X" + orderItemInfo.getAmount());
                // The spec text is only written when non-empty; an empty spec leaves whatever the
                // view already held.
                if (!CommonUtils.isEmpty(orderItemInfo.getSpecDesc())) {
                    viewHolder.goodsStandard.setText(orderItemInfo.getSpecDesc());
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView goodsThumbImage;
            TextView goodsName;
            TextView goodsStandard;
            TextView goodsPrice;
            TextView orderGoodsAmount;

        }
    }

    /**
     * Tracks one shipment post and, on success, refreshes both the tab counts and the current
     * tab's list.
     */
    class SendGoodsCallback implements ICallback {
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
            showToast("发货成功");
            // Counts change after shipping, so they are fetched again along with the list.
            orderTask.getOrderQuantity(new GetOrderQuantityCallback());
            // Clears the list and restarts at page 1 of the same tab, so the shipped order's new
            // status appears without duplicated rows.
            orderListInfoArrayList.clear();
            page = 1;
            isLastPage = false;
            orderTask.getOrderListByGet(orderType, 1, 10, new GetOrderListCallback());
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            // Runs the re-login check first, then shows the failure toast for any data error.
            showToast("发货失败");
        }
    }

    /**
     * On success the server's courier names are put into expressList in place; before that it is
     * the empty list from initView.
     */
    class GetExpressListCallback implements ICallback {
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
            // Clearing first means a repeated success replaces the names instead of appending
            // duplicates.
            expressList.clear();
            expressList.addAll((ArrayList<String>) obj);
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Shows courier names from the list given to setList, one text row each.
     */
    public class ExpressCompanyAdapter extends BaseAdapter {

        private List<String> list;
        private Context context;

        public ExpressCompanyAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        /**
         * Private, but the enclosing activity can still call it because it is a nested class; it
         * keeps the reference without copying.
         */
        private void setList(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            if (list.size() > 0) {
                return list.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.lv_item_express_company_name, viewGroup, false);
                viewHolder.tvExpressName = (TextView) view.findViewById(R.id.tv_express_company_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The size check only guards the empty case; getCount is already 0 then, so no row is
            // requested.
            if (list.size() > 0) {
                viewHolder.tvExpressName.setText(list.get(i));
            }

            return view;
        }

        public class ViewHolder {
            TextView tvExpressName;
        }
    }


}

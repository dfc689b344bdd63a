/*
 * Shows one customer's profile and order history, and lets the user ship orders from that history.
 * initView wires the views and starts two requests: the customer's details, only when the intent
 * carries a non-empty "customer_id", and the courier list. GetCustomerInfoCallback fills the
 * header and gives the orders to OrderListAdapter. Each order row nests an OrderItemAdapter for
 * its products and gets a button listener that builds a ship dialog up front. Every dialog reads
 * the activity's shared expressList, and its confirm posts through orderTask, with
 * SendGoodsCallback reporting the result.
 */
package com.milaren.kuaidian.ui.activities.customermanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.CustomerDetailInfo;
import com.milaren.kuaidian.domains.OrderItemInfo;
import com.milaren.kuaidian.domains.OrderListInfo;
import com.milaren.kuaidian.task.CustomerMgrTask;
import com.milaren.kuaidian.task.OrderTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.order.OrderDetailActivity;
import com.milaren.kuaidian.ui.activities.order.OrderLogisticsActivity;
import com.milaren.kuaidian.ui.widget.CustomListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, but only the title bar's left container is registered
 * with it, in initView.
 */
public class CustomerManagementDetailActivity extends BaseActivity implements View
        .OnClickListener {

    /**
     * Each of these stays as the layout shows it until GetCustomerInfoCallback gets a non-null
     * CustomerDetailInfo.
     */
    private TextView tvCustomerName, tvPhone, tvAddress, tvOrderCount, tvOrderTotal;
    private ListView lvOrderList;
    private ImageView ivCustomerAvatar;//头像

    /**
     * Created in initView before any request is sent, so it exists by the time the response
     * arrives; it is attached to lvOrderList only on success.
     */
    private OrderListAdapter orderListAdapter;//订单详情

    /*物流*/
    private OrderTask orderTask;
    /**
     * This one instance is created in initView and handed by reference to every ship dialog's
     * ExpressCompanyAdapter; it stays empty until GetExpressListCallback fills it.
     */
    private List<String> expressList;//物流公司


    @Override
    protected int getContentViewLayoutID() {
        // Layout whose ids initView looks up with findViewById.
        return R.layout.ac_customer_management_detail;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    /**
     * No extras are read here; initView reads "customer_id" straight from getIntent instead.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected View getLoadingTargetView() {
        // No loading target view; progress is shown through toggleLoadingDialog in each request
        // callback.
        return null;
    }

    /**
     * Network changes are ignored, so requests that failed are not sent again when the connection
     * returns.
     */
    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView needs the content view and the inherited title bar fields, so it runs after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("客户详情");

        // Kept local because only this one call uses it, unlike orderTask.
        CustomerMgrTask customerMgrTask = new CustomerMgrTask();
        orderTask = new OrderTask();
        expressList = new ArrayList<>();

        ivCustomerAvatar = (ImageView) findViewById(R.id.iv_customer_avatar);
        tvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvOrderCount = (TextView) findViewById(R.id.tv_order_count);
        tvOrderTotal = (TextView) findViewById(R.id.tv_order_total);
        lvOrderList = (ListView) findViewById(R.id.lv_order_list);
        // The adapter starts with an empty list, so its getCount is 0 until setList runs.
        orderListAdapter = new OrderListAdapter(mContext);

        String customerId = getIntent().getStringExtra("customer_id");
        // With a missing or empty id no details request goes out and the header stays blank, but
        // the courier list below still loads.
        if (!CommonUtils.isEmpty(customerId)) {
            customerMgrTask.getCustomerInfoByGet(customerId, new GetCustomerInfoCallback());
        }

        // Sent without waiting for the customer request; the two responses can arrive in either
        // order.
        orderTask.getExpressListByGet(new GetExpressListCallback());


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates; both the title bar button and the system back key end up here.
        super.onBackPressed();
    }

    /**
     * Receives the customer details requested in initView and turns them into the header and order
     * list.
     */
    class GetCustomerInfoCallback implements ICallback {

        @Override
        public void onStart() {

            // The loading dialog stays up until one of the three outcome methods below hides it.
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {

            // A network failure only hides the dialog; the screen keeps its layout text and no
            // message is shown.
            toggleLoadingDialog(false);

        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            // The cast expects the task to deliver a CustomerDetailInfo; a null result leaves the
            // screen unchanged.
            CustomerDetailInfo customerDetailInfo = (CustomerDetailInfo) obj;
            if (customerDetailInfo != null) {
                // The fallback image is configured before display, so a portrait that fails to
                // load shows the default avatar.
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar);
                bitmapUtils.display(ivCustomerAvatar, customerDetailInfo.getPortrait());
                tvCustomerName.setText(customerDetailInfo.getName());
                tvPhone.setText(customerDetailInfo.getPhone());
                tvAddress.setText(customerDetailInfo.getAddress());
                tvOrderCount.setText(customerDetailInfo.getOrderCount());
                tvOrderTotal.setText(customerDetailInfo.getOrderTotal());
                // setList stores the response's list object itself; setAdapter and
                // notifyDataSetChanged then make the ListView read it.
                orderListAdapter.setList(customerDetailInfo.getOrderList());
                lvOrderList.setAdapter(orderListAdapter);
                orderListAdapter.notifyDataSetChanged();

            }

        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // The error response is handed to CommonUtils.checkForReLogin; nothing else is shown
            // for it.
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * One row per order of the customer, each with a nested product list, a price summary and an
     * action button.
     */
    private class OrderListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<OrderListInfo> list;

        public OrderListAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        /**
         * Stores the reference it is given without copying; callers must call notifyDataSetChanged
         * afterwards.
         */
        public void setList(ArrayList<OrderListInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            if (list.size() > 0) {
                list.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // A row's id is simply its position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate the layout once and keep their views in a ViewHolder tag; recycled
            // rows take the holder back and are rebound below.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_order_list, parent, false);

                holder.lvOrderItems = (CustomListView) convertView.findViewById(R.id.lv_order_items);
                holder.orderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
                holder.orderGoodsAmount = (TextView) convertView.findViewById(R.id.tv_order_goods_amount);
                holder.orderTotalPrice = (TextView) convertView.findViewById(R.id.tv_order_goods_price);
                holder.orderPostage = (TextView) convertView.findViewById(R.id.tv_order_goods_postage);
                holder.orderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
                holder.sendRightNow = (TextView) convertView.findViewById(R.id.tv_send_right_now);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OrderListInfo orderListInfo = list.get(position);
            if (orderListInfo != null) {
                // A fresh OrderItemAdapter is made on each bind, over this order's own item list.
                holder.lvOrderItems.setAdapter(new OrderItemAdapter(context, orderListInfo.getOrderItems()));
                // addTime goes through CommonUtils.timeStamp2Date and is shown as a "yyyy-MM-dd"
                // date only.
                holder.orderTime.setText(CommonUtils.timeStamp2Date(orderListInfo.getAddTime(), "yyyy-MM-dd"));

                // Goods total plus freight, both parsed from strings: "12.50" and "5.00" give
                // 17.5f, shown as "¥17.5" because float concatenation drops the trailing zero. A
                // non-numeric string throws NumberFormatException.
                float totalPrice = Float.parseFloat(orderListInfo.getOrderTotal()) + Float
                        .parseFloat(orderListInfo.getTotalFreight());

                holder.orderTotalPrice.setText("¥" + totalPrice);
                // Only the exact string "0.00" counts as free postage; "0" or "0.0" fail the match
                // and show as the raw freight value.
                if (orderListInfo.getTotalFreight().equals("0.00")) {
                    holder.orderPostage.setText("包邮");
                    holder.orderPostage.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    holder.orderPostage.setText(orderListInfo.getTotalFreight());
                }
                holder.orderNo.setText("订单编号：" + orderListInfo.getSerialNumber());
                // Each bind makes a new listener, and its constructor builds a whole dialog for
                // this position.
                holder.sendRightNow.setOnClickListener(new MyListBtnClickListener(position));
                // Status "2" shows a ship label that depends on whether splUid is empty; every
                // other status shows its status description on the same button.
                if (orderListInfo.getStatus().equals("2")) {
                    holder.sendRightNow.setVisibility(View.VISIBLE);

                    if (CommonUtils.isEmpty(orderListInfo.getSplUid())) {
                        holder.sendRightNow.setText("立即发货");
                    } else {
                        holder.sendRightNow.setText("等待供货商发货");
                    }
                } else {
                    holder.sendRightNow.setVisibility(View.VISIBLE);
                    holder.sendRightNow.setText(orderListInfo.getStatusDesc());
                }

            }
            return convertView;
        }

        /**
         * Caches a row's views so recycled rows skip findViewById.
         */
        class ViewHolder {
            CustomListView lvOrderItems;
            TextView orderTime;
            TextView orderGoodsAmount;
            TextView orderTotalPrice;
            TextView orderPostage;
            TextView orderNo;
            TextView sendRightNow;
        }

        /**
         * Bound to one row position; the dialog is built in the constructor so that a click only
         * has to show it.
         */
        public class MyListBtnClickListener implements View.OnClickListener {
            private int position;
            private Dialog dialog;
            //默认该订单需要物流
            boolean isNeedExpress = true;

            public MyListBtnClickListener(int position) {
                this.position = position;
                initDialog();
            }

            /**
             * The order is read from list at build time, and the dialog's confirm posts that
             * order's serial number.
             */
            private void initDialog() {
                // Inflated with a null parent because the dialog becomes its parent in
                // setContentView.
                View contentView = LayoutInflater.from(context).inflate(R.layout.order_logistics_pop_window, null);
                final OrderListInfo orderListInfo = list.get(position);
                dialog = new Dialog(context);
                //去除默认Title显示
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // This follows requestWindowFeature, which Android requires to be called before
                // content is set.
                dialog.setContentView(contentView);
                ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_close);
                final TextView tvNeedExpress = (TextView) dialog.findViewById(R.id.tv_need_logistics);
                final TextView tvNoNeedExpress = (TextView) dialog.findViewById(R.id.tv_no_need_logistics);

                final EditText etExpressNo = (EditText) dialog.findViewById(R.id.et_express_no);

                final TextView tvExpressLabel = (TextView) dialog.findViewById(R.id.tv_express_label);
                final ListView lvExpressCompany = (ListView) dialog.findViewById(R.id.lv_express_company);
                // setList assigns expressList itself, so couriers added later to that list reach
                // this adapter too.
                ExpressCompanyAdapter adapter = new ExpressCompanyAdapter(context);
                adapter.setList(expressList);
                lvExpressCompany.setAdapter(adapter);
                final LinearLayout llNeedExpressContainer =
                        (LinearLayout) dialog.findViewById(R.id.ll_need_express_container);

                final LinearLayout llNoNeedExpressContainer =
                        (LinearLayout) dialog.findViewById(R.id.ll_no_need_express_container);
                TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Picks shipping with a courier: swaps the two buttons' styles, shows the courier
                // list and the tracking input area, and hides the other container.
                tvNeedExpress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

                // Picks shipping without a courier: swaps the styles back and hides the courier
                // list and input area.
                tvNoNeedExpress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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


                // isNeedExpress is read at click time, so the last toggle pressed decides what is
                // sent.
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNeedExpress) {
                            // Sends the typed tracking number and the label text as is; an
                            // untouched label still holds whatever text the layout gave it.
                            orderTask.sendGoodsByPost(orderListInfo.getSerialNumber(), etExpressNo
                                    .getText().toString
                                            (), tvExpressLabel.getText().toString(), new SendGoodsCallback
                                            ());
                        } else {
                            // Without a courier both the tracking number and the company go as
                            // empty strings.
                            orderTask.sendGoodsByPost(orderListInfo.getSerialNumber(), "", "",
                                    new SendGoodsCallback());
                        }
                        // Dismissed straight after posting; SendGoodsCallback reports the result
                        // on its own.
                        dialog.dismiss();
                    }
                });

                lvExpressCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The label text is what confirm sends as the express company. It comes
                        // from expressList, the list the adapter shows, which
                        // GetExpressListCallback fills when the list arrives.
                        tvExpressLabel.setText(expressList.get(position));
                    }
                });
                // Sizes the dialog window to 80% of screen height and width, so a 1080x1920 screen
                // gives 864x1536.
                Window dialogWindow = dialog.getWindow();
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.height = (int) (display.getHeight() * 0.8);
                lp.width = (int) (display.getWidth() * 0.8);
                dialogWindow.setAttributes(lp);

            }

            /**
             * The order is read again at click time from the row's stored position.
             */
            @Override
            public void onClick(View v) {
                OrderListInfo orderListInfo = list.get(position);
                if (orderListInfo.getStatus().equals("2")) {
                    //如果 splUid 为空或者为当前分销商，则可以直接发货，否则提示等待供应商发货
                    String LoginDomain = PreferenceUtils.getString(mContext, "domain", null, "AppPref");
                    if (!CommonUtils.isEmpty(orderListInfo.getSplUid()) && !orderListInfo.getSplUid().equals(LoginDomain)) {
                        showToast("等待供应商发货");
                    } else {
                        dialog.show();
                    }
                } else {
                    // Other statuses open the order detail screen, passing the serial number under
                    // OrderLogisticsActivity.ORDER_NO.
                    Intent intent = new Intent(CustomerManagementDetailActivity.this, OrderDetailActivity.class);
                    intent.putExtra(OrderLogisticsActivity.ORDER_NO, orderListInfo.getSerialNumber());
                    startActivity(intent);
                }
            }

        }


    }

    /**
     * Lists one order's products inside an order row; the row builds it with the two-argument
     * constructor.
     */
    private class OrderItemAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<OrderItemInfo> list;

        public OrderItemAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        public OrderItemAdapter(Context context, ArrayList<OrderItemInfo> list) {
            this.context = context;
            this.list = list;
        }

        public void setList(ArrayList<OrderItemInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            if (list.size() > 0) {
                list.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Same holder reuse as the order rows: inflate once, tag, and read the tag back on
            // recycle.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_order_item, parent, false);

                holder.goodsThumbImage = (ImageView) convertView.findViewById(R.id.iv_goods_img);
                holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
                holder.goodsStandard = (TextView) convertView.findViewById(R.id.tv_goods_standard);
                holder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
                holder.orderGoodsAmount = (TextView) convertView.findViewById(R.id.tv_order_goods_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OrderItemInfo orderItemInfo = list.get(position);
            if (orderItemInfo != null) {
                // bitmapUtils belongs to the enclosing activity, which this inner class can reach.
                bitmapUtils.display(holder.goodsThumbImage, orderItemInfo.getProductThumb());
                holder.goodsName.setText(orderItemInfo.getProductName());
                // Price gets a "¥" prefix and the amount an "X" prefix, so an amount of 2 reads
                // "X2".
                holder.goodsPrice.setText("¥" + orderItemInfo.getUnitPrice());
                holder.orderGoodsAmount.setText("X" + orderItemInfo.getAmount());
                // The spec text is set only when specDesc is non-empty.
                if (!CommonUtils.isEmpty(orderItemInfo.getSpecDesc())) {
                    holder.goodsStandard.setText(orderItemInfo.getSpecDesc());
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
     * Shows courier names in the ship dialog; a tap on a row copies that name into the dialog's
     * label.
     */
    public class ExpressCompanyAdapter extends BaseAdapter {
        private Context context;
        private List<String> list;

        public ExpressCompanyAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        /**
         * Private, yet initDialog can call it, because Java lets classes nested in the same outer
         * class use each other's private members.
         */
        private void setList(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // An empty list gives null instead of an index error.
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_express_company_name, parent,
                        false);

                holder.tvExpressName = (TextView) convertView.findViewById(R.id.tv_express_company_name);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The size check keeps an empty list from reaching get.
            if (list.size() > 0) {
                holder.tvExpressName.setText(list.get(position));
            }
            return convertView;
        }


        public class ViewHolder {

            TextView tvExpressName;

        }
    }

    /**
     * Loads the courier names that every ship dialog offers.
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
            // The old list is filled rather than replaced, so the ship dialogs' adapters, which
            // hold it, show the couriers too.
            expressList.clear();
            // The cast expects the task to deliver an ArrayList of courier names.
            expressList.addAll((ArrayList<String>) obj);

        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // Same error handling as the details request: hide the dialog and pass the response to
            // the re-login check.
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Reports the result of a ship request sent from a dialog; the order list is not reloaded, so
     * rows keep the status they were loaded with.
     */
    class SendGoodsCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A network failure only hides the dialog and shows no toast.
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            showToast("发货成功");

        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            // The failure toast is shown after the re-login check has been given the response.
            showToast("发货失败");
        }
    }

}

/*
 * Shows one order's details, keyed by the "OrderNo" string read from the launching intent.
 * initView binds every view and then sends a single request through OrderTask.
 * GetOrderDetailCallback turns the returned OrderDetailInfo into screen state: the buyer address,
 * delivery info, an auto-close countdown, the totals and the item list, which OrderItemAdapter
 * draws row by row. Each callback outcome toggles the loading dialog that onStart opened. The
 * views must be looked up before the request goes out, because the callback writes straight into
 * these fields.
 */
package com.milaren.kuaidian.ui.activities.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.AddressInfo;
import com.milaren.kuaidian.domains.DeliveryInfo;
import com.milaren.kuaidian.domains.OrderDetailInfo;
import com.milaren.kuaidian.domains.OrderItemInfo;
import com.milaren.kuaidian.task.OrderTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.widget.CustomListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every screen field below is null until initView runs, and initView runs once from onCreate.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private OrderTask orderTask;
    /**
     * Copied from the intent in initView and sent in the request. It is also shown as the order
     * number, instead of a value from the response.
     */
    private String orderNo;
    private TextView tvOrderFreight;
    private TextView tvOrderTotalPrice;
    private CustomListView lvOrderItems;
    private OrderItemAdapter orderItemAdapter;
    private TextView tvOrderStatus;
    private TextView tvOrderNo;
    private TextView tvOrderType;
    private TextView tvOrderTime;

    private TextView tvOrderCloseTips;
    /**
     * Row holding the countdown text. It is visible only when the order status is "1".
     */
    private RelativeLayout rvOrderClose;
    private TextView tvBuyerName;
    private TextView tvBuyerPhone;
    private TextView tvBuyerAddress;
    //快递信息
    private TextView tvExpressInfoLabel;  //物流信息标签
    /**
     * Holds the courier name and waybill rows. It is hidden when an order with status "3" has no
     * delivery details.
     */
    private LinearLayout llExpressContainer;
    private TextView tvExpressCompany;  //物流公司
    private TextView tvExpressNo; //物流单号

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
        return R.layout.ac_order_detail;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    /**
     * Must run after setContentView so that findViewById succeeds. The request is sent last, after
     * every field the callback uses is assigned.
     */
    private void initView() {
        // If the extra is missing, orderNo stays null and is still passed to the request as is.
        orderNo = getIntent().getStringExtra("OrderNo");

        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("订单详情");
        orderTask = new OrderTask();

        // The right title button is hidden but still gets its text and click listener; onClick has
        // no case for its id.
        titleBarTextRight.setVisibility(View.GONE);
        titleBarTextRight.setText("发货");
        titleBarContainerRight.setOnClickListener(this);

        tvOrderFreight = (TextView) findViewById(R.id.tv_order_goods_postage);
        tvOrderTotalPrice = (TextView) findViewById(R.id.tv_order_goods_price);

        lvOrderItems = (CustomListView) findViewById(R.id.lv_order_list);
        orderItemAdapter = new OrderItemAdapter(mContext);

        tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvOrderType = (TextView) findViewById(R.id.tv_order_type);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);

        tvOrderCloseTips = (TextView) findViewById(R.id.tv_order_close_tips);
        rvOrderClose = (RelativeLayout) findViewById(R.id.rv_order_close);

        tvBuyerName = (TextView) findViewById(R.id.tv_buyer_name);
        tvBuyerPhone = (TextView) findViewById(R.id.tv_buyer_phone);
        tvBuyerAddress = (TextView) findViewById(R.id.tv_buyer_address);

        //物流信息
        tvExpressInfoLabel = (TextView) findViewById(R.id.tv_express_info);
        llExpressContainer = (LinearLayout) findViewById(R.id.ll_express_container);
        tvExpressCompany = (TextView) findViewById(R.id.tv_express_company_name);
        tvExpressNo = (TextView) findViewById(R.id.tv_express_no);

        // Runs asynchronously. The result comes back through the callback, not through a return
        // value.
        orderTask.getOrderDetailByGet(orderNo, new GetOrderDetailCallback());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Inner, non-static class, so it can reach the activity's views and its loading dialog.
     */
    class GetOrderDetailCallback implements ICallback {

        @Override
        public void onStart() {
            OrderDetailActivity.this.toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            OrderDetailActivity.this.toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            OrderDetailActivity.this.toggleLoadingDialog(false);
            OrderDetailInfo orderDetailInfo = (OrderDetailInfo) obj;
            if (orderDetailInfo != null) {
                ArrayList<OrderItemInfo> orderItemInfoList = orderDetailInfo.getOrderItems();

                // Replaces the adapter's list reference; the list is not copied. The adapter is
                // attached here instead of in initView.
                orderItemAdapter.setList(orderItemInfoList);
                lvOrderItems.setAdapter(orderItemAdapter);
                orderItemAdapter.notifyDataSetChanged();

                AddressInfo addressInfo = orderDetailInfo.getAddressInfo();
                // Without an address object, the buyer fields keep their layout defaults.
                if(addressInfo != null){
                    tvBuyerName.setText(addressInfo.getName());
                    tvBuyerPhone.setText(addressInfo.getPhone());
                    // An empty address gets a fixed Chinese placeholder so the line is never
                    // blank.
                    if (!CommonUtils.isEmpty(addressInfo.getAddress())) {
                        tvBuyerAddress.setText(addressInfo.getAddress());
                    } else {
                        tvBuyerAddress.setText("未获取到具体地址信息");
                    }
                }

                String status = orderDetailInfo.getStatus();
                String statusDesc = orderDetailInfo.getStatusDesc();
                //订单状态为"3"时加载物流信息
                DeliveryInfo deliveryInfo = orderDetailInfo.getDeliveryInfo();
                // Delivery views change only when delivery info exists and the status is exactly
                // the string "3". In all other cases they keep their layout state.
                if(deliveryInfo != null){
                    if(status.equals("3")){
                        // Placeholder text shows only when both the courier and the waybill are
                        // empty. If either one is present, the container is shown and the missing
                        // field gets its own placeholder.
                        if(CommonUtils.isEmpty(deliveryInfo.getExpress())
                                && CommonUtils.isEmpty(deliveryInfo.getWaybill())){
                            //物流为空
                            tvExpressInfoLabel.setVisibility(View.VISIBLE);
                            llExpressContainer.setVisibility(View.GONE);
                            OrderDetailActivity.this.findViewById(R.id.tv_no_express_info).setVisibility(View.VISIBLE);
                        } else{
                            //显示快递信息
                            OrderDetailActivity.this.findViewById(R.id.tv_no_express_info).setVisibility(View.GONE);
                            tvExpressInfoLabel.setVisibility(View.VISIBLE);
                            llExpressContainer.setVisibility(View.VISIBLE);
                            if(!CommonUtils.isEmpty(deliveryInfo.getExpress())){
                                tvExpressCompany.setText(deliveryInfo.getExpress());
                            }else{
                                tvExpressCompany.setText("未知物流公司");
                            }

                            if(!CommonUtils.isEmpty(deliveryInfo.getWaybill())){
                                tvExpressNo.setText(deliveryInfo.getWaybill());
                            }else{
                                tvExpressNo.setText("未知物流单号");
                            }
                        }
                    }
                }

                if(status.equals("1")){
                    rvOrderClose.setVisibility(View.VISIBLE);
                    // addTime must parse as a long, or parseLong throws. The same field is
                    // converted again below for the displayed order time.
                    Long orderTime = Long.parseLong(orderDetailInfo.getAddTime());
                    Date currentDate = new Date();
                    Date orderTimeDate = CommonUtils.timeStamp2Date(orderTime);
                    // The deadline is the order time plus 86,400,000 ms, which is 24 hours.
                    Date orderTimePlusOneDate = new Date(orderTimeDate.getTime() + 1000 * 60 * 60 * 24);
                    // This is the time left in milliseconds. For example, at 5 h 30 m after the
                    // order, 24 h − 5.5 h = 18.5 h = 66,600,000 ms.
                    long leftDate = orderTimePlusOneDate.getTime() - currentDate.getTime();
                    if(leftDate > 0){
                        // Whole hours are found by integer division: 66,600,000 / 3,600,000 = 18.
                        int hours = (int) (leftDate / (1000 * 60 * 60));
                        // The remainder is turned into minutes: 66,600,000 % 3,600,000 =
                        // 1,800,000, and 1,800,000 / 60,000 = 30. The text says 18 hours 30
                        // minutes, and the seconds are dropped.
                        int minutes = (int) ((leftDate % (1000 * 60 * 60)) / (1000 * 60));
                        tvOrderCloseTips.setText(String.format("%d小时%d分后自动关闭订单", hours, minutes));
                    }else{
                        tvOrderCloseTips.setText("订单已关闭");
                    }

                }else{
                    rvOrderClose.setVisibility(View.GONE);
                }

                tvOrderTotalPrice.setText(orderDetailInfo.getOrderTotal());

                // This is an exact string compare. Only "0.00" gives the free-shipping text; any
                // other value, such as "0", is shown with a ¥ prefix.
                if(!orderDetailInfo.getTotalFreight().equals("0.00")){
                    tvOrderFreight.setText("¥" + orderDetailInfo.getTotalFreight());
                }else{
                    tvOrderFreight.setText("包邮");
                }

                tvOrderStatus.setText(statusDesc);
                tvOrderNo.setText(orderNo);

                tvOrderType.setText("担保交易");
                tvOrderTime.setText(CommonUtils.timeStamp2Date(orderDetailInfo.getAddTime()));
            }
        }

        @Override
        public void onDataError(Response response) {
            OrderDetailActivity.this.toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Draws one row per OrderItemInfo using the view-holder pattern, so inflation and view lookups
     * happen once per recycled row.
     */
    private class OrderItemAdapter extends BaseAdapter {

        private Context context;
        /**
         * Starts out empty, so the list can be drawn with zero rows before any data arrives.
         */
        private ArrayList<OrderItemInfo> list;

        public OrderItemAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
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
            // Returns null only when the list is empty. With a non-empty list, any position is
            // passed straight to get.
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
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given. A recycled row keeps its
            // holder in the view tag.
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

            // A null item leaves the recycled row's earlier contents in place. When the spec text
            // is empty, the spec view is likewise not reset.
            OrderItemInfo orderItemInfo = list.get(position);
            if (orderItemInfo != null) {
                //设置图片
                bitmapUtils.display(holder.goodsThumbImage, orderItemInfo.getProductThumb());
                //商品名称
                holder.goodsName.setText(orderItemInfo.getProductName());
                //商品单价
                holder.goodsPrice.setText("¥" + orderItemInfo.getUnitPrice());
                //商品数量
                holder.orderGoodsAmount.setText("X" + orderItemInfo.getAmount());
                //商品规格
                if (!CommonUtils.isEmpty(orderItemInfo.getSpecDesc())) {
                    holder.goodsStandard.setText(orderItemInfo.getSpecDesc());
                }
            }

            return convertView;
        }

        /**
         * Caches the five child views of one row so getView skips findViewById on reuse.
         */
        class ViewHolder {
            ImageView goodsThumbImage;  //商品缩略图
            TextView goodsName;         //商品名称
            TextView goodsStandard;     //商品规格
            TextView goodsPrice;        //商品单价
            TextView orderGoodsAmount;  //商品数量
        }
    }
}

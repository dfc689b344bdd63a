/*
 * Shows two tabs, a paged customer list and an instant-messaging conversation list, and switches
 * between them with the two header text views. onCreate builds the views, requests the first
 * customer page, and, when a token is stored, connects the chat client and then fetches and saves
 * the current user's info. The scroll listener and GetCustomerListCallback share the paging state
 * (page, isLastPage, isLoading, isNormalScroll): scrolling to the end asks for the next page, and
 * the callback appends the results or rolls the page back. Picking the customer tab clears the
 * list and reloads from page one, and removes any conversation fragment; picking the chat tab
 * builds that fragment only when none exists.
 */
package com.milaren.kuaidian.ui.activities.customermanagement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.RongCloudEvent;
import com.milaren.kuaidian.domains.CustomerInfo;
import com.milaren.kuaidian.domains.UserInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.CustomerMgrTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.widget.XGGListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CustomerManagementActivity extends BaseActivity implements View.OnClickListener, XGGListView
        .OnRefreshListener, AbsListView.OnScrollListener {

    private TextView tvCustomerMgr, tvChatInfo;
    private LinearLayout llListContainer;
    private FrameLayout flChatContainer;
    private ConversationListFragment conversationListFragment;

    private XGGListView lvContent;
    private CustomerMgrTask customerMgrTask;

    /**
     * page is the 1-based number of the last page requested; pageSize is both the size sent with
     * each request and the count below which a page is taken as the last one.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * isLastPage stops further requests, isNormalScroll stays false until a page has loaded so
     * scroll events during the first layout ask for nothing, and isLoading keeps a second page
     * request from starting while one is pending.
     */
    private boolean isLastPage = false;
    private boolean isNormalScroll = false;
    private boolean isLoading = false;

    private List<CustomerInfo> customerInfoList;
    private CustomerInfoAdapter customerInfoAdapter;

    /**
     * Handles one customer-list page: each success appends to customerInfoList, and each outcome
     * hides the loading dialog.
     */
    class GetCustomerListCallback implements ICallback {

        @Override
        public void onStart() {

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
            ArrayList<CustomerInfo> customerList = (ArrayList<CustomerInfo>) obj;
            // With pageSize 10, a page of 7 marks the end; a full page of 10 does not, so with
            // exactly 20 customers page 3 is requested, returns 0 items and only then sets
            // isLastPage.
            if (customerList.size() < pageSize) {
                isLastPage = true;
            }
            // Results are appended, so the list builds up across pages; it is emptied only by the
            // customer tab click.
            customerInfoList.addAll(customerList);
            toggleLoadingDialog(false);
            toggleShowEmptyTips(customerInfoList.size() == 0);
            lvContent.removeFooter();
            isNormalScroll = true;
            isLoading = false;
            // The adapter is handed the same list object, so a later clear() on customerInfoList
            // also empties what the adapter shows.
            customerInfoAdapter.setList(customerInfoList);
            customerInfoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // a later page that failed is asked for again at the next scroll to the end
            if (page > 1) {
                page--;
                isLoading = false;
            }
            String msg = response.getMessage();
            // The empty tips are hidden only when the response carries a message, after it is
            // shown as a toast.
            if (!CommonUtils.isEmpty(msg)) {
                showToast(msg);
                toggleShowEmptyTips(false);
            }
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        //connect融云Token
        String token = PreferenceUtils.getString(mContext, "rong_cloud_token", "", "AppPref");
        // With no stored token the chat client is not connected and no user info is fetched.
        if (!CommonUtils.isEmpty(token)) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    //connect融云Token失败
                    Log.e(CustomerManagementActivity.class.getSimpleName(), "onTokenIncorrect");

                }

                @Override
                public void onSuccess(String userId) {

                    Log.e(CustomerManagementActivity.class.getSimpleName(), "onSuccess");
                    Log.e(CustomerManagementActivity.class.getSimpleName(), userId);

                    //connect融云Token成功
                    //获取用户信息
                    CommonTask commonTask = new CommonTask();
                    // The user id returned by the connection is used to load the user's profile,
                    // which GetUserInfoCallback saves to preferences.
                    commonTask.getUserInfoByGet(userId, new GetUserInfoCallback());
                    RongCloudEvent.getInstance().setOtherListener();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e(CustomerManagementActivity.class.getSimpleName(), "onError");
                }
            });
        }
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
        return R.layout.ac_customer_management;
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
        titleBarTextCenter.setText("客户管理");
        customerMgrTask = new CustomerMgrTask();
        tvCustomerMgr = (TextView) findViewById(R.id.tv_customer_management);
        tvCustomerMgr.setOnClickListener(this);
        tvChatInfo = (TextView) findViewById(R.id.tv_chat_info);
        tvChatInfo.setOnClickListener(this);
        llListContainer = (LinearLayout) findViewById(R.id.ll_list_container);
        flChatContainer = (FrameLayout) findViewById(R.id.fl_chat_container);

        // Before the first request the list gets a footer showing the loading text,
        // pull-to-refresh is turned off and isNormalScroll is cleared, so only the first page is
        // loaded until it comes back.
        lvContent = (XGGListView) findViewById(R.id.lv_content);
        customerInfoAdapter = new CustomerInfoAdapter(this);
        customerInfoList = new ArrayList<>();

        lvContent.setOnRefreshListener(this);
        lvContent.setIsAddFoot(true);
        lvContent.initView();
        lvContent.addFooter();
        isNormalScroll = false;
        lvContent.setOnScrollListener(this);
        lvContent.setFooterText(R.string.loading);
        lvContent.setRefreshEnable(false);
        lvContent.setAdapter(customerInfoAdapter);
        // Requests page 1; its callback removes the footer and turns scroll-driven paging on.
        customerMgrTask.getCustomerListByGet(page, pageSize, new GetCustomerListCallback());

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one before indexing customerInfoList, so
                // position 1 opens the first customer and position 0 is taken as a row outside the
                // data.
                CustomerInfo customerInfo = customerInfoList.get(position - 1);
                if (customerInfo != null) {
                    Intent intent = new Intent(mContext, CustomerManagementDetailActivity.class);
                    intent.putExtra("customer_id", customerInfo.getCustomerId());
                    startActivity(intent);
                }
            }
        });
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
            // Fires when the last visible row is the final row counted by totalItemCount; page is
            // raised before the request, and the callbacks lower it again if that page fails.
            if (view.getLastVisiblePosition() == totalItemCount - 1 && !isLoading && !isLastPage) {
                lvContent.setFooterText(R.string.loading_more);
                lvContent.addFooter();
                page++;
                isLoading = true;
                customerMgrTask.getCustomerListByGet(page, pageSize, new GetCustomerListCallback());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_customer_management:
                // Clearing here empties the adapter as well, since both share the list;
                // dealWithViewClick then requests page 1 with the reset page value.
                customerInfoList.clear();
                customerInfoAdapter.notifyDataSetChanged();
                // the list is reloaded from the first page
                page = 1;
                isLastPage = false;
                dealWithViewClick(R.id.tv_customer_management);
                if (conversationListFragment != null) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(conversationListFragment);
                    fragmentTransaction.commit();
                    conversationListFragment = null;
                }
                break;
            case R.id.tv_chat_info:
                // Hides any loading dialog left from a customer request before the chat tab is
                // shown.
                toggleLoadingDialog(false);
                showChatInfo();
                break;
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    /**
     * Switches to the chat tab and clears any empty-tips view; the conversation fragment is
     * created and added to the chat container once, then kept until the customer tab removes it.
     */
    private void showChatInfo() {
        dealWithViewClick(R.id.tv_chat_info);
        mTipViewHelperController.restore();
        if (conversationListFragment == null) {
            conversationListFragment = new ConversationListFragment();
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//设置群组会话聚合显示
                    .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "true")//设置讨论组会话聚合显示
                    .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//设置应用内公共服务会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//设置公共服务号会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
                    .build();

            conversationListFragment.setUri(uri);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fl_chat_container, conversationListFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Toggles which container is visible and which tab label is orange; choosing the customer tab
     * also requests the page held in page, so callers set page before calling.
     */
    private void dealWithViewClick(int viewId) {
        if (viewId == R.id.tv_customer_management) {
            llListContainer.setVisibility(View.VISIBLE);
            flChatContainer.setVisibility(View.GONE);
            tvCustomerMgr.setTextColor(getResources().getColor(R.color.orange));
            tvChatInfo.setTextColor(getResources().getColor(R.color.text_black));
            customerMgrTask.getCustomerListByGet(page, pageSize, new GetCustomerListCallback());
        }

        if (viewId == R.id.tv_chat_info) {
            llListContainer.setVisibility(View.GONE);
            flChatContainer.setVisibility(View.VISIBLE);
            tvCustomerMgr.setTextColor(getResources().getColor(R.color.text_black));
            tvChatInfo.setTextColor(getResources().getColor(R.color.orange));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * true hides the list and shows the empty message in the tip view; false shows the list and
     * restores the tip view.
     */
    private void toggleShowEmptyTips(boolean show) {
        if (show) {
            mTipViewHelperController.showEmpty("当你有订单后，客户资料会自动添加进来", -1, null);
            lvContent.setVisibility(View.GONE);
        } else {
            lvContent.setVisibility(View.VISIBLE);
            mTipViewHelperController.restore();
        }
    }

    /**
     * Draws one row per customer from the list given to setList, reusing recycled rows through
     * ViewHolder.
     */
    public class CustomerInfoAdapter extends BaseAdapter {
        private List<CustomerInfo> list;
        private Context context;

        public CustomerInfoAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        /**
         * Keeps the reference rather than a copy, so changes made to the caller's list appear
         * after notifyDataSetChanged.
         */
        public void setList(List<CustomerInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, so they are not stable across changes to the list.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row is inflated and its child views cached in the tag only when nothing is
            // recycled; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.lv_item_customer_mgr, viewGroup, false);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_customer_avatar);
                holder.customerNameText = (TextView) convertView.findViewById(R.id.tv_custom_name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.tv_custom_phone);
                holder.totalPriceText = (TextView) convertView.findViewById(R.id.tv_order_total_price);
                holder.totalAmountText = (TextView) convertView.findViewById(R.id.tv_order_total_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CustomerInfo customerInfo = list.get(i);
            if (customerInfo != null) {
                // The default avatar is set as the failure image before each load, so a missing or
                // failing portrait URL shows it.
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar);
                bitmapUtils.display(holder.thumbImage, customerInfo.getPortrait());
                holder.customerNameText.setText(customerInfo.getName());
                holder.phoneText.setText(customerInfo.getPhone());
                // The order total is shown with a yuan sign in front, as in "¥120" for a total of
                // 120.
                holder.totalPriceText.setText("¥" + customerInfo.getOrderTotal());
                holder.totalAmountText.setText(customerInfo.getOrderCount());
            }

            return convertView;
        }

        public class ViewHolder {
            ImageView thumbImage;
            TextView customerNameText;
            TextView phoneText;
            TextView totalPriceText;
            TextView totalAmountText;
        }
    }

    /**
     * Handles the profile request made after the chat connection: the loading dialog is shown at
     * start and hidden on every outcome, a success saves the UserInfo to preferences, and a data
     * error goes to the re-login check.
     */
    class GetUserInfoCallback implements ICallback {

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
            UserInfo userInfo = (UserInfo) obj;
            CommonUtils.saveUserInfo2Pref(mContext, userInfo);
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }
}

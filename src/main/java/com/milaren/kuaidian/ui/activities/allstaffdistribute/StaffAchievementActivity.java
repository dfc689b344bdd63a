/*
 * Shows a paged list of staff performance (username, real name, completed count, order total,
 * commission) and lets the user share an invitation or switch a listed person's employee flag.
 * initView starts the first page request and the invitation-info request together.
 * GetStaffSplListCallback appends each page to staffInfoArrayList, which StaffAdapter reads
 * directly, and onLoadMore asks for the next page. A long press builds a dialog for that row. Its
 * actions only send a request once invitationShareInfo has arrived, and they change the row's
 * local flag before the server replies. The callbacks and onLoadMore share the page, isLastPage
 * and isFirstTimeEnter fields.
 */
package com.milaren.kuaidian.ui.activities.allstaffdistribute;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.domains.StaffSplInfo;
import com.milaren.kuaidian.task.UnionOpenStoreTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.widget.LoadMoreListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;
import com.milaren.kuaidian.util.ShareUtils;

import java.util.ArrayList;

/**
 * 员工业绩
 */
public class StaffAchievementActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {
    /**
     * Rebuilt on every long press by initMarkDialog, so it always refers to the dialog of the most
     * recently pressed row.
     */
    private Dialog markDialog = null;
    private StaffAdapter staffAdapter;
    /**
     * Stays null until GetInvitationStaffInfoCallback succeeds. Until then the invite button and
     * both dialog actions do nothing beyond dismissing.
     */
    private InvitationShareInfo invitationShareInfo;

    /**
     * The 1-based page last requested. onLoadMore raises it, and the list callbacks lower it again
     * when a later page fails.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set from the size of the latest page. A page shorter than pageSize means the server has
     * nothing more.
     */
    private boolean isLastPage = false;
    /**
     * True only for the first request, so the full-area loading view appears once and not on every
     * load-more.
     */
    private boolean isFirstTimeEnter = true;

    private LoadMoreListView lvStaff;
    /**
     * Holds the rows of every page loaded so far, in arrival order. The adapter and the dialog
     * index into it by list position.
     */
    private ArrayList<StaffSplInfo> staffInfoArrayList;

    private UnionOpenStoreTask unionOpenStoreTask;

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
        return R.layout.ac_staff_achievement;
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

    /**
     * The adapter must be attached before the first page request is sent, so that the success
     * callback's notifyDataSetChanged has a list to refresh.
     */
    private void initView() {
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("员工业绩");

        titleBarTextRight.setVisibility(View.VISIBLE);
        titleBarTextRight.setText("邀请");
        titleBarContainerRight.setOnClickListener(this);

        unionOpenStoreTask = new UnionOpenStoreTask();
        staffInfoArrayList = new ArrayList<StaffSplInfo>();

        lvStaff = (LoadMoreListView) findViewById(R.id.lv_staff);
        staffAdapter = new StaffAdapter(mContext);
        lvStaff.setAdapter(staffAdapter);
        lvStaff.setOnLoadMoreListener(this);

        // Both requests run at once. Their callbacks may arrive in either order, which is why the
        // dialog and invite actions check invitationShareInfo for null.
        unionOpenStoreTask.getStaffSplList(page, pageSize, new GetStaffSplListCallback());
        unionOpenStoreTask.getInvitationStaffInfo(new GetInvitationStaffInfoCallback());

        // Returns false, so the long-press event is not marked as consumed.
        lvStaff.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                initMarkDialog(mContext, position);
                markDialog.show();
                return false;
            }
        });
    }

    /**
     * The position comes straight from the list view and indexes staffInfoArrayList. The dialog
     * offers exactly one enabled action, chosen by the row's current isEmployee value.
     */
    private void initMarkDialog(Context context, final int position) {

        markDialog = new Dialog(context);
        // 去除标题栏
        markDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the inflated layout draw its own shape without the
        // default dialog frame.
        markDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        markDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(context).inflate(R.layout.staff_achievement_setting_dialog, null);
        markDialog.setContentView(contentView);
        TextView tvSetAsStaff = (TextView) contentView.findViewById(R.id.tv_set_as_staff);
        TextView tvUnsetFromStaff = (TextView) contentView.findViewById(R.id.tv_unset_from_staff);

        if(staffInfoArrayList.get(position) != null){
            // "0" means the person is not yet an employee, so only "set as staff" is enabled. Any
            // other value enables only "unset".
            if(staffInfoArrayList.get(position).getIsEmployee().equals("0")){
                tvSetAsStaff.setEnabled(true);
                tvSetAsStaff.setTextColor(getResources().getColor(R.color.text_black));
                tvUnsetFromStaff.setEnabled(false);

                tvSetAsStaff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(invitationShareInfo != null){
                            unionOpenStoreTask.setAsCompanyEmployee(staffInfoArrayList.get(position).getUsername(), new SetAsCompanyEmployeeCallback());
                            // The local flag flips right after the request is sent, without
                            // waiting for the reply. SetAsCompanyEmployeeCallback only shows a
                            // toast and does not change the flag back if the request fails.
                            staffInfoArrayList.get(position).setIsEmployee("1");
                            staffAdapter.notifyDataSetChanged();
                        }
                        markDialog.dismiss();
                    }
                });

                // Clearing the listener on the disabled option keeps it from acting even if it
                // receives a click.
                tvUnsetFromStaff.setOnClickListener(null);

            } else{
                tvUnsetFromStaff.setTextColor(getResources().getColor(R.color.text_black));
                tvUnsetFromStaff.setEnabled(true);
                tvSetAsStaff.setEnabled(false);

                tvUnsetFromStaff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(invitationShareInfo != null){
                            unionOpenStoreTask.unsetFromCompanyEmployee(staffInfoArrayList.get(position).getUsername(), new UnsetFromCompanyEmployee());
                            // Same local update as the set branch, in the other direction.
                            // UnsetFromCompanyEmployee does not revert it on error.
                            staffInfoArrayList.get(position).setIsEmployee("0");
                            staffAdapter.notifyDataSetChanged();
                        }
                        markDialog.dismiss();
                    }
                });

                tvSetAsStaff.setOnClickListener(null);
            }
        }

        Window dialogWindow = markDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager windowManager = getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Width is 60% of the screen width, truncated to an int. For example, a 1080-pixel-wide
        // display gives a 648-pixel dialog.
        lp.width = (int) (d.getWidth() * 0.6); // 宽度为屏幕宽度0.6
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            case R.id.rl_title_right_container:
                // Sharing is skipped silently until the invitation info has loaded.
                if(invitationShareInfo != null){
                    ShareUtils.getInstance(mContext).shareInvitation(invitationShareInfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The list calls this when it is scrolled to the end. The next page is requested whether or
     * not the last page has been reached; setCanLoadMore only passes the current isLastPage state
     * on to the list.
     */
    @Override
    public void onLoadMore() {
        if (lvStaff != null) {
            if (isLastPage) {
                lvStaff.setCanLoadMore(false);
            } else {
                lvStaff.setCanLoadMore(true);
            }
        }

        isFirstTimeEnter = false;
        // If this page fails, the list callbacks decrement page, so the same page number is
        // requested again next time.
        page++;
        unionOpenStoreTask.getStaffSplList(page, pageSize, new GetStaffSplListCallback());
    }

    /**
     * Reads the activity's staffInfoArrayList directly instead of keeping its own copy. Every
     * change to that list must be followed by notifyDataSetChanged.
     */
    private class StaffAdapter extends BaseAdapter {

        private Context context;

        public StaffAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return staffInfoArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when nothing has loaded yet, instead of indexing into an empty list.
            return staffInfoArrayList.size() > 0 ? staffInfoArrayList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a row view is inflated once and its child views are cached
            // in a ViewHolder tag. Recycled views are then fully rebound below, so no state from a
            // previous row carries over.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.lv_item_staff_list, parent, false);

                holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tvRealName = (TextView) convertView.findViewById(R.id.tv_real_name);
                holder.ivTick = (ImageView) convertView.findViewById(R.id.iv_tick);
                holder.tvFinishedNum = (TextView) convertView.findViewById(R.id.tv_finished_num);
                holder.tvTotalAmount = (TextView) convertView.findViewById(R.id.tv_total_amount);
                holder.tvTotalCommission = (TextView) convertView.findViewById(R.id.tv_total_commission);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (staffInfoArrayList.size() > 0) {

                StaffSplInfo staffInfo = staffInfoArrayList.get(position);
                if (staffInfo != null) {

                    holder.tvUserName.setText(staffInfo.getUsername());
                    if (!CommonUtils.isEmpty(staffInfo.getRealName())) {
                        holder.tvRealName.setVisibility(View.VISIBLE);
                        holder.tvRealName.setText("(" + staffInfo.getRealName() + ")");
                    } else {
                        holder.tvRealName.setVisibility(View.GONE);
                    }

                    // Both branches set visibility, because a recycled view may still show the
                    // tick from its previous row.
                    if(staffInfo.getIsEmployee().equals("0")){
                        holder.ivTick.setVisibility(View.GONE);
                    } else {
                        holder.ivTick.setVisibility(View.VISIBLE);
                    }
                    holder.ivTick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("本公司员工");
                        }
                    });

                    // Amount is the finished count. The two totals get a yen sign in front as
                    // plain text, with no number formatting.
                    holder.tvFinishedNum.setText(staffInfo.getAmount());
                    holder.tvTotalAmount.setText("¥" + staffInfo.getOrderTotal());
                    holder.tvTotalCommission.setText("¥" + staffInfo.getCommissionTotal());
                }
            }
            return convertView;
        }

        class ViewHolder {
            private TextView tvUserName;
            private TextView tvRealName;
            private ImageView ivTick;
            private TextView tvFinishedNum;
            private TextView tvTotalAmount;
            private TextView tvTotalCommission;
        }
    }

    /**
     * Callback for the unset request. It shows a blocking loading dialog while the request runs
     * and toasts the outcome. On a data error it also runs the re-login check on the response.
     */
    class UnsetFromCompanyEmployee implements ICallback {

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

            showToast("取消设置成功");
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            showToast("取消设置失败");
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Callback for the set request. It follows the same pattern as UnsetFromCompanyEmployee, with
     * its own success and failure toasts.
     */
    class SetAsCompanyEmployeeCallback implements ICallback {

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

            showToast("设置成功");
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            showToast("设置失败");
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    class GetInvitationStaffInfoCallback implements ICallback {

        @Override
        public void onStart() {
            // Passes false even at start, so this background fetch never shows the blocking
            // dialog.
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);

            // Once stored, the invite button and the dialog actions start working.
            invitationShareInfo = (InvitationShareInfo) obj;
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Handles every staff-list page request, both the first one and each load-more.
     */
    class GetStaffSplListCallback implements ICallback {

        @Override
        public void onStart() {
            // Shows the loading view only while isFirstTimeEnter is true. Load-more requests rely
            // on the list's own footer instead.
            toggleShowLoading(isFirstTimeEnter, "正在加载......");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A failed page shows the network error view.
            toggleNetworkError(true, null);
            // a later page that failed is asked for again at the next scroll to the end
            if (page > 1) {
                page--;
                lvStaff.onLoadMoreComplete();
            }
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleShowLoading(false, "正在加载......");

            ArrayList<StaffSplInfo> staffSplInfoList = (ArrayList<StaffSplInfo>) obj;
            // For example, with pageSize 10, a page of 10 rows leaves more to load and a page of 7
            // marks the end. If exactly 10 rows remain, the following request returns 0 rows and
            // marks the end then.
            isLastPage = staffSplInfoList.size() < pageSize;
            lvStaff.setIsLastPage(isLastPage);
            lvStaff.onLoadMoreComplete();

            // Pages are appended, never replaced. Reloading page 1 would therefore duplicate rows.
            staffInfoArrayList.addAll(staffSplInfoList);
            staffAdapter.notifyDataSetChanged();

            // The empty view is shown only when no page has brought any rows at all, not when a
            // later page is empty.
            if (staffInfoArrayList.size() == 0) {
                toggleShowEmpty(true, R.drawable.icon_staff_achievement_empty, "暂无员工加入，点击右上角“邀请”", null);
            }
        }

        /**
         * Unlike onFailure, a server-side data error hides the loading view and shows no
         * network-error view. The re-login check then examines the response.
         */
        @Override
        public void onDataError(Response response) {
            toggleShowLoading(false, "正在加载......");
            // a later page that failed is asked for again at the next scroll to the end
            if (page > 1) {
                page--;
                lvStaff.onLoadMoreComplete();
            }
            CommonUtils.checkForReLogin(response, mContext);
        }
    }
}

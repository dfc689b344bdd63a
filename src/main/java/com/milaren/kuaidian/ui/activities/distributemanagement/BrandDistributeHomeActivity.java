/*
 * Shows the brand distribution home screen with four entry rows and an invite button in the title
 * bar. Three rows open the shared web view activity with a link passed through
 * CommonUtils.generateMD5Link, and one opens DistributeDetailActivity. On creation it requests
 * invitation share info through UnionOpenStoreTask, and the callback keeps the result in
 * invitationShareInfo. The invite dialog, built on the first tap of the title bar button and
 * reused afterwards, reads that field to share directly or to hand it to the QR code invitation
 * screen.
 */
package com.milaren.kuaidian.ui.activities.distributemanagement;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.task.UnionOpenStoreTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.allstaffdistribute.ShareQrCodeInvitationActivity;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.CommonWebViewJavaScriptInteractActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;
import com.milaren.kuaidian.util.ShareUtils;

/**
 * desc: 品牌分销
 *
 */
public class BrandDistributeHomeActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The dialog stays null until the first invite tap. The share info stays null until the
     * request succeeds, and both dialog buttons read it at tap time.
     */
    private Dialog invitationDialog = null;
    private InvitationShareInfo invitationShareInfo = null;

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
        return R.layout.ac_brand_distribute_home;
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

    private void initView() {
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("品牌分销");

        // The right title container acts as the invite button; its text is set and made visible
        // here.
        titleBarContainerRight.setOnClickListener(this);
        titleBarTextRight.setText("邀请");
        titleBarTextRight.setVisibility(View.VISIBLE);

        RelativeLayout rlBrandProductContainer = (RelativeLayout) findViewById(R.id.rl_brand_product_container);
        RelativeLayout rlMyAchievementContainer = (RelativeLayout) findViewById(R.id.rl_my_achievement_container);
        RelativeLayout rlMyStaffContainer = (RelativeLayout) findViewById(R.id.rl_my_staff_container);
        RelativeLayout rlCommonProblemContainer = (RelativeLayout) findViewById(R.id.rl_common_problem_container);

        rlBrandProductContainer.setOnClickListener(this);
        rlMyAchievementContainer.setOnClickListener(this);
        rlMyStaffContainer.setOnClickListener(this);
        rlCommonProblemContainer.setOnClickListener(this);

        unionOpenStoreTask = new UnionOpenStoreTask();
        // Sent once from initView; whatever arrives later is read by the dialog buttons.
        unionOpenStoreTask.getInvitationStaffInfo(new GetInvitationStaffInfoCallback());

    }


    @Override
    public void onClick(View v) {
        // Each row case builds its own intent; the title bar cases leave it null.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_brand_product_container:
                // 品牌商品
                intent = new Intent(mContext, CommonWebViewJavaScriptInteractActivity.class);
                String link = "http://mp.distrib-site.example/distributor/product";
                // The link is passed through generateMD5Link before being put in the "link" extra;
                // the two rows below do the same with their own links.
                link = CommonUtils.generateMD5Link(mContext, link);
                intent.putExtra("link", link);
                startActivity(intent);
                break;
            case R.id.rl_my_achievement_container:
                // 我的业绩
                intent = new Intent(mContext, DistributeDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my_staff_container:
                // 我的分销员
                intent = new Intent(mContext, CommonWebViewJavaScriptInteractActivity.class);
                intent.putExtra("title", "我的分销员");
                String linkMyStaff = "http://mp.distrib-site.example/distributor/performance/dis_performance";
                linkMyStaff = CommonUtils.generateMD5Link(mContext, linkMyStaff);
                intent.putExtra("link", linkMyStaff);
                // Only this row sets "isShowInvite" to true for the web view activity.
                intent.putExtra("isShowInvite", true);
                startActivity(intent);
                break;
            case R.id.rl_common_problem_container:
                // 常见问题
                intent = new Intent(mContext, CommonWebViewJavaScriptInteractActivity.class);
                intent.putExtra("title", "常见问题");
                String linkQa = "http://mp.distrib-site.example/distributor/qa";
                linkQa = CommonUtils.generateMD5Link(mContext, linkQa);
                intent.putExtra("link", linkQa);
                startActivity(intent);
                break;

            // 右上角邀请按钮点击
            case R.id.rl_title_right_container:
                // The first tap builds the dialog, with its listeners, animation and width, and
                // later taps show the same instance.
                if (invitationDialog == null) {
                    initInvitationDialog();
                    invitationDialog.show();
                } else {
                    invitationDialog.show();
                }
                break;
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void initInvitationDialog() {
        invitationDialog = new Dialog(this);

        // Android requires requestWindowFeature before setContentView, which is why this comes
        // first.
        invitationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        invitationDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        // This transparent background is set after the BitmapDrawable above, so it is the one in
        // effect.
        invitationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(this).inflate(R.layout.brand_distribute_invitation_dialog, null);
        invitationDialog.setContentView(contentView);
        TextView tvShareInvitation = (TextView) contentView.findViewById(R.id.tv_share_invitation);
        TextView tvQrCodeInvitation = (TextView) contentView.findViewById(R.id.tv_qr_code_invitation);
        tvShareInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享邀请
                if (invitationShareInfo != null) {
                    ShareUtils.getInstance(mContext).shareInvitation(invitationShareInfo);
                }
                invitationDialog.dismiss();
            }
        });
        tvQrCodeInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 转二维码邀请
                Bundle bundle = new Bundle();
                // The bundle carries whatever invitationShareInfo holds at tap time, with no check
                // like the one in the share option.
                bundle.putSerializable("invitationShareInfo", invitationShareInfo);
                readyGo(ShareQrCodeInvitationActivity.class, bundle);
                invitationDialog.dismiss();
            }
        });
        Window dialogWindow = invitationDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Width is 60% of the display width, truncated to int; a 1080 px display gives 648. Height
        // keeps its current value from the window attributes.
        p.width = (int) (d.getWidth() * 0.6);
        dialogWindow.setAttributes(p);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    class GetInvitationStaffInfoCallback implements ICallback{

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
            // The cast assumes the task delivers an InvitationShareInfo.
            invitationShareInfo = (InvitationShareInfo) obj;
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // Only the re-login check runs here, so after a failed request the share info stays
            // null and no tip is shown.
            CommonUtils.checkForReLogin(response, mContext);
        }
    }
}

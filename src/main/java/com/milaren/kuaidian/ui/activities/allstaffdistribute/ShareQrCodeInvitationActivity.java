/*
 * Shows a QR-code invitation built from an InvitationShareInfo passed in the intent extras. The
 * invitation thumbnail is loaded first, and once it arrives it becomes the center logo of a
 * 600x600 QR code that encodes the invitation URL. Separately, a BrandShareInfo is fetched from
 * the server. The save button writes the QR bitmap to storage and the share button shares the
 * brand thumbnail; each does nothing until its data has arrived.
 */
package com.milaren.kuaidian.ui.activities.allstaffdistribute;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.BrandShareInfo;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.ImageUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;
import com.milaren.kuaidian.util.ShareUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 描述: 分享二维码
 */
public class ShareQrCodeInvitationActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView ivCompanyLogo;
    private TextView tvCompanyTitle;
    private TextView tvCompanyContent;
    /**
     * Set only after the logo image finishes loading, so it stays null if loading fails or is
     * cancelled.
     */
    private Bitmap qrBitmap;
    private CommonTask commonTask;
    private BrandShareInfo brandShareInfo;
    private InvitationShareInfo invitationShareInfo;
    /**
     * Receives the path returned when the QR code is saved.
     */
    private String localImagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        // Reads the "invitationShareInfo" extra from the activity intent itself rather than from
        // the bundle parameter.
        invitationShareInfo = (InvitationShareInfo) getIntent().getExtras().getSerializable("invitationShareInfo");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_share_qr_code_invitation;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType netType) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    private void initView() {

        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("二维码邀请");

        ivCompanyLogo = (CircleImageView) findViewById(R.id.iv_company_logo);
        tvCompanyTitle = (TextView) findViewById(R.id.tv_company_title);
        tvCompanyContent = (TextView) findViewById(R.id.tv_company_content);
        final ImageView ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        LinearLayout llSaveQrCodeContainer = (LinearLayout) findViewById(R.id.ll_save_qr_code_container);
        LinearLayout llShareQrCodeContainer = (LinearLayout) findViewById(R.id.ll_share_qr_code_container);
        llSaveQrCodeContainer.setOnClickListener(this);
        llShareQrCodeContainer.setOnClickListener(this);
        // Without invitation data no logo, QR code or text is shown, and only the brand-share
        // fetch runs.
        if (invitationShareInfo != null) {
            KuaiDianApplication.getInstance().getImageLoader().displayImage(invitationShareInfo.getThumbUrl(),
                    ivCompanyLogo, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // 以加载完成的图片作为二维码中间的logo
                            Bitmap logo = loadedImage;
                            // The QR code is generated inside the load callback because it needs
                            // the loaded logo bitmap; if the logo never loads, no QR code appears.
                            qrBitmap = ImageUtils.createQRImage(invitationShareInfo.getUrl(), 600, 600, logo);
                            if (qrBitmap != null) {
                                ivQrCode.setImageBitmap(qrBitmap);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
            // The title and content are set right away, while the logo and QR code arrive
            // asynchronously.
            tvCompanyTitle.setText(invitationShareInfo.getTitle());
            tvCompanyContent.setText(invitationShareInfo.getContent());
        }
        commonTask = new CommonTask();
        commonTask.getBrandInvitationInfo(new BrandShareCallback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            case R.id.ll_save_qr_code_container:
                // Saving is skipped until the QR bitmap exists.
                if (qrBitmap != null) {
                    localImagePath = ImageUtils.saveBitmap2SdCard(qrBitmap, mContext, "qr_code", true);
                }
                break;
            case R.id.ll_share_qr_code_container:
                if (brandShareInfo != null) {
                    // Shares the fetched brand thumbnail, not the generated QR bitmap, and only
                    // after BrandShareCallback has stored it.
                    ShareUtils.getInstance(mContext).shareImage(brandShareInfo.getThumb());
                }
                break;
            default:
                break;
        }
    }


    /**
     * Stores the fetched BrandShareInfo for the share button. A network failure shows a generic
     * error toast, and a server error shows the server's message after the re-login check.
     */
    class BrandShareCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }


        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
            showToast(getString(R.string.network_error));
        }


        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            brandShareInfo = (BrandShareInfo) obj;
        }


        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast(response.getMessage());
        }

    }

}

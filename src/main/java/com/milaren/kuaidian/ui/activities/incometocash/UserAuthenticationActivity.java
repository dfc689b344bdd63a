/*
 * Drives a real-name verification form: it fills the fields from an AuthInfo passed in the
 * launching intent, lets the user attach an ID-card or license photo by camera or by gallery pick
 * plus crop, uploads each photo and keeps the returned URL in authInfo, then posts the record as
 * an add or an update. The field imageType, set when an image view is tapped, decides which URL
 * and preview the later upload result fills. The field path carries the local file from capture or
 * crop to the upload and the preview. Request codes chain the steps: a gallery pick leads to a
 * crop, while camera and crop results start an upload. The intent flags isSubmittedFlag and
 * bindFlag choose between update and add, and between the editable and read-only layouts.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.AuthInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.IncomeToCashTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.io.File;
import java.io.IOException;

/**
 * 实名认证
 */
public class UserAuthenticationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes routed by onActivityResult; camera and crop results go straight to upload,
     * while a pick result first launches the crop step.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0;
    private static final int REQUEST_CODE_PICK_PICTURE = 1;
    private static final int REQUEST_CODE_CROP = 3;
    private LinearLayout llEditContainer;
    private LinearLayout llViewContainer;
    private ImageView ivIdCard;
    private LinearLayout llAttestation;
    private LinearLayout llRejectReason;
    private TextView tvAttenstation;
    private TextView tvRejectReason;
    private ImageView ivLicense;
    private TextView tvAudit;
    private EditText etName;
    private EditText etPhone;
    private EditText etIdNumber;
    private EditText etAliPayId;

    private TextView tvName;
    private TextView tvPhone;
    private TextView tvIdNumber;
    private TextView tvAliPayId;
    private ImageView ivViewidCard;
    private TextView tvViewAttenstation;
    private TextView tvAuthLabel;
    private TextView tvUploadLabel;

    /**
     * Read from the intent; when true the edit container is hidden and every input is disabled, so
     * the record is only shown.
     */
    private boolean bindFlag;
    /**
     * Content URI of the picked gallery image, kept so the crop intent can use it as its source.
     */
    private Uri uri;
    /**
     * File the crop activity writes to; read back in the crop result to set path before the
     * upload.
     */
    private Uri cropOutputUri;
    /**
     * Read from the intent; chooses update versus add on submit and whether authInfo is replaced
     * by the intent's record.
     */
    private boolean isSubmittedFlag;
    private PopupWindow photoPopupWindow;
    private IncomeToCashTask task;
    private CommonTask commonTask;//图片上传
    /**
     * Starts empty and is replaced by the intent's record when already submitted; checkValues
     * copies the text fields into it and the upload callback sets its image URLs, so submit sends
     * everything in one object.
     */
    private AuthInfo authInfo;//实名认证信息
    /**
     * Set in onClick before the popup opens and read only when the upload result arrives, so it
     * must not change between the tap and that result.
     */
    private int imageType = 0;//0:身份证照面 1:营业执照
    private String fileName = "";
    private String filePath="";
    private String cropOutputPath="";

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
        // Every id looked up in initView must exist in this layout, or the setters called on the
        // found views fail with null.
        return R.layout.ac_user_authentication;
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
        titleBarTextCenter.setText("实名认证");
        //初始化Task
        task = new IncomeToCashTask();
        commonTask = new CommonTask();
        authInfo = new AuthInfo();

        //初始化页面信息
        llEditContainer = (LinearLayout) findViewById(R.id.ll_edit_container);
        ivIdCard = (ImageView) findViewById(R.id.iv_id_card);
        llAttestation = (LinearLayout) findViewById(R.id.ll_attestation_linear);
        llRejectReason = (LinearLayout) findViewById(R.id.ll_reject_reason_linear);
        tvAttenstation = (TextView) findViewById(R.id.tv_attestation_content);
        tvRejectReason = (TextView) findViewById(R.id.tv_reject_reason_content);
        ivLicense = (ImageView) findViewById(R.id.iv_license);
        tvAuthLabel = (TextView) findViewById(R.id.tv_auth_label);
        tvUploadLabel = (TextView) findViewById(R.id.tv_upload_label);
        tvAudit = (TextView) findViewById(R.id.tv_audit);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etIdNumber = (EditText) findViewById(R.id.et_id_number);
        etAliPayId = (EditText) findViewById(R.id.et_id_alipay);
        llViewContainer = (LinearLayout) findViewById(R.id.ll_view_container);
        tvViewAttenstation = (TextView) findViewById(R.id.tv_view_attestation_content);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvIdNumber = (TextView) findViewById(R.id.tv_id_number);
        tvAliPayId = (TextView) findViewById(R.id.tv_id_alipay);
        ivViewidCard = (ImageView) findViewById(R.id.iv_view_id_card);


        //初始化状态
        llEditContainer.setVisibility(View.VISIBLE);
        llViewContainer.setVisibility(View.GONE);

        //是否已提交过认证信息
        isSubmittedFlag = getIntent().getBooleanExtra("isSubmittedFlag", false);
        // Prefills both the edit fields and the read-only labels from the stored record, so either
        // layout shows the same data.
        if (isSubmittedFlag) {
            authInfo = (AuthInfo) getIntent().getSerializableExtra("authInfo");
            // Audit state "0" shows only the status text, "-1" also shows the reject reason, and
            // any other state leaves both rows as the layout defines them; equals is called on the
            // state, so the record must carry one.
            if (authInfo.getAuditState().equals("0")) {
                llAttestation.setVisibility(View.VISIBLE);
                tvAttenstation.setText(authInfo.getAuditStateStr());
            } else if (authInfo.getAuditState().equals("-1")) {
                llAttestation.setVisibility(View.VISIBLE);
                tvAttenstation.setText(authInfo.getAuditStateStr());
                llRejectReason.setVisibility(View.VISIBLE);
                tvRejectReason.setText(authInfo.getRejectReason());
            }

            // Images load only for non-empty URLs; the ID card URL fills both the edit image and
            // the view image.
            if (authInfo.getIdCardImgUrl() != null && !authInfo.getIdCardImgUrl().isEmpty()) {
                bitmapUtils.display(ivIdCard, authInfo.getIdCardImgUrl());
                bitmapUtils.display(ivViewidCard, authInfo.getIdCardImgUrl());
            }
            if (authInfo.getLicenseImgUrl() != null && !authInfo.getLicenseImgUrl().isEmpty()) {
                bitmapUtils.display(ivLicense, authInfo.getLicenseImgUrl());
            }

            etName.setText(authInfo.getName());
            etPhone.setText(authInfo.getMobile());
            etIdNumber.setText(authInfo.getIdNumber());
            etAliPayId.setText(authInfo.getAliPayId());

            tvName.setText("姓名：" + authInfo.getName());
            tvPhone.setText("手机号码：" + authInfo.getMobile());
            tvIdNumber.setText("身份证号：" + authInfo.getIdNumber());
            tvAliPayId.setText("支付宝：" + authInfo.getAliPayId());
            tvViewAttenstation.setText(authInfo.getAuditStateStr());
        }
        //已绑定时只读展示
        bindFlag = getIntent().getBooleanExtra("bindFlag", false);
        // Read-only mode swaps the containers, hides the labels and the submit button, and
        // disables the inputs and image taps so no picker or submit can start.
        if (bindFlag) {
            llEditContainer.setVisibility(View.GONE);
            llViewContainer.setVisibility(View.VISIBLE);
            tvAuthLabel.setVisibility(View.GONE);
            tvUploadLabel.setVisibility(View.GONE);
            tvAudit.setVisibility(View.GONE);

            etName.setEnabled(false);
            etPhone.setEnabled(false);
            etAliPayId.setEnabled(false);
            etIdNumber.setEnabled(false);
            ivIdCard.setEnabled(false);
            ivLicense.setEnabled(false);
        }
        //事件监听
        ivIdCard.setOnClickListener(this);
        ivLicense.setOnClickListener(this);
        tvAudit.setOnClickListener(this);
        //初始化拍照
        photoPopupWindow=CommonUtils.showPhotoPopupWindow(this,"选择图片",addWinClickListener);
    }

    //事件监听
    @Override
    public void onClick(View view) {
        // Both image views set imageType first and then open the same popup, so the upload
        // callback later knows which slot the photo belongs to.
        switch (view.getId()) {
            case R.id.iv_id_card:
                imageType = 0;
                if (photoPopupWindow != null) {
                    photoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.iv_license:
                imageType = 1;
                if (photoPopupWindow != null) {
                    photoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.tv_audit:
                // checkValues also copies the form text into authInfo, so it must run before the
                // post.
                if (checkValues()) {
                    if (isSubmittedFlag) {
                        task.updateAuthInfoByPost(authInfo, new UpdateAuthInfoCallback());
                    } else {
                        task.addAuthInfoByPost(authInfo, new AddAuthInfoCallback());
                    }
                }
                break;
            case R.id.rl_title_left_container:
                this.onBackPressed();
                break;
        }
    }
    //选择图片弹窗事件监听
    private  View.OnClickListener addWinClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    photoPopupWindow.dismiss();
                    break;
                case R.id.tv_take_photo:
                    takePhoto();
                    photoPopupWindow.dismiss();
                    break;
                case R.id.tv_choose_from_album:
                    choosePhotoFromAlbum();
                    if (photoPopupWindow.isShowing()) {
                        photoPopupWindow.dismiss();
                    }
                    break;
                case R.id.rl_container:
                    if (photoPopupWindow.isShowing()) {
                        photoPopupWindow.dismiss();
                    }
                    break;
            }
        }
    };
    //照相
    private String path="";
    private void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera opens only when external storage is mounted; otherwise the tap does nothing
        // and shows no message.
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String dirPath = Environment.getExternalStorageDirectory()+"/"+getPackageName()+"/tempfiles";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();// 创建照片的存储目录
            }
            // A millisecond timestamp name such as <millis>.jpg gives each shot its own file in
            // tempfiles.
            File file = new File(dir,String.valueOf(System.currentTimeMillis()) + ".jpg");
            path=file.getPath();//照片的存储的路径
            Uri imageUri = Uri.fromFile(file);
            // EXTRA_OUTPUT makes the camera write the image to this file, so the result reads the
            // file at path rather than the result intent's data.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent,REQUEST_CODE_TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE://拍照
                if (resultCode == Activity.RESULT_OK) {
                    // A camera result uploads the file at path directly, without the crop step
                    // used for gallery images.
                    commonTask.uploadImageByPost(1,path,new UploadImageCallback());
                }
                break;
            case REQUEST_CODE_PICK_PICTURE://从相册
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getData() != null) {
                        // Reads the display name and file path of the picked image from the media
                        // store; fileName names the crop target below, while filePath is only
                        // stored.
                        Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN},
                                null, null, null);
                        cursor.moveToFirst();
                        fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        filePath=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                        uri = data.getData();
                    }
                    // The crop target sits in the same tempfiles folder as camera shots, under the
                    // picked image's display name; an existing file of that name is deleted and
                    // recreated empty so the crop writes into a fresh file.
                    File outputImage = new File(Environment.getExternalStorageDirectory()+"/"+getPackageName()+"/tempfiles/"+fileName);
                    try {
                        if (outputImage.exists()) {
                            outputImage.delete();
                        }
                        // Creates the tempfiles folder if no camera shot has done so yet.
                        outputImage.getParentFile().mkdirs();
                        outputImage.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    cropOutputUri = Uri.fromFile(outputImage);
                    cropOutputPath=cropOutputUri.getPath();
                    // Asks for a 1:1 square crop scaled to 640 by 640 pixels, written to
                    // cropOutputUri rather than returned in the result.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra("aspectX", 1);// 裁剪比例
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 640);
                    intent.putExtra("outputY", 640);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
                    startActivityForResult(intent, REQUEST_CODE_CROP);
                }
                break;
            case REQUEST_CODE_CROP: //从相册来的图片，需要剪切
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Points path at the cropped file so both the upload and the later preview use
                    // it.
                    path=cropOutputUri.getPath();
                    commonTask.uploadImageByPost(1,path,new UploadImageCallback());
                }
                break;
        }
    }

    //从相册选择
    private void choosePhotoFromAlbum() {
        Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentPick,REQUEST_CODE_PICK_PICTURE);
    }

    private boolean checkValues() {
        // Copies all four text fields into authInfo before validating, so even a failed check
        // leaves authInfo updated.
        authInfo.setName(etName.getText().toString());
        authInfo.setMobile(etPhone.getText().toString());
        authInfo.setIdNumber(etIdNumber.getText().toString());
        authInfo.setAliPayId(etAliPayId.getText().toString());
        // Checks stop at the first empty value and show its toast; the ID card image URL is
        // required, while the license image is not checked.
        if (CommonUtils.isEmpty(authInfo.getName())) {
            showToast("姓名不能为空！");
            return false;
        }
        if (CommonUtils.isEmpty(authInfo.getMobile())) {
            showToast("电话不能为空！");
            return false;
        }
        if (CommonUtils.isEmpty(authInfo.getIdNumber())) {
            showToast("身份证不能为空！");
            return false;
        }
        if (CommonUtils.isEmpty(authInfo.getAliPayId())) {
            showToast("支付宝账号不能为空！");
            return false;
        }
        if (CommonUtils.isEmpty(authInfo.getIdCardImgUrl())) {
            showToast("请上传身份证照片！");
            return false;
        }
        return true;
    }
    //提交认证信息
    class AddAuthInfoCallback implements ICallback {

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
            finish();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    //更新认证信息
    class UpdateAuthInfoCallback implements ICallback {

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
            finish();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    //上传图片

    class UploadImageCallback implements ICallback {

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
            showToast("图片上传成功");
            String imageUrl = "";
            // imageType picks the slot: 0 fills the ID card URL and preview, any other value fills
            // the license.
            if (imageType == 0) {
                imageUrl = (String) obj;
                authInfo.setIdCardImgUrl(imageUrl);
                bitmapUtils.display(ivIdCard, path);
            } else {
                imageUrl = (String) obj;
                authInfo.setLicenseImgUrl(imageUrl);
                bitmapUtils.display(ivLicense, path);
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            // Unlike the submit callbacks, an upload data error also shows a failure toast after
            // the re-login check.
            showToast("图片上传失败");
        }
    }
    @Override
    public void onBackPressed() {
        // The title bar's left container also reaches this through onClick, so both back paths
        // behave the same.
        super.onBackPressed();
    }
}

/*
 * Lets the user view, edit and submit a company's brand profile: a poster image, name, summary,
 * slogan and phone. On creation it fetches the current brand info, fills the fields and keeps a
 * copy of it so that later edits can be detected. The poster comes either from a camera capture or
 * from an album pick followed by a crop; the local file is uploaded, and the URL the server
 * returns is stored in brandInfo. The title-bar "完成" action copies the field text into brandInfo,
 * validates it and sends it. Pressing back compares brandInfo with the copy and offers to save
 * when they differ.
 */
package com.milaren.kuaidian.ui.activities.allstaffdistribute;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.BrandInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.UnionOpenStoreTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.io.File;
import java.io.IOException;

/**
 * 描述: 公司品牌界面
 */
public class CompanyBrandInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which launched activity is returning; their values
     * only need to differ from one another.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0;
    private static final int REQUEST_CODE_PICK_PICTURE = 1;

    private static final int REQUEST_CODE_CROP = 3;

    private ImageView ivCompanyPoster;
    private EditText etCompanyName;
    private EditText etCompanyBriefIntroduce;
    private EditText etCompanySlogan;
    private EditText etCompanyTel;

    private UnionOpenStoreTask unionOpenStoreTask;
    private CommonTask commonTask;

    /**
     * Working copy that is validated and sent to the server. It starts empty and is replaced
     * wholesale by the server object when the fetch succeeds.
     */
    private BrandInfo brandInfo;
    /**
     * Snapshot built with the copy constructor from the fetched data. It stays null if the fetch
     * fails, and then checkIsBrandModified always reports a change.
     */
    private BrandInfo preBrandInfo;
    private PopupWindow photoPopupWindow;
    private LinearLayout llUploadContainer;

    /**
     * Written and read only inside checkIsBrandModified.
     */
    private boolean isModified = false;

    /**
     * These fields carry state from the album-pick result into the crop request and the crop
     * result, across separate onActivityResult calls.
     */
    private Uri pickedImageUri;
    private String fileName = "";
    private String filePath = "";
    private Uri cropOutputUri;
    private String cropOutputPath = "";

    /**
     * 方法描述：onCreate方法
     *
     * @param savedInstanceState Bundle
     */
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
        return R.layout.ac_company_brand;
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

    /**
     * 方法描述：初始化View
     */
    private void initView() {

        // The title-bar views come from BaseActivity; both containers route to onClick below.
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("品牌信息");
        titleBarTextRight.setVisibility(View.VISIBLE);
        titleBarTextRight.setText("完成");
        titleBarContainerRight.setOnClickListener(this);

        unionOpenStoreTask = new UnionOpenStoreTask();
        commonTask = new CommonTask();
        brandInfo = new BrandInfo();

        ivCompanyPoster = (ImageView) findViewById(R.id.iv_company_poster);
        llUploadContainer = (LinearLayout) findViewById(R.id.ll_upload_container);
        llUploadContainer.setOnClickListener(this);
        ivCompanyPoster.setOnClickListener(this);

        etCompanyName = (EditText) findViewById(R.id.et_company_name);
        etCompanyBriefIntroduce = (EditText) findViewById(R.id.et_company_brief_introduce);
        etCompanySlogan = (EditText) findViewById(R.id.et_company_slogan);
        etCompanyTel = (EditText) findViewById(R.id.et_company_tel);

        // The fetch is asynchronous; the fields are filled later, in
        // GetBrandInfoCallback.onDataSuccess.
        unionOpenStoreTask.getBrandInfo(new GetBrandInfoCallback());

    }

    /**
     * 方法描述：onClick
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_company_poster:
            case R.id.ll_upload_container:
                // The popup is built on the first tap and reused on every later tap, so its
                // listener is attached only once.
                if (photoPopupWindow == null) {
                    photoPopupWindow = CommonUtils.showPhotoPopupWindow(
                            this, "选择图片",
                            winClickListener);
                    photoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                } else {
                    photoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            case R.id.rl_title_right_container:
                // Field text is copied into brandInfo before validation, while the picture URL is
                // set only by the upload callback or the fetch.
                brandInfo.setName(etCompanyName.getText().toString());
                brandInfo.setSummary(etCompanyBriefIntroduce.getText().toString());
                brandInfo.setPropaganda(etCompanySlogan.getText().toString());
                brandInfo.setTel(etCompanyTel.getText().toString());
                if (checkString(brandInfo)) {
                    unionOpenStoreTask.addOrUpdateBrandInfo(brandInfo, new AddOrUpdateBrandInfoCallback());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the picture, then the summary, then the phone, and toasts the first empty one. Name
     * and slogan are not checked. For example, with the picture set and the summary empty, it
     * shows "品牌故事为空" and returns false, so nothing is sent.
     */
    private boolean checkString(BrandInfo brandInfo) {
        boolean isValid = false;
        if (CommonUtils.isEmpty(brandInfo.getPic())) {
            showToast("企业宣传图为空");
        } else if (CommonUtils.isEmpty(brandInfo.getSummary())) {
            showToast("品牌故事为空");
        } else if (CommonUtils.isEmpty(brandInfo.getTel())) {
            showToast("企业联系方式为空");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 方法描述：选择图片弹窗点击响应
     */
    private OnClickListener winClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_container:
                    photoPopupWindow.dismiss();
                    break;
                case R.id.tv_cancel:
                    photoPopupWindow.dismiss();
                    break;
                case R.id.tv_take_photo:
                    takePhoto();
                    photoPopupWindow.dismiss();
                    break;
                case R.id.tv_choose_from_album:
                    choosePhotoFromAlbum();
                    photoPopupWindow.dismiss();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * 拍照或裁剪后的图片路径
     */
    private String path = "";

    /**
     * 方法描述：拍照
     */
    private void takePhoto() {
        //启动相机拍照,并在结束后返回到当前界面
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is launched only when external storage is mounted; otherwise the tap does
        // nothing and gives no feedback.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/tempfiles");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The current time in milliseconds is used as the file name, so each capture gets its
            // own file in the tempfiles directory.
            File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
            // The path is recorded before the camera starts because the camera result carries no
            // file location; onActivityResult reads it back from this field.
            path = file.getPath();
            Uri imageUri = Uri.fromFile(file);
            // With EXTRA_OUTPUT the camera writes the full image to this file, which is why the
            // camera result branch ignores the returned intent.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
        }

    }

    /**
     * 方法描述：从相册中选取图片
     */
    private void choosePhotoFromAlbum() {
        Intent pickPhotosIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhotosIntent, REQUEST_CODE_PICK_PICTURE);
    }

    /**
     * 方法描述：onActivityResult
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // A camera photo is shown and uploaded as-is, without the crop step the album
                    // path uses.
                    bitmapUtils.display(ivCompanyPoster, path);
                    commonTask.uploadImageByPost(2, path, new UploadImageCallback());
                }
                break;
            case REQUEST_CODE_PICK_PICTURE:
                if (resultCode == RESULT_OK && data != null) {
                    // The display name read from MediaStore becomes the crop output file name. If
                    // the result has no data URI, fileName and pickedImageUri keep their previous
                    // values.
                    if (data.getData() != null) {
                        ContentResolver cr = getContentResolver();
                        Cursor cursor = cr.query(data.getData(), new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN}, null, null, null);
                        cursor.moveToFirst();
                        fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        cursor.close();
                        pickedImageUri = data.getData();
                    }
                    // The crop target goes in the same tempfiles directory under the picked
                    // image's display name. Any existing file with that name is deleted and
                    // recreated empty, and an IOException is only logged.
                    File outputImage = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/tempfiles/" + fileName);
                    try {
                        if (outputImage.exists()) {
                            outputImage.delete();
                        }
                        outputImage.getParentFile().mkdirs();
                        outputImage.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    cropOutputUri = Uri.fromFile(outputImage);
                    cropOutputPath = cropOutputUri.getPath();
                    // A 16:5 aspect ratio matches the 640x200 output size (640/200 = 3.2 = 16/5),
                    // so the crop box and the output are not distorted.
                    Intent intent = new Intent("com.android.camera.action.CROP");

                    intent.setDataAndType(pickedImageUri, "image/*");// pickedImageUri是已经选择的图片Uri
                    intent.putExtra("scale", true);
                    // 设置宽高比例
                    intent.putExtra("aspectX", 16);
                    intent.putExtra("aspectY", 5);

                    // 设置裁剪图片宽高
                    intent.putExtra("outputX", 640);
                    intent.putExtra("outputY", 200);
                    // 裁剪区域的图片输出uri
                    intent.putExtra("output", cropOutputUri);

                    startActivityForResult(intent, REQUEST_CODE_CROP);
                }
                break;
            case REQUEST_CODE_CROP:
                if (resultCode == RESULT_OK && data != null) {
                    // path is switched to the cropped file so that UploadImageCallback displays
                    // the same file it uploaded.
                    path = cropOutputUri.getPath();
                    commonTask.uploadImageByPost(2, path, new UploadImageCallback());
                }
                break;
            default:
                break;
        }

    }


    /**
     * Shared by the camera and crop paths. On success it hides the upload placeholder, shows the
     * local file at path, and stores the returned string as the brand picture URL.
     */
    class UploadImageCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }


        @Override
        public void onFailure(HttpException error, String msg) {
            // A failed upload leaves brandInfo's picture unchanged, so checkString still rejects
            // the profile if no picture was set before.
            toggleLoadingDialog(false);
        }


        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            showToast("图片上传成功", true);
            llUploadContainer.setVisibility(View.GONE);
            bitmapUtils.display(ivCompanyPoster, path);
            String companyBrandUrl = (String) obj;
            brandInfo.setPic(companyBrandUrl);
        }


        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast("图片上传失败");
        }

    }

    /**
     * Used both by the "完成" action and by the save button in the back-press dialog. Only a
     * successful save closes the activity.
     */
    class AddOrUpdateBrandInfoCallback implements ICallback {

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
            showToast("更新成功", true);
            finish();
        }


        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast("更新失败");
        }

    }

    /**
     * It first overwrites brandInfo with the current field text, so the working copy is updated
     * even when the user then leaves without saving. It then compares all five fields with the
     * snapshot, and any difference or a missing snapshot counts as modified.
     */
    private boolean checkIsBrandModified() {

        brandInfo.setName(etCompanyName.getText().toString());
        brandInfo.setSummary(etCompanyBriefIntroduce.getText().toString());
        brandInfo.setPropaganda(etCompanySlogan.getText().toString());
        brandInfo.setTel(etCompanyTel.getText().toString());
        if (brandInfo == null || preBrandInfo == null || !brandInfo.getName().equals(preBrandInfo.getName())
                || !brandInfo.getPic().equals(preBrandInfo.getPic())
                || !brandInfo.getSummary().equals(preBrandInfo.getSummary())
                || !brandInfo.getPropaganda().equals(preBrandInfo.getPropaganda())
                || !brandInfo.getTel().equals(preBrandInfo.getTel())) {
            isModified = true;
        } else {
            isModified = false;
        }

        return isModified;

    }

    @Override
    public void onBackPressed() {
        // Unchanged data lets back behave normally. Changed data opens a dialog where confirm
        // saves and cancel finishes without saving.
        if (checkIsBrandModified()) {
            new SweetAlertDialog(mContext).setTitleText("确定退出？").setContentText("内容已修改，是否保存")
                    .setConfirmText("立即保存").setCancelText("不保存").showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // This save path calls addOrUpdateBrandInfo without checkString. The
                            // activity finishes only from the success callback; otherwise it stays
                            // open with the dialog dismissed.
                            unionOpenStoreTask.addOrUpdateBrandInfo(brandInfo, new AddOrUpdateBrandInfoCallback());
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    finish();
                }
            }).setDismiiTouchOutside(true).show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * On success it replaces brandInfo and takes the snapshot, then fills each non-empty field and
     * puts the cursor at the end of its text. On failure brandInfo stays the empty object and
     * preBrandInfo stays null.
     */
    class GetBrandInfoCallback implements ICallback {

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
            brandInfo = (BrandInfo) obj;
            preBrandInfo = new BrandInfo(brandInfo);

            if (!CommonUtils.isEmpty(brandInfo.getName())) {
                etCompanyName.setText(brandInfo.getName());
                etCompanyName.setSelection(brandInfo.getName().length());
            }
            // An existing picture hides the upload placeholder and loads the remote URL into the
            // poster view.
            if (!CommonUtils.isEmpty(brandInfo.getPic())) {
                llUploadContainer.setVisibility(View.GONE);
                bitmapUtils.display(ivCompanyPoster, brandInfo.getPic());
            }
            if (!CommonUtils.isEmpty(brandInfo.getSummary())) {
                etCompanyBriefIntroduce.setText(brandInfo.getSummary());
                etCompanyBriefIntroduce.setSelection(brandInfo.getSummary().length());
            }
            if (!CommonUtils.isEmpty(brandInfo.getPropaganda())) {
                etCompanySlogan.setText(brandInfo.getPropaganda());
                etCompanySlogan.setSelection(brandInfo.getPropaganda().length());
            }
            if (!CommonUtils.isEmpty(brandInfo.getTel())) {
                etCompanyTel.setText(brandInfo.getTel());
                etCompanyTel.setSelection(brandInfo.getTel().length());
            }
        }


        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }

    }

}

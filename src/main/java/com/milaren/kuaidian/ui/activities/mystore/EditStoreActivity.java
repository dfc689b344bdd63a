/*
 * Lets the user edit a shop's name, logo, banner and three payment flags, then submit the result.
 * The ShopInfo passed in the "shopInfo" extra is changed in place by every edit, each of which
 * also sets isShopModified. The finish button validates the name and posts the object through
 * ShopTask, while back asks whether to save if anything changed. A new logo comes from the camera,
 * or from the album followed by the system cropper, and is shown and uploaded through CommonTask;
 * the banner is changed in a separate activity that returns its URL.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.ShopTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.ui.widget.ToggleButton;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

import java.io.File;
import java.io.IOException;

/**
 * 编辑店铺的界面
 */
public class EditStoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shop read from the "shopInfo" extra in initView; every edit is written into this object, and
     * this same object is what editShopByPost sends.
     */
    private ShopInfo shopInfo;
    /**
     * Created on the first logo tap and reused after that. It stays null until then, so the popup
     * listener's dismiss calls only run once it exists.
     */
    private PopupWindow photoPopupWindow;
    /**
     * Set by name edits, payment toggles, banner changes and logo uploads. Decides whether leaving
     * asks to save.
     */
    private boolean isShopModified = false;
    private CommonTask commonTask;
    private ShopTask shopTask;
    /**
     * Shows the shop's logo URL at start, then the local path of a newly taken or cropped image
     * before its upload finishes.
     */
    private ImageView ivShopIcon;
    private EditText etShopName;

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
        return R.layout.ac_edit_store;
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
        // Later lines call methods on shopInfo directly, so the activity expects this extra to be
        // present.
        shopInfo = (ShopInfo) (getIntent().getSerializableExtra("shopInfo"));
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(getResources().getString(R.string.edit_store));
        titleBarTextRight.setVisibility(View.VISIBLE);
        titleBarTextRight.setText(getResources().getString(R.string.text_finish));
        titleBarContainerRight.setOnClickListener(this);

        commonTask = new CommonTask();
        shopTask = new ShopTask();

        RelativeLayout rlStoreIconContainer = (RelativeLayout) findViewById(R.id.rl_store_icon_container);
        ivShopIcon = (ImageView) findViewById(R.id.iv_shop_avatar);
        bitmapUtils.display(ivShopIcon, shopInfo.getLogoUrl());
        rlStoreIconContainer.setOnClickListener(this);

        etShopName = (EditText) findViewById(R.id.et_shop_name);
        // The stored name is only filled in when it is non-empty, and the cursor is put after its
        // last character.
        if (!TextUtils.isEmpty(shopInfo.getShopName())) {
            etShopName.setText(shopInfo.getShopName());
            etShopName.setSelection(etShopName.getText().toString().length());
        }
        // The watcher is added after the initial setText, so filling the field with the stored
        // name does not mark the shop as modified.
        etShopName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change copies the whole field into shopInfo. Typing a character and
                // deleting it again still leaves the shop flagged as modified.
                shopInfo.setShopName(etShopName.getText().toString());
                isShopModified = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        RelativeLayout rlQrCodeContainer = (RelativeLayout) findViewById(R.id.rl_qr_code_container);
        rlQrCodeContainer.setOnClickListener(this);
        RelativeLayout rlStoreBrandContainer = (RelativeLayout) findViewById(R.id.rl_store_brand_container);
        rlStoreBrandContainer.setOnClickListener(this);

        ToggleButton tbAliPay = (ToggleButton) findViewById(R.id.tb_ali_pay);
        // A tag of 1 shows the toggle as on; any other value shows it off. Toggling writes back
        // only 0 or 1.
        if (shopInfo.getAliTag() == 1) {
            tbAliPay.setToggleOn();
        } else {
            tbAliPay.setToggleOff();
        }
        // The listener is attached after the initial state is set, so that setup cannot reach it
        // and mark the shop modified.
        tbAliPay.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                isShopModified = true;
                if (!on) {
                    shopInfo.setAliTag(0);
                } else {
                    shopInfo.setAliTag(1);
                }
            }
        });
        ToggleButton tbWeixinPay = (ToggleButton) findViewById(R.id.tb_weixin_pay);
        if (shopInfo.getWeixinTag() == 1) {
            tbWeixinPay.setToggleOn();
        } else {
            tbWeixinPay.setToggleOff();
        }
        tbWeixinPay.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                isShopModified = true;
                if (!on) {
                    shopInfo.setWeixinTag(0);
                } else {
                    shopInfo.setWeixinTag(1);
                }
            }
        });
        ToggleButton tbBankPay = (ToggleButton) findViewById(R.id.tb_bank_pay);
        if (shopInfo.getBankTag() == 1) {
            tbBankPay.setToggleOn();
        } else {
            tbBankPay.setToggleOff();
        }
        tbBankPay.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                isShopModified = true;
                if (!on) {
                    shopInfo.setBankTag(0);
                } else {
                    shopInfo.setBankTag(1);
                }
            }
        });
        TextView tvPreview = (TextView) findViewById(R.id.tv_preview);
        tvPreview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            case R.id.rl_title_right_container:
                // The save request is sent only when the name passes checkInfo; EdiShopCallback
                // closes the screen on success.
                if (checkInfo()) {
                    shopTask.editShopByPost(shopInfo, new EdiShopCallback());
                }
                break;
            case R.id.rl_store_icon_container:
                // The first tap builds the popup with the logo title and addWinClickListener;
                // later taps show the same instance again.
                if (photoPopupWindow == null) {
                    photoPopupWindow = CommonUtils.showPhotoPopupWindow(this, "设置店铺logo", addWinClickListener);
                    photoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                } else {
                    photoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.rl_qr_code_container:
                Intent intent = new Intent(this, QrCodeActivity.class);
                intent.putExtra("shopInfo", shopInfo);
                startActivity(intent);
                break;
            case R.id.rl_store_brand_container:
                Intent storeBrandIntent = new Intent(this, ChangeStoreBrandActivity.class);
                if (shopInfo != null) {
                    storeBrandIntent.putExtra("shop_banner", shopInfo.getBannerUrl());
                    // Records the banner before launching, so onActivityResult can tell whether
                    // the returned one differs.
                    preShopBanner = shopInfo.getBannerUrl();
                }
                startActivityForResult(storeBrandIntent, REQUEST_CODE_CHANGE_BRAND);
                break;
            case R.id.tv_preview:
                Intent previewIntent = new Intent(this, PreviewStoreActivity.class);
                if (shopInfo != null) {
                    previewIntent.putExtra("shopUrl", shopInfo.getShopUrl());
                }
                startActivity(previewIntent);
                break;
        }
    }

    private boolean checkInfo() {
        boolean result = true;
        String shopName = shopInfo.getShopName();
        // TextUtils.isEmpty rejects only null or zero-length names, so a name made only of spaces
        // passes.
        if (TextUtils.isEmpty(shopName)) {
            result = false;
            showToast("店铺名称为空");
        }
        return result;
    }

    private boolean checkIsShopModified() {
        return isShopModified;
    }

    private static final int REQUEST_CODE_TAKE_PICTURE = 0;
    /**
     * Absolute path of the camera's output file, set in takePhoto and read when the camera
     * returns.
     */
    private String path = "";

    private void takePhoto() {
        // 照相
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If external storage is not mounted, no camera is started and no message is shown.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName()
                    + "/tempfiles");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Named after the current time in milliseconds with a ".jpg" suffix, so each capture
            // gets a new file under tempfiles.
            File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
            //保存路径
            path = file.getAbsolutePath();
            Uri imageUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
        }
    }

    private static final int REQUEST_CODE_PICK_PICTURE = 1;

    private void choosePhotoFromAlbum() {
        // 从相册选择图片
        Intent pickPhotosIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhotosIntent, REQUEST_CODE_PICK_PICTURE);
    }

    private static final int REQUEST_CODE_CHANGE_BRAND = 2;
    private String preShopBanner;
    private static final int REQUEST_CODE_CROP = 3;

    /**
     * The picked image's content URI, which is used as the cropper's input.
     */
    private Uri uri;
    /**
     * Display name of the picked image; it also becomes the name of the crop output file.
     */
    private String fileName = "";
    private String filePath = "";
    /**
     * Path of the file the cropper writes into, derived from cropOutputUri.
     */
    private String cropOutputPath = "";
    private Uri cropOutputUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_PICTURE:
                // 取消选择时没有返回数据
                if (data == null) {
                    break;
                }

                // When the result has no data URI, uri and fileName keep their earlier values; on
                // a first pick those are null and "".
                if (data.getData() != null) {
                    // Looks up the media store row for the picked URI to get its file path and
                    // display name.
                    Cursor cursor = getContentResolver().query(data.getData(),
                            new String[]{
                                    android.provider.MediaStore.Images.Media.DATA,
                                    android.provider.MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.ImageColumns.DATE_TAKEN
                            },
                            null, null, null
                    );
                    cursor.moveToFirst();

                    fileName = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                    filePath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    cursor.close();

                    uri = data.getData();

                }

                // The crop target is named after the picked image, e.g. ".../tempfiles/IMG_1.jpg".
                // Any leftover file is deleted and recreated so the crop writes into an empty file.
                File outputImage = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName()
                        + "/tempfiles/" + fileName);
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
                // Ask the system cropper for a square 1:1 crop scaled to 640x640. The result is
                // written to cropOutputUri, not returned in the intent.
                Intent intent = new Intent("com.android.camera.action.CROP");
                // The cropper reads the originally picked image and writes its result to the file
                // prepared above.
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("scale", true);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 640);
                intent.putExtra("outputY", 640);

                intent.putExtra("output", cropOutputUri);

                startActivityForResult(intent, REQUEST_CODE_CROP);
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                // path was set in takePhoto before the camera started. The camera wrote the image
                // there because of EXTRA_OUTPUT; a cancelled camera leaves the logo as it was.
                if (resultCode == RESULT_OK) {
                    bitmapUtils.display(ivShopIcon, path);
                    // The same upload call and callback are used after cropping; the first
                    // argument is passed through unchanged.
                    commonTask.uploadImageByPost(3, path, new UploadImageCallback());
                }
                break;
            case REQUEST_CODE_CHANGE_BRAND:
                // A cancelled banner screen returns no data, which leaves both the flag and the
                // banner as they were.
                if (data != null) {
                    String shopBannerUrl = data.getStringExtra("shop_banner");
                    // Any difference counts as a change, including an empty or null result. For
                    // example, with "a.jpg" before and "" returned, the shop is marked modified,
                    // but the banner stays "a.jpg" because only a non-empty URL is stored.
                    if (!TextUtils.equals(preShopBanner, shopBannerUrl)) {
                        isShopModified = true;
                    }
                    if (shopBannerUrl != null && !TextUtils.isEmpty(shopBannerUrl)) {
                        shopInfo.setBannerUrl(shopBannerUrl);
                    }
                }
                break;
            case REQUEST_CODE_CROP:
                // Both RESULT_OK and a non-null intent are needed; the image itself is read from
                // cropOutputUri, not from the intent.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // This local path only lives in this case and differs from the camera's
                        // path field.
                        String path = cropOutputUri.getPath();
                        bitmapUtils.display(ivShopIcon, path);
                        commonTask.uploadImageByPost(3, path, new UploadImageCallback());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The logo popup is closed first so it is not left on screen under the dialog or after the
        // activity finishes.
        if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
            photoPopupWindow.dismiss();
        }
        // With no edits, back behaves as the base activity defines it.
        if (checkIsShopModified()) {
            new SweetAlertDialog(mContext)
                    .setTitleText("确定退出？")
                    .setContentText("店铺内容已修改，是否保存")
                    .setConfirmText("立即保存")
                    .setCancelText("不保存")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Saving from this dialog posts shopInfo without calling checkInfo.
                            // The screen closes only in EdiShopCallback.onDataSuccess, so a failed
                            // save keeps the user here.
                            shopTask.editShopByPost(shopInfo, new EdiShopCallback());
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Leaving without saving only finishes the activity; the edits made to
                            // shopInfo are not sent anywhere.
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    })
                    .setDismiiTouchOutside(true)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the logo popup's items. The camera and album items start their activity first and
     * then close the popup; the other two items only close it.
     */
    private View.OnClickListener addWinClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on rl_container closes the popup, the same as the cancel item.
                case R.id.rl_container:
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
                case R.id.tv_cancel:
                    photoPopupWindow.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 店铺操作回调
     */
    class EdiShopCallback implements ICallback {

        @Override
        public void onStart() {
            // A loading dialog stays up while the save request runs; each of the other three
            // callbacks hides it.
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            showToast("编辑店铺成功");
            Log.i("shopName=", shopInfo.getShopName());
            Log.i("shopLogo=", shopInfo.getLogoUrl());
            // Only the shop name is saved locally, under the key "shopname" in the "AppPref"
            // preferences.
            PreferenceUtils.setString(mContext, "shopname", shopInfo.getShopName(), "AppPref");
            // This is the one place where a successful save closes the screen, whether it came
            // from the finish button or the back dialog.
            finish();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // The error response goes to checkForReLogin before the failure toast is shown.
            CommonUtils.checkForReLogin(response, mContext);
            showToast("编辑店铺失败");
        }

    }

    /**
     * 上传店铺LOGO
     */
    class UploadImageCallback implements ICallback {

        @Override
        public void onStart() {
            // The loading dialog covers the upload and is hidden in each of the other three
            // callbacks.
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // On a network failure the new image stays displayed, but shopInfo keeps its old logo
            // URL and the modified flag is not set.
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            // The success value is cast to String and used as the uploaded logo's URL.
            String imageUrl = (String) obj;
            toggleLoadingDialog(false);
            showToast("logo上传成功");
            // The uploaded logo URL is stored in shopInfo and marks the shop modified. It reaches
            // the server only when the shop is submitted.
            shopInfo.setLogoUrl(imageUrl);
            isShopModified = true;
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // On a data error the logo shown may be the new local image while shopInfo still holds
            // the old URL.
            CommonUtils.checkForReLogin(response, mContext);
            showToast("logo上传失败");
        }

    }

}

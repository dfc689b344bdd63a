/*
 * Lets the user choose a store banner and returns its URL to the screen that opened this one.
 * initView shows the URL passed in the "shop_banner" extra. Tapping one of four preset thumbnails
 * swaps in a bundled drawable and a fixed server URL. The custom option opens a photo popup that
 * leads either to the camera or to the gallery followed by a 16:5 crop. A captured or cropped
 * image is displayed and uploaded, and UploadImageCallback replaces shopBannerUrl with the URL the
 * server returns; the right title button hands back whatever shopBannerUrl holds at that moment.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.io.File;
import java.io.IOException;

public class ChangeStoreBrandActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These request codes tell the results in onActivityResult apart. REQUEST_CODE_CROP is started
	 * only from the gallery branch, so a gallery pick produces two results while a camera photo
	 * produces one.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 0;
	private static final int REQUEST_CODE_PICK_PICTURE = 1;
	private static final int REQUEST_CODE_CROP = 3;
	private PopupWindow photoPopupWindow;
	private CommonTask commonTask;
	private ImageView ivBrandLarge;
	/**
	 * Starts as the incoming extra and changes on a preset tap or a successful upload. If the user
	 * finishes before an upload completes, the previous value is returned.
	 */
	private String shopBannerUrl;
	private Uri uri;
	/**
	 * Set in the gallery branch just before the crop is launched and read again in the crop
	 * branch, so the crop result depends on this field holding its value between the two
	 * onActivityResult calls.
	 */
	private Uri cropOutputUri;
	private String fileName = "";
	private String filePath = "";
	private String cropOutputPath = "";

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
		return R.layout.ac_chage_store_brand;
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
		shopBannerUrl = getIntent().getStringExtra("shop_banner");
		titleBarContainerLeft.setOnClickListener(this);
		titleBarTextCenter.setText("商城店招");
		commonTask = new CommonTask();
		titleBarTextRight.setVisibility(View.VISIBLE);
		titleBarTextRight.setText(getResources().getString(R.string.text_finish));
		titleBarContainerRight.setOnClickListener(this);
		TextView tvCustomBrand = (TextView) findViewById(R.id.tv_custom_brand);
		tvCustomBrand.setOnClickListener(this);
		ivBrandLarge = (ImageView) findViewById(R.id.iv_brand);
		bitmapUtils.display(ivBrandLarge, shopBannerUrl);
		ImageView ivDefaultBrand1 = (ImageView) findViewById(R.id.iv_default_brand1);
		ImageView ivDefaultBrand2 = (ImageView) findViewById(R.id.iv_default_brand2);
		ImageView ivDefaultBrand3 = (ImageView) findViewById(R.id.iv_default_brand3);
		ImageView ivDefaultBrand4 = (ImageView) findViewById(R.id.iv_default_brand4);
		ivDefaultBrand1.setOnClickListener(this);
		ivDefaultBrand2.setOnClickListener(this);
		ivDefaultBrand3.setOnClickListener(this);
		ivDefaultBrand4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_default_brand1:
			ivBrandLarge.setImageResource(R.drawable.default_brand1);
			shopBannerUrl = "http://static.shop.example/uploads/shop/default_banner1.jpg";
			break;
		case R.id.iv_default_brand2:
			ivBrandLarge.setImageResource(R.drawable.default_brand2);
			shopBannerUrl = "http://static.shop.example/uploads/shop/default_banner2.jpg";
			break;
		case R.id.iv_default_brand3:
			ivBrandLarge.setImageResource(R.drawable.default_brand3);
			shopBannerUrl = "http://static.shop.example/uploads/shop/default_banner3.jpg";
			break;
		case R.id.iv_default_brand4:
			ivBrandLarge.setImageResource(R.drawable.default_brand4);
			shopBannerUrl = "http://static.shop.example/uploads/shop/default_banner4.jpg";
			break;
		case R.id.tv_custom_brand:
			// The popup is built on the first tap and reused after that; both branches anchor it
			// at the bottom of the window.
			if (photoPopupWindow == null) {
				photoPopupWindow = CommonUtils
						.showPhotoPopupWindow(this, "选择店铺Banner",
								winClickListener);
				photoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			} else {
				photoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.rl_title_left_container:
			onBackPressed();
			break;
		// The URL goes back under the same "shop_banner" key the screen was opened with, so the
		// caller reads the key it sent.
		case R.id.rl_title_right_container:
			Intent intent=new Intent();
			intent.putExtra("shop_banner", shopBannerUrl);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Every option dismisses the popup. Camera and gallery launch their activity first and then
	 * dismiss.
	 */
	private View.OnClickListener winClickListener = new View.OnClickListener() {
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
			}

		}

	};
	/**
	 * The file the camera is told to write to. takePhoto sets it before the camera starts, and the
	 * camera result branch reads this field instead of the returned intent.
	 */
	private String path = "";


	private void takePhoto() {

		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// A camera is launched only when external storage is mounted; otherwise the tap only
		// closes the popup.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/" + getPackageName() + "/" + "tempfiles");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Each capture gets a new file named by the current time in milliseconds, so earlier
			// photos are not overwritten.
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			path = file.getPath();

			Uri imageUri = Uri.fromFile(file);

			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
		}
	}

	private void choosePhotoFromAlbum() {
		Intent pickPhotosIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickPhotosIntent, REQUEST_CODE_PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				// The photo the camera wrote to path is shown and uploaded as the banner.
				bitmapUtils.display(ivBrandLarge, path);
				commonTask.uploadImageByPost(2, path, new UploadImageCallback());
			}
			break;
		case REQUEST_CODE_PICK_PICTURE:
			if (resultCode == RESULT_OK) {
				if (null != data) {
					if (data.getData() != null) {
						// Reads the display name and file path of the picked image; fileName then
						// names the crop output file below.
						final Cursor cursor = getContentResolver().query(
								data.getData(),
								new String[] { MediaStore.Images.Media.DATA,
										MediaStore.Images.Media.DISPLAY_NAME,
										MediaStore.Images.Media.DATE_TAKEN },
								null, null, null);
						cursor.moveToFirst();
						fileName = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
						filePath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						uri = data.getData();
					}
					// The crop output goes into tempfiles under the picked image's display name,
					// e.g. picking "IMG_1.jpg" gives .../tempfiles/IMG_1.jpg. Deleting and
					// recreating it hands the crop an empty file each time the same image is
					// picked again.
					File outputImage = new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ getPackageName()
							+ "/" + "tempfiles/" + fileName);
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
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("scale", true);
					// 设置宽高比例
					intent.putExtra("aspectX", 16);
					intent.putExtra("aspectY", 5);
					// 设置裁剪图片宽高
					intent.putExtra("outputX", 640);
					intent.putExtra("outputY", 200);
					// The crop writes its result into the file behind cropOutputUri rather than into the
					// result intent. The REQUEST_CODE_CROP branch reads that file.
					intent.putExtra("output", cropOutputUri);
					startActivityForResult(intent, REQUEST_CODE_CROP);
				}
			}
			break;
		case REQUEST_CODE_CROP:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The decoded path of the file, for display and upload.
					String path=cropOutputUri.getPath();
					bitmapUtils.display(ivBrandLarge, path);
					commonTask.uploadImageByPost(2, path, new UploadImageCallback());
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
			photoPopupWindow.dismiss();
		}
		super.onBackPressed();
	}

	/**
	 * Each callback turns the loading dialog on at start and off on every outcome. Only
	 * onDataSuccess changes shopBannerUrl, by casting the result to String. On failure the old URL
	 * stays, while the preview already shows the new local image.
	 */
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
			showToast("Banner图片上传成功", true);
			shopBannerUrl = (String) obj;
			
		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);
			showToast("Banner图片上传失败");
		}
	}

}

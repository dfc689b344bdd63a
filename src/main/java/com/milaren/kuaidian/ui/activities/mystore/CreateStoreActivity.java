/*
 * Creates a shop from a name and an optional logo. Tapping the avatar opens a photo popup that
 * leads to the camera, or to the gallery followed by a 1:1 crop. The image is uploaded, and
 * UploadImageCallback stores the returned URL in the shared shopInfo as its logo. The finish
 * button copies the typed name and fixed tag values into that same shopInfo, checks the name with
 * checkInfo and sends it with ShopTask. On success EdiShopCallback saves the name in preferences,
 * opens MyStoreActivity and closes this screen.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.ShopTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

import java.io.File;
import java.io.IOException;

/**
 * 创建店铺的activity类
 */
public class CreateStoreActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int REQUEST_CODE_TAKE_PICTURE = 0;
	private static final int REQUEST_CODE_PICK_PICTURE = 1;
	private static final int REQUEST_CODE_CROP = 3;
	private ShopTask shopTask;
	private ImageView ivShopAvatar;
	private EditText etShopName;
	private PopupWindow photoPopupWindow;
	private CommonTask commonTask;
	/**
	 * One object built up across the screen: the upload callback sets the logo URL, the finish
	 * click sets the name and tags, and then it is sent whole. A logo is part of the request only
	 * if its upload succeeded before finish was tapped.
	 */
	private ShopInfo shopInfo;
	private String imageUrl = "";
	private Uri uri;
	private Uri cropOutputUri;
	private String fileName = "";
	private String filePath = "";
	private String cropOutputPath = "";
	private CheckBox cbOwnGoods;
	private CheckBox cbOwnNoGoods;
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
		return R.layout.ac_create_store;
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
		titleBarTextCenter.setText("创建商铺");
		commonTask = new CommonTask();
		shopTask=new ShopTask();
		shopInfo = new ShopInfo();
		ivShopAvatar = (ImageView) findViewById(R.id.iv_shop_avatar);
		etShopName = (EditText) findViewById(R.id.et_shop_name);
		TextView tvFinish = (TextView) findViewById(R.id.tv_finish);
		cbOwnGoods = (CheckBox) findViewById(R.id.cb_own_goods);
		cbOwnNoGoods = (CheckBox) findViewById(R.id.cb_own_no_goods);

		etShopName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		ivShopAvatar.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_shop_avatar:
			// The popup is built on the first tap and reused after that; both branches anchor it
			// at the bottom of the window.
			if (photoPopupWindow == null) {
				photoPopupWindow = CommonUtils
						.showPhotoPopupWindow(mContext, "选择店铺Logo",
								addWinClickListener);
				photoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			} else {
				photoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.tv_finish:
			// The name and the three tags are written on every tap before validation, so a failed
			// check still leaves them on shopInfo for the next attempt.
			shopInfo.setShopName(etShopName.getText().toString());
			shopInfo.setAliTag(1);
			shopInfo.setWeixinTag(1);
			shopInfo.setBankTag(1);
			if(checkInfo()){
				shopTask.editShopByPost(shopInfo, new EdiShopCallback());
			}
			break;
		case R.id.rl_title_left_container:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the shop name is checked, so a shop can be created without a logo. An empty name shows
	 * a toast and returns false, and then no request is sent.
	 */
	private boolean checkInfo() {
		boolean success=true;
		// 验证是否为空
		if (CommonUtils.isEmpty(shopInfo.getShopName())) {
			showToast("店铺名称为空");
			return success=false;
		}
		
		return success;
	}

	/**
	 * Every option dismisses the popup. Camera and gallery launch their activity first and then
	 * dismiss.
	 */
	private View.OnClickListener addWinClickListener = new View.OnClickListener() {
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
	 * Holds the camera output file and, after a crop, the cropped file. The camera branch shows it
	 * at once, while the crop branch waits for onDataSuccess to show it.
	 */
	private String path = "";


	private void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
			path = file.getAbsolutePath();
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
				bitmapUtils.display(ivShopAvatar, path);
				commonTask.uploadImageByPost(3, path, new UploadImageCallback());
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
					// The crop output sits at the external storage root and is named "S" plus the
					// display name, e.g. "IMG_1.jpg" becomes "SIMG_1.jpg". It is deleted and
					// recreated so the crop writes into an empty file.
					File outputImage = new File(Environment
							.getExternalStorageDirectory(), "S" + fileName);
					try {

						if (outputImage.exists()) {
							outputImage.delete();
						}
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
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					// 设置裁剪图片宽高
					intent.putExtra("outputX", 80);
					intent.putExtra("outputY", 80);
					intent.putExtra("output", cropOutputUri);
					startActivityForResult(intent, REQUEST_CODE_CROP);
				}
			}
			break;
		case REQUEST_CODE_CROP:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// path is set to the cropped file so onDataSuccess can show it once the upload
					// succeeds. The upload uses cropOutputPath, which is also derived from cropOutputUri.
					path=cropOutputUri.getPath();
					commonTask.uploadImageByPost(3, cropOutputPath, new UploadImageCallback());
				}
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
	 * onDataSuccess casts the result to String and stores it both in imageUrl and as the logo URL
	 * on shopInfo, then shows the local file at path. Failures only close the dialog; data errors
	 * also go through checkForReLogin and show a toast.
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
			showToast("Logo图片上传成功", true);
			imageUrl = (String) obj;
			shopInfo.setLogoUrl(imageUrl);
			bitmapUtils.display(ivShopAvatar, path);
			
		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);
			showToast("Logo图片上传失败");
		}
	}
	
	/**
	 * Handles the shop request sent from the finish button. Success shows a toast and moves on to
	 * the store; failures close the dialog, and data errors also check for re-login and show a
	 * toast.
	 */
	class EdiShopCallback implements ICallback{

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
			showToast("创建店铺成功");
			Intent in=new Intent(mContext, MyStoreActivity.class);
			// The name is stored under "shopname" in the "AppPref" preferences before
			// MyStoreActivity opens. finish then removes this screen, so going back from the store
			// does not return to the form.
			PreferenceUtils.setString(mContext, "shopname", shopInfo.getShopName(), "AppPref");
			startActivity(in);
			finish();
		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);
			showToast("创建店铺失败");
		}
		
	}

}

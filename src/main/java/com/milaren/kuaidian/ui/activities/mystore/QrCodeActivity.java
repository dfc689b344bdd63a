/*
 * Shows a shop's logo, its name and a QR code made from the shop's URL, with the shop read from
 * the serialized "shopInfo" intent extra. initView starts an asynchronous logo load, and whichever
 * load callback runs builds the 600x600 code and stores it in qrBitmap. A long press on the code
 * opens a bottom popup whose share and save actions both act on that stored bitmap. The popup and
 * the bitmap are fields shared by the load callbacks, the long-click handler and the popup
 * listener.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.QrCodeInfo;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.ImageUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.ShareUtils;

import java.io.File;

public class QrCodeActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Filled in initView; its URL is encoded into the code and its name labels the screen.
	 */
	private ShopInfo shopInfo;
	private ImageView ivQrCode;
	/**
	 * Null until a logo load callback stores the generated code; share and save pass whatever it
	 * holds at the time.
	 */
	private Bitmap qrBitmap;
	/**
	 * Created on the first long press and reused for every later one.
	 */
	private PopupWindow qrPopWindow;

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
		return R.layout.ac_qr_code;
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
	 * One listener serves all four popup views, and every handled branch ends by dismissing the
	 * popup, including a tap on the outer container.
	 */
	private OnClickListener qrCodeWinClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_container:
				qrPopWindow.dismiss();
				break;
			case R.id.tv_cancel:
				qrPopWindow.dismiss();
				break;
			case R.id.tv_share_qr_code:
				QrCodeInfo qrCodeInfo = new QrCodeInfo();
				// Sharing needs a file, so the bitmap is written out under the name "qr_code"
				// first; if no path comes back, nothing is shared but the popup still closes.
				String qrPath = ImageUtils.getSavedBitmapPath(qrBitmap, QrCodeActivity.this, "qr_code"); 
				if (qrPath != null && !qrPath.isEmpty()) {
					File qrImage = new File(qrPath);
					qrCodeInfo.setImagePath(qrImage.getAbsolutePath());
					qrCodeInfo.setTitle("欢迎来到我的微商城");
					qrCodeInfo.setUrl(shopInfo.getShopUrl());
					qrCodeInfo.setName(shopInfo.getShopName());
					ShareUtils.getInstance(QrCodeActivity.this).shareImage(qrPath);
				}
				qrPopWindow.dismiss();
				break;
			case R.id.tv_save_qr_code:
				// Saving writes the same bitmap under the same "qr_code" name used for sharing.
				ImageUtils.saveBitmap2SdCard(qrBitmap, QrCodeActivity.this, "qr_code", true);
				qrPopWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	private void initPopWindow() {
		// Inflated with no parent, so the popup's own width and height set below decide its size.
		View contentView = LayoutInflater.from(this).inflate(R.layout.qr_pop_window, null);
		RelativeLayout rlAddContainer = (RelativeLayout) contentView.findViewById(R.id.rl_container);
		TextView tvShareQrCode = (TextView) contentView.findViewById(R.id.tv_share_qr_code);
		TextView tvSaveQrCode = (TextView) contentView.findViewById(R.id.tv_save_qr_code);
		TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		
		rlAddContainer.setOnClickListener(qrCodeWinClickListener);
		tvShareQrCode.setOnClickListener(qrCodeWinClickListener);
		tvSaveQrCode.setOnClickListener(qrCodeWinClickListener);
		tvCancel.setOnClickListener(qrCodeWinClickListener);
		
		qrPopWindow = new PopupWindow(contentView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Focus plus a non-null background let the popup take the back key and close when the user
		// touches outside it.
		qrPopWindow.setFocusable(true);
		qrPopWindow.setBackgroundDrawable(new ColorDrawable());
	}
	
	private void initView() {
		// Read without a null check, and later lines dereference it, so callers must always supply
		// this extra.
		shopInfo = (ShopInfo)getIntent().getSerializableExtra("shopInfo");
		titleBarContainerLeft.setOnClickListener(this);
		titleBarTextCenter.setText(getResources().getString(R.string.qr_code));
		ImageView ivShopLogo = (ImageView)findViewById(R.id.iv_shop_avatar);
		ivQrCode = (ImageView)findViewById(R.id.iv_qr_code);
		
		// The code image appears only after this load finishes or fails, so the screen first shows
		// an empty code view.
		bitmapUtils.display(ivShopLogo,
				shopInfo.getLogoUrl(), new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView imageView,
							String url, Bitmap bitmap,
							BitmapDisplayConfig bitmapDisplayConfig,
							BitmapLoadFrom bitmapLoadFrom) {
						imageView.setImageBitmap(bitmap);
						// The code is built once the logo arrives, because the logo goes into
						// the 600x600 image. If the logo load fails, it is built without one.
						qrBitmap = ImageUtils.createQRImage(shopInfo.getShopUrl(), 600, 600, bitmap);
						if (qrBitmap != null) {
							ivQrCode.setImageBitmap(qrBitmap);
						}
					}

					@Override
					public void onLoadFailed(ImageView imageView, String url,
							Drawable drawable) {
						qrBitmap = ImageUtils.createQRImage(shopInfo.getShopUrl(), 600, 600, null);
						if (qrBitmap != null) {
							ivQrCode.setImageBitmap(qrBitmap);
						}
					}
				});
		
		// Set at once, without waiting for the logo load.
		TextView tvShopName = (TextView)findViewById(R.id.tv_shop_name);
		tvShopName.setText(shopInfo.getShopName());
		
		ivQrCode.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The first long press builds the popup and then shows it; later presses only show
				// it, anchored to the bottom with no offset.
				if (qrPopWindow == null) {
					initPopWindow();
					qrPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				} else {
					qrPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left container acts as a back button.
		case R.id.rl_title_left_container:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

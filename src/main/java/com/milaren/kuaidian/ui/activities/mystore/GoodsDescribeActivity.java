/*
 * Lets the user build a goods description as an ordered list of text and image entries, starting
 * from a JSON list passed in the intent extra "goodsDescriptionInfoList". Text rows are edited in
 * place, and each edit is written back into the list. Images come from the camera or the album,
 * are uploaded, and the returned URL is appended as an image entry. The finish button turns the
 * list into HTML paragraphs, stores them in preferences and closes the screen.
 * goodsDescriptionInfoList is the state shared by the adapter, the click handlers and the upload
 * callback, and path carries the chosen image file from the picker to onActivityResult.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.GoodsDescriptionInfo;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.AppNetTask;
import com.milaren.kuaidian.util.JsonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * Handles its own title-bar and add-button clicks as the View.OnClickListener, while the popup
 * buttons use a separate listener.
 */
public class GoodsDescribeActivity extends BaseActivity implements View.OnClickListener
{
	
	/**
	 * The two request codes let onActivityResult tell a camera result from an album pick.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 0;
	private static final int REQUEST_CODE_PICK_PICTURE = 1;
	
	private ListView lvContent;
	private TextView tvAddImage;
	private TextView tvAddText;
	/**
	 * List order is both the row order on screen and the paragraph order in the output;
	 * describeType 0 marks text and 1 marks an image URL.
	 */
	private List<GoodsDescriptionInfo> goodsDescriptionInfoList;
	private GoodsDescriptionAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_goods_describe);
		
		// Comes before initView, which reads the title bar fields.
		super.initTitleBar();
		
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

	// 0: onCreate sets the content view itself
	@Override
	protected int getContentViewLayoutID() {
		return 0;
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
	
	private void initView()
	{
		titleBarContainerLeft.setOnClickListener(this);
		titleBarTextCenter.setText(getResources().getString(R.string.goods_describe));
		titleBarContainerRight.setOnClickListener(this);
		titleBarContainerRight.setVisibility(View.VISIBLE);
		titleBarTextRight.setText(getResources().getString(R.string.text_finish));
		// A missing or unparsable extra leaves this null, so the fallback below guarantees the
		// adapter always has a list to read.
		goodsDescriptionInfoList = JsonUtils.jsonToObject(getIntent().getStringExtra("goodsDescriptionInfoList"), new TypeToken<List<GoodsDescriptionInfo>>(){}.getType());
		if(goodsDescriptionInfoList == null)
		{
			goodsDescriptionInfoList = new ArrayList<GoodsDescriptionInfo>();
		}
		lvContent = (ListView)findViewById(R.id.lv_content);
		// The adapter reads goodsDescriptionInfoList directly, so the list has to be assigned
		// before the adapter is attached.
		adapter = new GoodsDescriptionAdapter(this);
		lvContent.setAdapter(adapter);
		tvAddImage = (TextView)findViewById(R.id.tv_add_image);
		tvAddImage.setOnClickListener(this);
		tvAddText = (TextView)findViewById(R.id.tv_add_text);
		tvAddText.setOnClickListener(this);
		
	}
	
	private PopupWindow photoPopupWindow;
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.tv_add_text:
			{
				
				// A new text entry starts with no describe value, and generateContentString skips
				// it until the user types something.
				GoodsDescriptionInfo descriptionInfo = new GoodsDescriptionInfo();
				descriptionInfo.setDescribeType(0);
				goodsDescriptionInfoList.add(descriptionInfo);
				adapter.notifyDataSetChanged();
				
			}break;
			case R.id.tv_add_image:
			{

				// The popup is built on first use and then reused for every later tap.
				if(photoPopupWindow == null)
				{
					initPhotoPopWin();
					photoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
				else
				{
					photoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
				
			}break;
			
			case R.id.rl_title_left_container:
			{
				onBackPressed();
			}break;
			case R.id.rl_title_right_container:
			{
				String content = generateContentString(goodsDescriptionInfoList);		
				Log.i("content", content);
				// Stores the HTML under key "weixin" in the "AppPref" file and closes without
				// setting a result, so the caller has to read it from preferences.
				PreferenceUtils.setString(this, "weixin", content, "AppPref");
				finish();
			}break;
		}
		
	}
	
	/**
	 * Only entries with a non-empty describe are kept, and a type other than 0 or 1 is dropped.
	 * For example, [text "Hi", image "u", text ""] gives <p>Hi</p><p><img src="u"/></p>, and an
	 * empty list gives "".
	 */
	private String generateContentString(List<GoodsDescriptionInfo> descriptionInfoList)
	{
		StringBuilder stringBuilder = new StringBuilder();
		Iterator iterator = descriptionInfoList.iterator();
		while(iterator.hasNext())
		{
			GoodsDescriptionInfo info = (GoodsDescriptionInfo) iterator.next();
			if(info.getDescribe()!=null && !info.getDescribe().isEmpty())
			{
				if(info.getDescribeType() == 1)
				{
					stringBuilder.append("<p><img src=\""+info.getDescribe()+"\"/></p>");
				}
				else if(info.getDescribeType() == 0)
				{
					stringBuilder.append("<p>"+info.getDescribe()+"</p>");
				}
			}
		}
		
		return stringBuilder.toString();
	}
	
	private void initPhotoPopWin()
	{
		View popupView = LayoutInflater.from(this).inflate(R.layout.photo_pop_window, null);
		RelativeLayout rlAddContainer = (RelativeLayout)popupView.findViewById(R.id.rl_container);
		TextView label = (TextView)popupView.findViewById(R.id.tv_pop_label);
		label.setText("选择商品图片");
		TextView tvTakePhoto = (TextView)popupView.findViewById(R.id.tv_take_photo);
		TextView tvAlbum = (TextView)popupView.findViewById(R.id.tv_choose_from_album);
		TextView tvCancel = (TextView)popupView.findViewById(R.id.tv_cancel);
		// The outer container shares the listener, so a tap outside the buttons closes the popup.
		rlAddContainer.setOnClickListener(addWinClickListener);
		tvTakePhoto.setOnClickListener(addWinClickListener);
		tvAlbum.setOnClickListener(addWinClickListener);
		tvCancel.setOnClickListener(addWinClickListener);
		photoPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		photoPopupWindow.setFocusable(true);
		photoPopupWindow.setBackgroundDrawable(new ColorDrawable());
	}

	private View.OnClickListener addWinClickListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
				
				
				case R.id.rl_container:
					photoPopupWindow.dismiss();
					break;
				
				case R.id.tv_take_photo:
					// The popup closes right after the picker intent is launched; the result
					// arrives later in onActivityResult.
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
	 * Set just before the camera or album result is used, and read by onActivityResult for the
	 * upload.
	 */
	private String path = "";
	private void takePhoto()
	{
		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// When external storage isn't mounted, nothing is launched and the tap has no visible
		// effect.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File file = new File(Environment.getExternalStorageDirectory()+"/"+this.getPackageName()+"/tempfiles");
			if(file.exists() == false)
			{
				file.mkdirs();
			}
			
			// The file name is the current time in milliseconds, as in <millis>.jpg, so each
			// capture gets a new file in the tempfiles folder.
			File photoFile = new File(file, String.valueOf(System.currentTimeMillis()) + ".jpg");
			path = photoFile.getPath();
			Uri photoUri = Uri.fromFile(photoFile);
			
			// With EXTRA_OUTPUT the camera writes to photoFile, which is why the camera branch
			// ignores the returned intent and uses path instead.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(getImageByCamera,REQUEST_CODE_TAKE_PICTURE);
		}
	}
	
	private void choosePhotoFromAlbum()
	{
		Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_CODE_PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(requestCode)
		{
			case REQUEST_CODE_TAKE_PICTURE:
			{
				if(resultCode == RESULT_OK)
				{
					doPostUploadGoodsImage(path);
				}
				// Runs even when the capture is cancelled; the image row appears only later, from
				// the upload callback.
				adapter.notifyDataSetChanged();
			}
			break;
			case REQUEST_CODE_PICK_PICTURE:
			{
				if(resultCode == RESULT_OK && null!=data)
				{
					Uri selectedImage = data.getData();
					String[] fielPathColumn = {MediaStore.Images.Media.DATA};
					// Asks the media store for the DATA column to turn the picked content Uri into
					// a file path that the upload can open.
					Cursor cursor = getContentResolver().query(selectedImage, fielPathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(fielPathColumn[0]);
					// The path read from the media store is handed to the upload once the cursor
					// is closed; an item without a path uploads nothing.
					path = cursor.getString(columnIndex);
					cursor.close();
					if (path != null) {
						doPostUploadGoodsImage(path);
					}
					
				}
			}
			break;
		}
	}
	
	
	/**
	 * Shows two row layouts, an image and an editable text, chosen per entry by describeType.
	 */
	public class GoodsDescriptionAdapter extends BaseAdapter
	{

		private Context context;
		private final int TYPE_COUNT = 2;
		private final int TYPE_IMAGE = 1;
		private final int TYPE_TEXT = 0;
		public GoodsDescriptionAdapter(Context ctx)
		{
			this.context = ctx;
		}
		@Override
		public int getCount() 
		{
			return goodsDescriptionInfoList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			Object object = null;
			if(goodsDescriptionInfoList.size()>0)
			{
				object = goodsDescriptionInfoList.get(position);
			}
			return object;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public int getItemViewType(int position) 
		{
			if(goodsDescriptionInfoList.size()>0)
			{
				if(goodsDescriptionInfoList.get(position).getDescribeType() == 0)
				{
					return TYPE_TEXT;
				}
				else if(1 == goodsDescriptionInfoList.get(position).getDescribeType())
				{
					return TYPE_IMAGE;
				}
			}
			// An entry whose type is neither 0 nor 1 yields -1, and getView then returns
			// convertView without inflating or binding anything.
			return -1;
		}
		
		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			int currentType = getItemViewType(position);
			// Because getViewTypeCount reports 2, the ListView only hands back a convertView of
			// the same type, so the cast to the holder matches the layout.
			if(currentType == TYPE_IMAGE)
			{
				ViewHolder holder;
				if(convertView == null)
				{
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.lv_describe_image_item, parent, false);
					holder.describeImage = (ImageView)convertView.findViewById(R.id.iv_describe);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				if(goodsDescriptionInfoList.size()>0)
				{
					// For image entries describe holds the URL returned by the upload.
					bitmapUtils.display(holder.describeImage, goodsDescriptionInfoList.get(position).getDescribe());
				}
			}
			else if(currentType == TYPE_TEXT)
			{
				ViewHolder holder;
				if(convertView == null)
				{
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.lv_describe_text_item, parent, false);
					holder.describeText = (EditText)convertView.findViewById(R.id.et_describe);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				if(goodsDescriptionInfoList.size()>0)
				{
					final ViewHolder textHolder = holder;
					// a recycled view must not keep updating the item it showed before
					if(textHolder.textWatcher != null)
					{
						textHolder.describeText.removeTextChangedListener(textHolder.textWatcher);
					}
					// The old watcher is removed before setText and the new one is added after it,
					// so loading the text never writes into any entry.
					textHolder.describeText.setText(goodsDescriptionInfoList.get(position).getDescribe());
					textHolder.textWatcher = new TextWatcher() 
					{
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) 
						{
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) 
						{
							
						}
						
						@Override
						public void afterTextChanged(Editable s) 
						{
							// The final position captured by this watcher ties each edit to the
							// entry that was bound last, so the list already holds the typed text
							// when finish is pressed.
							goodsDescriptionInfoList.get(position).setDescribe(textHolder.describeText.getText().toString());
						}
					};
					textHolder.describeText.addTextChangedListener(textHolder.textWatcher);
				}
			}
			return convertView;
		}
		
		/**
		 * One holder class serves both layouts; only the fields for that row's type are filled in.
		 */
		public class ViewHolder
		{
			ImageView describeImage;
			EditText describeText;
			TextWatcher textWatcher;
		}
		
	}
	
	/**
	 * Uploads the file as a multipart POST to /shop/uploadimg and, on success, appends an image
	 * entry that holds the server URL rather than the local path.
	 */
	private void doPostUploadGoodsImage(final String path)
	{
		AppNetTask task = new AppNetTask(this);
		task.setPostRequest(true);
		task.setShowDialog(true);
		task.setShowFailMessage(true);
		task.setShowSuccessMessage(false);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("uploadtype", "1");
		File file = new File(path);
		// The part name is the path with its slashes removed, so /sdcard/a/b.jpg is sent as
		// "sdcardab.jpg".
		params.addBodyParameter(path.replace("/", ""), file, "image/jpg");
		task.setRequestUriAndParams("/shop/uploadimg", params);
		
		task.setAppNetTaskCallback(new AppNetTask.AppNetTaskCallback() 
		{
			
			@Override
			public void onTaskFinish(Response response, DefaultHttpClient httpClient) 
			{
				if(response.isSuccess())
				{
					Toast.makeText(GoodsDescribeActivity.this, "图片上传成功", Toast.LENGTH_LONG).show();
					if(response.hasKey("img_url"))
					{
						try 
						{
							// Only the first URL in the img_url array is used, and a JSON error
							// just logs the stack trace without adding a row.
							String imageUrl = response.getJsonArray("img_url").getString(0);
							
							GoodsDescriptionInfo descriptionInfo = new GoodsDescriptionInfo();
							descriptionInfo.setDescribe(imageUrl);
							descriptionInfo.setDescribeType(1);
							// The entry is appended at the end of the list, so an uploaded image
							// always lands after the existing entries.
							goodsDescriptionInfoList.add(descriptionInfo);
							adapter.notifyDataSetChanged();
							Log.i("localPath", path);
							Log.i("imageUrl", imageUrl);
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
		task.start();
	}
	
	@Override
	public void onBackPressed() {
		// Only calls the base behaviour; the title bar's left button calls this method.
		super.onBackPressed();
	}
	
}

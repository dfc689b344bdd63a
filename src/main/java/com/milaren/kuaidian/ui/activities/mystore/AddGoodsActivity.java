/*
 * Lets a store owner create a new product and post it to the server. Four text watchers copy the
 * name, price, stock and postage fields into string fields as the user types. Each picture taken
 * or picked is uploaded first, and its returned URL is added to the product-image or
 * description-image list. The shared addType field, set when a grid is tapped, decides which list
 * gets the URL. The category list is loaded into a popup that can also create new categories, and
 * the finish button posts only after checkGoodsInfo passes and has filled productDetailInfo.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.FreightInfo;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;
import com.milaren.kuaidian.domains.ProductDetailInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.GoodsCategoryTask;
import com.milaren.kuaidian.task.StoreGoodsTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.adapter.CategoryNameAdapter;
import com.milaren.kuaidian.ui.adapter.GoodsDescribeImageAdapter;
import com.milaren.kuaidian.ui.adapter.GoodsImageAdapter;
import com.milaren.kuaidian.ui.widget.MyGridView;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.ui.widget.ToggleButton;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * @类名称：AddGoodsActivity
 * @类描述：添加商品页面
 * 
 */
public class AddGoodsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult switches on; the three values must stay distinct.
     */
    private static final int REQUEST_CODE_PICK_PICTURE = 1;// 选择图片
    private static final int REQUEST_CODE_TAKE_PICTURE = 0;// 拍摄照片
    private static final int REQUEST_CODE_CROP = 3;// 修剪
    private GoodsImageAdapter goodsImageAdapter;
    /**
     * Local file paths of uploaded product pictures, kept index-aligned with goodsImageUrlList
     * because UploadImageCallback appends to both together.
     */
    private ArrayList<String> goodsImageList;
    /**
     * Server URLs of uploaded product pictures; these are what checkGoodsInfo puts into the
     * product, and at least one is required.
     */
    private ArrayList<String> goodsImageUrlList;
    private GoodsDescribeImageAdapter goodsDescribeImageAdapter;
    /**
     * Local paths of description pictures, appended in step with goodsDescribeUrlImageList.
     */
    private ArrayList<String> goodsDescribeImageList;
    /**
     * Server URLs of description pictures, rendered as img tags by generateGoodsContent.
     */
    private ArrayList<String> goodsDescribeUrlImageList;
    /** 商品分类集合 **/
    private ArrayList<GoodsCategoryInfo> goodsCategoryInfoList;
    private CommonTask commonTask;
    private GoodsCategoryTask goodsCategoryTask;
    private StoreGoodsTask storeGoodsTask;
    /**
     * Created on the first grid tap and reused, so both grids share one popup and one listener,
     * addWinClickListener.
     */
    private PopupWindow photoPopupWindow;//图片选择框
    /**
     * Built lazily by initCategoryPopWin on the first category-list response, which also creates
     * categoryNameAdapter.
     */
    private PopupWindow categoryPopupWindow;//分类的选择框
    private CategoryNameAdapter categoryNameAdapter;
    private MyGridView gvGoodsImage;
    private EditText etGoodsDescribe;
    private MyGridView gvGoodsDescribeImage;
    private TextView tvCategoryName;
    private ProductDetailInfo productDetailInfo;
    /**
     * Raw text of the input fields, null until the matching watcher first fires; checkGoodsInfo
     * reads these rather than the views.
     */
    private String name;
    private String content;
    /**
     * 0 routes the next uploaded picture to the product-image grid, 1 to the description grid; it
     * is set by the grid tap and read in UploadImageCallback.onDataSuccess.
     */
    private int addType = 0;// add type 
    private String price;
    private String storage;
    private String postage;
    /**
     * 2 means recommended and 0 means not, as set by the toggle listener; it is sent as a string
     * such as "2".
     */
    private int isRecommend = 2;
    /**
     * Sent unchanged as the product's isAdded value; no code here changes it.
     */
    private String added = "1";
    /**
     * Stays "0" unless a category is chosen in the popup, so a product saved without a choice is
     * posted with category "0".
     */
    private String categoryId = "0";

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
    protected BaseActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_add_goods;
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // On first creation no product exists yet, so an empty one is made for checkGoodsInfo to
        // fill.
        if(productDetailInfo==null) {
            productDetailInfo = new ProductDetailInfo();
        }
        goodsImageList = new ArrayList<String>();
        goodsImageUrlList = new ArrayList<String>();
        goodsDescribeImageList = new ArrayList<String>();
        goodsDescribeUrlImageList = new ArrayList<String>();
        goodsCategoryInfoList = new ArrayList<GoodsCategoryInfo>();
        // The left title button routes through onClick to onBackPressed, and the right one
        // triggers validation and posting.
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(getResources().getString(R.string.add_goods));
        titleBarContainerRight.setOnClickListener(this);
        titleBarTextRight.setText(getResources().getString(R.string.text_finish));
        commonTask = new CommonTask();
        goodsCategoryTask = new GoodsCategoryTask();
        storeGoodsTask = new StoreGoodsTask();
        gvGoodsImage = (MyGridView) findViewById(R.id.gv_goods_image);
        goodsImageAdapter = new GoodsImageAdapter(AddGoodsActivity.this);
        // The adapters receive these list objects, so later add calls on the lists show up after
        // notifyDataSetChanged without passing anything again.
        goodsImageAdapter.setGoodsImageList(goodsImageList);
        goodsImageAdapter.setGoodsUrlList(goodsImageUrlList);
        gvGoodsImage.setAdapter(goodsImageAdapter);
        etGoodsDescribe = (EditText) findViewById(R.id.et_goods_describe);
        gvGoodsDescribeImage = (MyGridView) findViewById(R.id.gv_describe_image);
        goodsDescribeImageAdapter = new GoodsDescribeImageAdapter(AddGoodsActivity.this);
        goodsDescribeImageAdapter.setGoodsDescribeImageList(goodsDescribeImageList);
        goodsDescribeImageAdapter.setGoodsDescribeImageUrlList(goodsDescribeUrlImageList);
        gvGoodsDescribeImage.setAdapter(goodsDescribeImageAdapter);
        RelativeLayout rlCategoryContainer = (RelativeLayout) findViewById(R.id.rl_category_container);
        rlCategoryContainer.setOnClickListener(this);
        tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
        final EditText etGoodsName = (EditText) findViewById(R.id.et_goods_name);
        etGoodsName.setSelection(etGoodsName.getText().length());
        final EditText etGoodsPrice = (EditText) findViewById(R.id.et_goods_price);
        etGoodsPrice.setSelection(etGoodsName.getText().length());
        final EditText etGoodsStorage = (EditText) findViewById(R.id.et_goods_storage);
        etGoodsStorage.setSelection(etGoodsName.getText().length());
        final EditText etGoodsPostage = (EditText) findViewById(R.id.et_goods_postage);
        etGoodsPostage.setSelection(etGoodsName.getText().length());
        TextView tvDeleteGoods = (TextView) findViewById(R.id.tv_delete_goods);
        ToggleButton tbRecommend = (ToggleButton) findViewById(R.id.tb_recommend);
        // Off stores 0 and on stores 2, matching the values onBackPressed and checkGoodsInfo see
        // in isRecommend.
        tbRecommend.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on == false) {
                    isRecommend = 0;
                } else {
                    isRecommend = 2;
                }
            }
        });
        tvDeleteGoods.setOnClickListener(this);
        etGoodsName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name = etGoodsName.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etGoodsPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The lone "." is excluded before parsing, since typing a decimal point first
                // would otherwise be parsed as a number. Out-of-range values only raise a toast
                // here; checkGoodsInfo enforces the range again.
                price = etGoodsPrice.getText().toString();
                if (price != null && !TextUtils.isEmpty(price) && !price.equals(".")) {
                    // Subtracting 999999 tests the upper bound: for "1000000" the difference is 1,
                    // which is above 0, so the toast shows.
                    if (Float.parseFloat(price) - 999999 > 0 || Float.parseFloat(price) < 0) {
                        showToast("商品价格必须在0～999999");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etGoodsStorage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                storage = etGoodsStorage.getText().toString();
                if (storage != null && !TextUtils.isEmpty(storage)) {
                    // Stock must be from 1 to 999999; "0" gives 0 < 1 and shows the toast, but the
                    // text is still kept in storage.
                    if (Float.parseFloat(storage) - 999999 > 0 || Float.parseFloat(storage) < 1) {
                        showToast("商品库存必须在1～999999");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etGoodsPostage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Postage is only recorded here; it is parsed when checkGoodsInfo builds the
                // freight info.
                postage = etGoodsPostage.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This screen only creates products, so the delete entry stays hidden.
        tvDeleteGoods.setVisibility(View.GONE);
        // isRecommend starts at 2, so the toggle is shown on; this keeps the widget in line with
        // the field the listener updates.
        if (isRecommend == 0) {
            tbRecommend.setToggleOff();
        } else {
            tbRecommend.setToggleOn();
        }
        // 添加商品图片点击事件
        gvGoodsImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the position equal to the number of stored pictures opens the
                // picker; taps on existing pictures do nothing in this listener.
                if (position == goodsImageList.size()) {
                    // 如果是最后一项（添加的时候）
                    addType = 0;
                    if (photoPopupWindow == null) {
                        photoPopupWindow =
                                CommonUtils.showPhotoPopupWindow(mContext, "选择商品图片",addWinClickListener);
                        photoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    } else {
                        photoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
        // 添加商品描述图片点击事件
        gvGoodsDescribeImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == goodsDescribeImageList.size()) {
                    // 如果是最后一项（添加的时候）
                    addType = 1;
                    if (photoPopupWindow == null) {
                        photoPopupWindow =
                                CommonUtils.showPhotoPopupWindow(mContext, "选择商品图片",addWinClickListener);
                        photoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    } else {
                        photoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * 检查商品信息
     * 
     * @return 是否可添加
     */
    private boolean checkGoodsInfo() {
        // Checks run in order and stop at the first failure, showing one toast and returning
        // false. For example, name "Tea", price "0" hits the zero-price case. Price "12", stock
        // "0.5" hits the stock-zero case, since 0.5 is below 1.
        boolean flag = false;
        if (CommonUtils.isEmpty(name)) {
            showToast("请填写商品名称");
        } else if (CommonUtils.isEmpty(price) || price.equals(".")) {
            showToast("请填写商品价格");
        } else if (Float.parseFloat(price) - 0 == 0) {
            showToast("商品价格为0");
        } else if (Float.parseFloat(price) - 999999 > 0 || Float.parseFloat(price) < 0) {
            showToast("商品价格必须在0～999999");
        } else if (CommonUtils.isEmpty(storage)) {
            showToast("请填写商品库存");
        } else if (Float.parseFloat(storage) - 0 < 1) {
            showToast("商品库存为0");
        } else if (Float.parseFloat(storage) - 999999 > 0 || Float.parseFloat(storage) < 1) {
            showToast("商品库存必须在1～999999");
        } else if (CommonUtils.isEmpty(postage) || postage.equals(".")) {
            showToast("请填写商品运费");
        } else if (goodsImageUrlList.size() == 0) {
            showToast("请至少上传一张商品图片");
        } else {
            // The product is filled only once every check passes, so a failed check leaves
            // productDetailInfo as it was.
            productDetailInfo.setName(name);
            productDetailInfo.setMinPrice(price);
            productDetailInfo.setStock(storage);
            FreightInfo freightInfo=new FreightInfo();
            // Postage is parsed as a decimal, so "12.5" is kept as 12.5.
            freightInfo.setMin(Double.parseDouble(postage));
            productDetailInfo.setFreight(freightInfo);
            // The int flag is converted to text by concatenation, giving "2" or "0".
            productDetailInfo.setIsRecommend(""+this.isRecommend);
            productDetailInfo.setIsAdded(added);
            // The description is rebuilt from the current text box and uploaded URLs on each
            // successful check, so edits made after a failed attempt are picked up.
            content = generateGoodsContent(etGoodsDescribe, goodsDescribeUrlImageList);
            productDetailInfo.setContent(content);
            productDetailInfo.setCategoryId(categoryId);
            // The URL list object itself is handed over, not the local paths; the local paths are
            // only used for display.
            productDetailInfo.setImages(goodsImageUrlList);
            flag = true;
        }
        return flag;
    }

    /**
     * 
     * @param editText
     *            商品描述
     * @param goodsDescribeUrlImageList
     *            商品描述的图片
     * @return String 生成好的content
     */
    private String generateGoodsContent(EditText editText, ArrayList<String> goodsDescribeUrlImageList) {
        // Builds an HTML body: one paragraph holding the HTML-escaped description text, then one
        // image paragraph per URL in upload order. For text "a<b" and one URL u, the result is
        // <p>a&lt;b</p><p><img src="u"/></p>. With empty text and no images, the result is an
        // empty string.
        StringBuilder stringBuilder = new StringBuilder();
        if (!CommonUtils.isEmpty(editText.getText().toString())) {
            stringBuilder.append("<p>" + TextUtils.htmlEncode(editText.getText().toString()) + "</p>");
        }
        // Images follow the text in the order their uploads succeeded, since that is the order
        // UploadImageCallback appended them.
        if (goodsDescribeUrlImageList.size() > 0) {
            for (int i = 0; i < goodsDescribeUrlImageList.size(); i++) {
                stringBuilder.append("<p><img src=\"" + goodsDescribeUrlImageList.get(i) + "\"/></p>");
            }
        }
        return stringBuilder.toString();
    }

    private Uri uri;
    private Uri cropOutputUri;
    private String path="";

    /*
     * 拍照方式获取路径
     */
    private void takePhoto() {
        // 激活相机
        Intent intentC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Photos go to a folder named after the package under external storage, created on
            // first use. If storage is not mounted, no camera is started and the tap has no
            // effect.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/tempfiles");
            if (!file.exists())// 若不存在，创建目录
                file.mkdirs();
            // The current time in milliseconds names the file, so each capture gets its own file.
            File out = new File(file, System.currentTimeMillis() + ".jpg");
            // The path is stored before the camera starts because the camera result carries no
            // path; onActivityResult uploads from this field.
            path = out.getPath();
            Uri uri = Uri.fromFile(out);
            // 把文件地址转换成Uri格式
            intentC.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // 设置系统相机拍摄照片完成后图片文件的存放地址
            startActivityForResult(intentC, REQUEST_CODE_TAKE_PICTURE);
        }
    }

    private void choosePhotoFromAlbum() {
        // The chosen image comes back as a content URI in the result data, handled in the pick
        // branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                // A camera photo is uploaded straight from path without cropping; a cancelled
                // capture uploads nothing.
                if (resultCode == RESULT_OK) {
                    Log.i("path=",path);
                    commonTask.uploadImageByPost(1, path, new UploadImageCallback());
                }
                break;
            case REQUEST_CODE_PICK_PICTURE:
                if(resultCode==RESULT_OK) {
                    if(data!=null) {
                        if (data.getData() != null) {
                            // The media store is queried for the file path and display name. The
                            // display name is then used to name the crop output file.
                            Cursor cursor = getContentResolver().query(data.getData(),
                                    new String[]{
                                            MediaStore.Images.Media.DATA, //图片绝对路径
                                            MediaStore.Images.Media.DISPLAY_NAME, //图片名字带后缀
                                            MediaStore.Images.ImageColumns.DATE_TAKEN}, //图片添加时间
                                    null, null, null);
                            cursor.moveToFirst();
                            fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                            uri = data.getData();
                        }
                        //处理返回的图片
                        File outputImage = new File(Environment.getExternalStorageDirectory(), "S" + fileName);
                        try {
                            if (outputImage.exists()) {
                                outputImage.delete();
                            }
                            outputImage.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        cropOutputUri=Uri.fromFile(outputImage);
                        cropOutputPath= cropOutputUri.getPath();
                        // The crop request asks for a square 1:1 area scaled to 640 by 640 pixels,
                        // written to cropOutputUri. Its result comes back under REQUEST_CODE_CROP.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("scale", true);
                        // aspectX aspectY 是宽高的比例
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        // outputX outputY 是裁剪图片宽高
                        intent.putExtra("outputX", 640);
                        intent.putExtra("outputY", 640);
                        intent.putExtra("output", cropOutputUri);
                        startActivityForResult(intent, REQUEST_CODE_CROP);
                    }
                }
                break;
            case REQUEST_CODE_CROP:
                if(resultCode==RESULT_OK) {
                    if(data!=null) {
                        // path is set to the cropped file so UploadImageCallback records it as the
                        // local picture, while the upload itself sends cropOutputPath, which holds
                        // the same path.
                        path = cropOutputUri.getPath();
                        commonTask.uploadImageByPost(1, cropOutputPath, new UploadImageCallback());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * fileName and filePath are filled from the album query; cropOutputPath mirrors cropOutputUri
     * and is what the crop branch uploads.
     */
    private String fileName="";
    private String filePath="";
    private String cropOutputPath="";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                // 返回
                onBackPressed();
                break;
            case R.id.rl_title_right_container:
                // 完成
                if (checkGoodsInfo()) {
                    // Posting happens only after validation has filled productDetailInfo;
                    // AddGoodsCallback closes the screen on success.
                    storeGoodsTask.addGoodsByPost(productDetailInfo, new AddGoodsCallback());
                }
                break;
            case R.id.rl_category_container:
                // 分类选择
                goodsCategoryInfoList.clear();
                goodsCategoryTask.getCategoryListByGet(new GetCategoryListCallback());
                break;
            default:
                break;
        }
    }

    /**
     * Handles the add-product request: success shows a toast and closes the screen. A data error
     * may send the user to log in again and keeps the screen open so the input is not lost.
     */
    class AddGoodsCallback implements ICallback {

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
            showToast("添加商品成功");
            finish();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast("添加商品失败");
        }

    }

    /**
     * Handles one picture upload. On success it appends the returned URL and the current local
     * path to the pair of lists chosen by addType, keeping both lists the same length. Because
     * path and addType are read only when the response arrives, they must not change while an
     * upload is in progress.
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
            // The upload task's result object is expected to be the image URL string.
            String imageUrl = (String) obj;
            toggleLoadingDialog(false);
            showToast("图片上传成功");
            if (addType == 0) {
                goodsImageUrlList.add(imageUrl);
                goodsImageList.add(path);
                goodsImageAdapter.notifyDataSetChanged();
            } else {
                goodsDescribeUrlImageList.add(imageUrl);
                goodsDescribeImageList.add(path);
                goodsDescribeImageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast("商品图片上传失败");
        }

    }

    /**
     * Fills the category list that onClick cleared and shows the popup, creating it on first use.
     * On a data error the popup still opens, showing the now empty list, so the user can add a
     * category.
     */
    class GetCategoryListCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onDataSuccess(Object obj) {
            ArrayList<GoodsCategoryInfo> list = (ArrayList<GoodsCategoryInfo>) obj;
            toggleLoadingDialog(false);
            goodsCategoryInfoList.addAll(list);
            if (categoryPopupWindow == null) {
                initCategoryPopWin();
                categoryPopupWindow.showAtLocation(tvCategoryName, Gravity.BOTTOM, 0, 0);
            } else {
                categoryPopupWindow.showAtLocation(tvCategoryName, Gravity.BOTTOM, 0, 0);
            }
            // Refresh runs after the popup exists, because initCategoryPopWin is what creates
            // categoryNameAdapter.
            categoryNameAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            if (categoryPopupWindow == null) {
                initCategoryPopWin();
                categoryPopupWindow.showAtLocation(tvCategoryName, Gravity.BOTTOM, 0, 0);
            } else {
                categoryPopupWindow.showAtLocation(tvCategoryName, Gravity.BOTTOM, 0, 0);
            }
            categoryNameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends a newly created category to the shown list. categoryNameAdapter already exists here
     * because the add-category dialog can only be opened from inside the category popup.
     */
    class AddCategoryCallback implements ICallback {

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
            GoodsCategoryInfo goodsCategoryInfo = (GoodsCategoryInfo) obj;
            toggleLoadingDialog(false);
            goodsCategoryInfoList.add(goodsCategoryInfo);
            categoryNameAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Shared by both image grids' popup. Tapping the background area or cancel closes it. The
     * take-photo and album entries first start the matching activity and then close the popup.
     */
    private View.OnClickListener addWinClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_container:
                    if (photoPopupWindow.isShowing())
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
     * 初始化商品分类选择弹窗
     */
    private void initCategoryPopWin() {
        View contentView =
                LayoutInflater.from(AddGoodsActivity.this).inflate(R.layout.category_pop_window, null);

        // The root container doubles as the outside area, so tapping it closes the popup.
        RelativeLayout rlAddContainer = (RelativeLayout) contentView.findViewById(R.id.rl_container);
        rlAddContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryPopupWindow.dismiss();
            }
        });
        ListView lvPopCategory = (ListView) contentView.findViewById(R.id.lv_pop_category_content);
        TextView tvAddCategory = (TextView) contentView.findViewById(R.id.tv_add_category);
        tvAddCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddCategoryAlertDialog();
            }
        });
        categoryNameAdapter = new CategoryNameAdapter(AddGoodsActivity.this);
        categoryNameAdapter.setList(goodsCategoryInfoList);
        lvPopCategory.setAdapter(categoryNameAdapter);
        lvPopCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh lookup of the title's category view gives the same view as the field;
                // the chosen id is what checkGoodsInfo later sends.
                TextView tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
                tvCategoryName.setText(goodsCategoryInfoList.get(position).getName());
                categoryId = goodsCategoryInfoList.get(position).getId();
                categoryPopupWindow.dismiss();
            }
        });
        categoryPopupWindow =
                new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Focusable plus a background drawable let the popup receive touches and the back key, so
        // it can be dismissed outside its list.
        categoryPopupWindow.setFocusable(true);
        categoryPopupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * 显示添加分类的对话框
     */
    private void showAddCategoryAlertDialog() {
        new SweetAlertDialog(AddGoodsActivity.this, SweetAlertDialog.EDIT_TYPE, "").setTitleText("添加分类")
                .setConfirmText("确认").setCancelText("取消").showCancelButton(true)
                .setEditTextHint("请输入分类名称").setEditTextInputType(InputType.TYPE_CLASS_TEXT)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // An empty name keeps the dialog open with a toast. Otherwise the request
                        // is sent and the dialog closes at once, without waiting for
                        // AddCategoryCallback.
                        String name = sDialog.getEditTextString();
                        if (!TextUtils.isEmpty(name)) {
                            goodsCategoryTask.addCategoryByPost(name, new AddCategoryCallback());
                            sDialog.dismiss();
                        } else {
                            showToast("分类名称为空");
                        }
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                }).setDismiiTouchOutside(true).show();
    }

    @Override
    public void onBackPressed() {
        // Back, both from the system and from the title's left button, asks for confirmation
        // first, so entered data is not dropped by accident.
        new SweetAlertDialog(mContext).setTitleText("温馨提示").setContentText("确定要返回吗？").setConfirmText("确定")
                .setCancelText("取消").showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Open popups are dismissed before finish so no popup window outlives the
                        // closing activity.
                        if (photoPopupWindow != null && photoPopupWindow.isShowing())
                            photoPopupWindow.dismiss();
                        if (categoryPopupWindow != null && categoryPopupWindow.isShowing())
                            categoryPopupWindow.dismiss();
                        finish();
                        sDialog.dismiss();
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                }).setDismiiTouchOutside(true).show();
    }

}

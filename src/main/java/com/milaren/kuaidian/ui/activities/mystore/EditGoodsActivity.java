/*
 * Edits one existing store product whose id arrives as the "id" intent extra. The product's
 * details are fetched and spread into the form fields, the two image grids and the description
 * box; on save they are written back into the same ProductDetailInfo object. Images come from the
 * camera, uploaded as taken, or from the gallery, cropped to a 640x640 square first. Each uploaded
 * URL goes to the main or the description grid according to addType, which the tapped grid sets
 * before the shared picker popup opens. The path field is written by the capture or crop step and
 * read when the upload succeeds. Category choice, new categories, deletion and saving each use a
 * server task with its own ICallback inner class, and every callback shows the loading dialog on
 * start and hides it on every outcome.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.app.Activity;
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
import android.view.ViewGroup;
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
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EditGoodsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCategoryName, tvDeleteGoods;
    private EditText etGoodsName, etGoodsPrice, etGoodsStorage, etGoodsPostage;
    private ToggleButton tbRecommend;
    private MyGridView gvGoodsImage, gvGoodsDescribeImage;
    private EditText etGoodsDescribe;
    private GoodsImageAdapter goodsImageAdapter;
    private GoodsDescribeImageAdapter goodsDescribeImageAdapter;
    /**
     * Parallel lists for the main image grid: goodsImageList holds what the grid shows (a local
     * file path for a fresh upload, the server URL for a loaded image), while goodsImageUrlList
     * holds only server URLs and is what gets saved. Every add goes to both lists, so their
     * indexes line up.
     */
    private ArrayList<String> goodsImageList, goodsImageUrlList;
    /**
     * Same display/URL pairing as the main image lists, for images placed inside the description
     * HTML; only the URL list is written into the saved content.
     */
    private ArrayList<String> goodsDescribeImageList, goodsDescribeUrlImageList;
    /**
     * Built by decodeGoodsContent through appending, so it is correct only when that method runs
     * once on a fresh activity.
     */
    private String goodsDescribe = "";//商品详情
    private CommonTask commonTask;
    private PopupWindow photoPopupWindow, categoryPopupWindow;
    private String id;
    private int addType = 0;//0-主图，1-详情
    private StoreGoodsTask storeGoodsTask;
    private GoodsCategoryTask goodsCategoryTask;
    private int isRecommend = 2;//是否推荐，0-否，2-是
    private String added = "1";//是否上下架，0-下架，1-上架
    /**
     * Mirrors of the edit boxes, kept up to date by the TextWatchers below, which checkGoodsInfo
     * reads instead of the views; content holds the raw description HTML from the server.
     */
    private String name, price, storage, postage, content;
    private ArrayList<GoodsCategoryInfo> goodsCategoryInfoList;
    /**
     * "0" is the value GetProductDetailCallback treats as uncategorised; it changes only after a
     * category lookup succeeds or a category is picked.
     */
    private String categoryId = "0";
    private CategoryNameAdapter categoryNameAdapter;
    /**
     * fileName, uri and filePath come from the MediaStore row of the last gallery pick; fileName
     * also names the crop output file.
     */
    private String fileName = "";
    private Uri uri;
    private String filePath = "";
    private String cropOutputPath = "";
    /**
     * Stays null until the detail request succeeds; the save button checks for that. On save,
     * checkGoodsInfo overwrites this loaded object's fields rather than building a new one.
     */
    private ProductDetailInfo productDetailInfo;
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int REQUEST_CODE_PICK_PICTURE = 1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0;
    private static final int REQUEST_CODE_CROP = 3;
    /**
     * Set when the crop is launched and read when the crop result returns, so it must survive
     * between those two activity results.
     */
    private Uri cropOutputUri;

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected BaseActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_edit_goods;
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
        // All server calls for this screen use this id (detail load and delete).
        id = getIntent().getStringExtra("id");
        goodsImageList = new ArrayList<String>();
        goodsImageUrlList = new ArrayList<String>();
        goodsDescribeImageList = new ArrayList<String>();
        goodsDescribeUrlImageList = new ArrayList<String>();
        goodsCategoryInfoList = new ArrayList<GoodsCategoryInfo>();
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(getResources().getString(R.string.edit_goods));
        titleBarContainerRight.setOnClickListener(this);
        titleBarTextRight.setText(getResources().getString(R.string.text_finish));
        commonTask = new CommonTask();
        goodsCategoryTask = new GoodsCategoryTask();
        storeGoodsTask = new StoreGoodsTask();
        // The detail request starts before the views below are looked up; its callback fills
        // etGoodsName, the grids and the other views, so they must be assigned by the time it
        // reports success.
        storeGoodsTask.getProductDetailByGet(id, new GetProductDetailCallback());
        gvGoodsImage = (MyGridView) findViewById(R.id.gv_goods_image);
        goodsImageAdapter = new GoodsImageAdapter(this);
        gvGoodsImage.setAdapter(goodsImageAdapter);
        etGoodsDescribe = (EditText) findViewById(R.id.et_goods_describe);
        gvGoodsDescribeImage = (MyGridView) findViewById(R.id.gv_describe_image);
        goodsDescribeImageAdapter = new GoodsDescribeImageAdapter(this);
        gvGoodsDescribeImage.setAdapter(goodsDescribeImageAdapter);
        RelativeLayout rlCategoryContainer = (RelativeLayout) findViewById(R.id.rl_category_container);
        rlCategoryContainer.setOnClickListener(this);
        tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
        etGoodsName = (EditText) findViewById(R.id.et_goods_name);
        etGoodsName.setSelection(etGoodsName.getText().length());
        etGoodsPrice = (EditText) findViewById(R.id.et_goods_price);
        etGoodsPrice.setSelection(etGoodsName.getText().length());
        etGoodsStorage = (EditText) findViewById(R.id.et_goods_storage);
        etGoodsStorage.setSelection(etGoodsName.getText().length());
        etGoodsPostage = (EditText) findViewById(R.id.et_goods_postage);
        etGoodsPostage.setSelection(etGoodsName.getText().length());
        tvDeleteGoods = (TextView) findViewById(R.id.tv_delete_goods);
        tbRecommend = (ToggleButton) findViewById(R.id.tb_recommend);
        tvDeleteGoods.setOnClickListener(this);
        // The toggle maps off to 0 and on to 2; a value loaded from the server is kept as is until
        // the user flips the toggle.
        tbRecommend.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (!on) {
                    isRecommend = 0;
                } else {
                    isRecommend = 2;
                }
            }
        });
        etGoodsName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // setText from GetProductDetailCallback also fires onTextChanged, which is how the
                // loaded values reach name, price, storage and postage without a separate copy
                // step.
                name = etGoodsName.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etGoodsPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                price = etGoodsPrice.getText().toString();
                // A lone "." is skipped because Float.parseFloat(".") throws
                // NumberFormatException. The toast fires on every keystroke while the value is out
                // of range: typing "1000000" warns at the seventh digit, and deleting back to
                // "100000" stops it.
                if (null != price && !TextUtils.isEmpty(price) && !price.equals(".")) {
                    if (Float.parseFloat(price) - 999999 > 0 || Float.parseFloat(price) < 0)
                        showToast("商品价格必须在0～999999");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etGoodsStorage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only warns; the value is still stored, and checkGoodsInfo does the blocking
                // check. For example "0" warns here because it is below 1.
                storage = etGoodsStorage.getText().toString();
                if (null != storage && !TextUtils.isEmpty(storage)) {
                    if (Float.parseFloat(storage) - 999999 > 0 || Float.parseFloat(storage) < 1)
                        showToast("商品库存必须在1～999999");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        etGoodsPostage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                postage = etGoodsPostage.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        gvGoodsImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the cell at index goodsImageList.size() opens the picker: with three images
                // that is position 3. Taps on existing images do nothing here.
                if (i == goodsImageList.size()) {
                    // addType must be set before the popup opens, because UploadImageCallback
                    // reads it much later to choose the target grid.
                    addType = 0;
                    // The photo popup is created once and then reused by both grids; only addType
                    // tells the two uses apart.
                    if (null == photoPopupWindow) {
                        photoPopupWindow = CommonUtils.showPhotoPopupWindow(mContext, "选择商品图片", addWinClickListener);
                        photoPopupWindow.showAtLocation(view,
                                Gravity.BOTTOM, 0, 0);
                    } else {
                        photoPopupWindow.showAtLocation(view,
                                Gravity.BOTTOM, 0, 0);
                    }


                }
            }
        });
        gvGoodsDescribeImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same rule as the main grid: only the cell just past the last description image
                // opens the picker, and addType 1 routes the upload to the description lists.
                if (i == goodsDescribeImageList.size()) {
                    addType = 1;
                    if (null == photoPopupWindow) {
                        photoPopupWindow = CommonUtils.showPhotoPopupWindow(mContext, "选择商品图片", addWinClickListener);
                        photoPopupWindow.showAtLocation(view,
                                Gravity.BOTTOM, 0, 0);
                    } else {
                        photoPopupWindow.showAtLocation(view,
                                Gravity.BOTTOM, 0, 0);
                    }


                }
            }
        });
    }

    //解析商品详情
    private void decodeGoodsContent(String content) {
        // Each <p> in the body fragment is handled on its own. A paragraph whose inner HTML
        // contains "src" after its first character counts as an image paragraph, and the src of
        // its first <img> is added to both description lists. Any other paragraph adds its text to
        // goodsDescribe with no separator, so "<p>Soft</p><p>cotton</p><p><img src="u"/></p>"
        // gives the text "Softcotton" and the image list ["u"].
        Document doc = Jsoup.parseBodyFragment(content);
        Log.i("doc=", doc.toString());
        Elements elements = doc.getElementsByTag("p");
        for (Element element : elements) {
            if (element.html().indexOf("src") > 0) {
                String imageUrl = element.getElementsByTag("img")
                        .get(0).attr("src");
                goodsDescribeUrlImageList.add(imageUrl);
                goodsDescribeImageList.add(imageUrl);
            } else {
                goodsDescribe += element.text();
            }

        }
    }

    private boolean checkGoodsInfo() {
        // The checks run in order and the first failure shows its toast and returns false, so only
        // one message appears per tap and productDetailInfo is left untouched.
        boolean ok = false;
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
            productDetailInfo.setName(name);
            productDetailInfo.setMinPrice(price);
            productDetailInfo.setStock(storage);
            FreightInfo freightInfo = new FreightInfo();
            // Postage is parsed as a decimal, so the loaded "10.0" and a typed "12.5" both save.
            freightInfo.setMin(Double.parseDouble(postage));
            productDetailInfo.setFreight(freightInfo);
            productDetailInfo.setIsRecommend(isRecommend + "");
            productDetailInfo.setIsAdded(added);
            // The description is rebuilt from the current edit box text and the description URL
            // list, not from the display list, so the saved HTML points only at uploaded images.
            String content = generateGoodsContent(etGoodsDescribe, goodsDescribeUrlImageList);
            productDetailInfo.setContent(content);
            productDetailInfo.setCategoryId(categoryId);
            productDetailInfo.setImages(goodsImageUrlList);
            ok = true;
        }
        return ok;
    }

    /**
     * Builds the format decodeGoodsContent reads back: at most one text paragraph first, then one
     * <p><img src="..."/></p> per image URL. Text is HTML-escaped, so "a<b" is stored as "a&lt;b"
     * and reads back as "a<b" through Jsoup's text().
     */
    private String generateGoodsContent(EditText etGoodsDescribe, ArrayList<String> goodsDescribeUrlImageList) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!CommonUtils.isEmpty(etGoodsDescribe.getText().toString())) {
            stringBuilder.append("<p>" + TextUtils.htmlEncode(etGoodsDescribe.getText().toString()) + "</p>");
        }
        if (goodsDescribeUrlImageList.size() > 0) {
            for (int i = 0; i < goodsDescribeUrlImageList.size(); i++) {
                stringBuilder.append("<p><img src=\"" + TextUtils.htmlEncode(goodsDescribeUrlImageList.get(i)) + "\"/></p>");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Click handler for the shared photo popup: camera and album launch their intent, then close
     * the popup; the backdrop and cancel only close it.
     */
    private View.OnClickListener addWinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_container:
                    if (photoPopupWindow.isShowing()) {
                        photoPopupWindow.dismiss();
                    }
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
            }
        }
    };
    /**
     * Written by takePhoto with the camera output file and by the crop result with the cropped
     * file. UploadImageCallback reads it on success to fill the display list, so it must still
     * hold that upload's file then.
     */
    private String path = "";

    /**
     * Does nothing at all when external storage is not mounted. Otherwise the photo is written to
     * <external storage>/<package>/tempfiles/<current millis>.jpg, which makes the name unique per
     * shot.
     */
    private void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The directory is created on first use because the camera cannot write into a folder that
        // does not exist.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/tempfiles");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");   // 通过路径创建保存文件
            path = file.getPath();
            Uri imageUri = Uri.fromFile(file);   // 获取文件的Uri
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);    // 告诉相机拍摄完毕输出图片到指定的Uri
            startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
        }
    }

    private void choosePhotoFromAlbum() {
        // ACTION_PICK on the external images collection returns a content URI, which
        // onActivityResult resolves to a file name before cropping.
        Intent pickPhotosIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhotosIntent, REQUEST_CODE_PICK_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:// 拍照
                // Camera shots skip the crop and upload the full-size file; a cancelled capture
                // leaves path set but uploads nothing.
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("path=", path);
                    commonTask.uploadImageByPost(1, path, new UploadImageCallback());
                }
                break;
            case REQUEST_CODE_PICK_PICTURE:// 选择图片
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {

                        if (data.getData() != null) {
                            // The DATA and DISPLAY_NAME columns of the picked row fill filePath
                            // and fileName; only the first row is read.
                            Cursor cursor = getContentResolver().query(data.getData(), new String[]{
                                    MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                    MediaStore.Images.ImageColumns.DATE_TAKEN,}, null, null, null);
                            cursor.moveToFirst();
                            fileName = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                            filePath = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            cursor.close();
                            uri = data.getData();
                        }
                        // The crop target reuses the picked image's display name under the app's
                        // tempfiles folder. An old file with that name is deleted and an empty one
                        // created so the crop activity has a fresh file to write into.
                        File outputImage = new File(Environment
                                .getExternalStorageDirectory()
                                + "/"
                                + getPackageName()
                                + "/tempfiles/"
                                + fileName);
                        try {
                            if (outputImage.exists()) {
                                outputImage.delete();
                            }
                            outputImage.getParentFile().mkdirs();
                            outputImage.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The crop result is written to this file and read back by
                        // REQUEST_CODE_CROP through cropOutputUri.
                        cropOutputUri = Uri.fromFile(outputImage);
                        cropOutputPath = cropOutputUri.getPath();
                        // Asks the system crop activity for a 1:1 crop scaled to 640x640, written
                        // to cropOutputUri instead of being returned in the intent.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("scale", true);
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 640);
                        intent.putExtra("outputY", 640);
                        intent.putExtra("output", cropOutputUri);
                        startActivityForResult(intent, REQUEST_CODE_CROP);

                    }
                }
                break;
            case REQUEST_CODE_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The upload reads the cropped file, not the original gallery file, so the
                        // picker grid shows the square version.
                        path = cropOutputUri.getPath();
                        commonTask.uploadImageByPost(1, path, new UploadImageCallback());

                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_left_container:
                // Passes key "weixin" with a null value to PreferenceUtils before the back
                // confirmation; the same call runs after a successful save.
                PreferenceUtils.setString(this, "weixin", null, "AppPref");
                onBackPressed();
                break;
            case R.id.rl_title_right_container:
                // Nothing is saved before the goods' details have loaded.
                if (productDetailInfo != null && checkGoodsInfo()) {
                    storeGoodsTask.editGoodsByPost(productDetailInfo, new EditGoodsCallback());
                }
                break;
            case R.id.rl_category_container:
                // The list is cleared before each fetch because GetCategoryListCallback appends
                // with addAll; without the clear, each open would repeat every category.
                goodsCategoryInfoList.clear();
                goodsCategoryTask.getCategoryListByGet(new GetCategoryListCallback());
                break;
            case R.id.tv_delete_goods:
                // 删除商品：确认后删除，成功后关闭页面
                new SweetAlertDialog(mContext).setTitleText("确认删除？").setConfirmText("确认")
                        .setCancelText("取消").showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The dialog is dismissed right away; the page closes only when
                                // DeleteGoodsCallback reports success.
                                storeGoodsTask.deleteGoodsByGet(id, new DeleteGoodsCallback());
                                sDialog.dismiss();
                            }
                        }).setDismiiTouchOutside(true).show();
                break;
        }
    }

    // 初始化分类弹窗
    private void initCategoryPopWin() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(EditGoodsActivity.this);
        // The popup is built around goodsCategoryInfoList itself, which the list and add callbacks
        // change before calling notifyDataSetChanged.
        View contentView = mLayoutInflater.inflate(R.layout.category_pop_window, null);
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
        categoryNameAdapter = new CategoryNameAdapter(this);
        categoryNameAdapter.setList(goodsCategoryInfoList);
        lvPopCategory.setAdapter(categoryNameAdapter);
        lvPopCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a row sets both the shown name and categoryId, which checkGoodsInfo
                // later copies into the product.
                TextView tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
                tvCategoryName.setText(goodsCategoryInfoList.get(i).getName());
                categoryId = goodsCategoryInfoList.get(i).getId();
                categoryPopupWindow.dismiss();
            }
        });
        // Full width and content height; focusable with a background drawable, so it takes key and
        // touch input while open.
        categoryPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopupWindow.setFocusable(true);
        categoryPopupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    private void showAddCategoryAlertDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.EDIT_TYPE, "")
                .setTitleText("添加分类")
                .setConfirmText("确认")
                .setCancelText("取消")
                .showCancelButton(true)
                .setEditTextHint("请输入分类名称")
                .setEditTextInputType(InputType.TYPE_CLASS_TEXT)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        String name = sDialog.getEditTextString();
                        // An empty name keeps the dialog open with a toast; a non-empty name sends
                        // the request and closes the dialog at once, before any reply.
                        if (!TextUtils.isEmpty(name)) {
                            goodsCategoryTask.addCategoryByPost(name, new AddCategoryCallback());
                            sDialog.dismiss();
                        } else {
                            showToast("分类名称为空");
                        }
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                }).setDismiiTouchOutside(true).show();
    }

    @Override
    public void onBackPressed() {
        new SweetAlertDialog(mContext)
                .setTitleText("温馨提示")
                .setContentText("确定要返回吗？")
                .setConfirmText("确定")
                .setCancelText("取消")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Both popups are checked for null, since either may never have been
                        // created, and any that is showing is closed before finish.
                        if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
                            photoPopupWindow.dismiss();
                        }
                        if (categoryPopupWindow != null && categoryPopupWindow.isShowing()) {
                            categoryPopupWindow.dismiss();
                        }
                        // Confirming calls finish() directly and super.onBackPressed is never
                        // used, so every back press or title-bar back tap goes through this
                        // dialog.
                        finish();
                        sDialog.dismiss();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                }).setDismiiTouchOutside(true).show();
    }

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
            // The callback's object is the server URL of the uploaded image. It is paired with the
            // local path of the same image, so the grid can show the local file while the URL is
            // saved.
            String imageUrl = (String) obj;
            toggleLoadingDialog(false);
            showToast("图片上传成功");
            // addType was set by whichever grid opened the picker: 0 fills the main image lists,
            // anything else fills the description lists.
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

    class EditGoodsCallback implements ICallback {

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
            // On success the screen closes; on a data error the server message, if any, is shown
            // and the form stays open for another try.
            toggleLoadingDialog(false);
            showToast("编辑商品成功");
            PreferenceUtils.setString(EditGoodsActivity.this, "weixin", null, "AppPref");
            finish();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            // An empty or missing server message leaves the failure silent apart from the relogin
            // check.
            if (!CommonUtils.isEmpty(response.getMessage())) {
                showToast(response.getMessage());
            }
        }
    }

    class DeleteGoodsCallback implements ICallback {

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
            showToast("删除成功");
            finish();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    class GetCategoryListCallback implements ICallback {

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
            // The whole server list is appended to the list cleared by the category click, then
            // the popup is created on first use and shown at the bottom, anchored to the category
            // label.
            ArrayList<GoodsCategoryInfo> list = (ArrayList<GoodsCategoryInfo>) obj;
            toggleLoadingDialog(false);
            goodsCategoryInfoList.addAll(list);
            if (null == categoryPopupWindow) {
                initCategoryPopWin();
                categoryPopupWindow.showAtLocation(tvCategoryName, Gravity.BOTTOM,
                        0, 0);
            } else {
                categoryPopupWindow.showAtLocation(tvCategoryName, Gravity.BOTTOM,
                        0, 0);
            }
            categoryNameAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            if (null == categoryPopupWindow) {
                initCategoryPopWin();
                categoryPopupWindow.showAtLocation(tvCategoryName, Gravity.BOTTOM,
                        0, 0);
            } else {
                categoryPopupWindow.showAtLocation(tvCategoryName, Gravity.BOTTOM,
                        0, 0);
            }
            categoryNameAdapter.notifyDataSetChanged();
        }
    }

    class GetCategoryInfoCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        /**
         * Fills the label and categoryId for a product loaded with a non-zero category; until this
         * returns, categoryId keeps its previous value.
         */
        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            GoodsCategoryInfo goodsCategoryInfo = (GoodsCategoryInfo) obj;
            tvCategoryName.setText(goodsCategoryInfo.getName());
            categoryId = goodsCategoryInfo.getId();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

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
            // The new category is appended to the list the open popup shows; categoryNameAdapter
            // exists here because this dialog is only reachable from that popup.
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


    class GetProductDetailCallback implements ICallback {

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
            // A null result leaves the form empty and productDetailInfo null, so saving stays
            // blocked and the delete button stays hidden.
            productDetailInfo = (ProductDetailInfo) obj;
            if (null != productDetailInfo) {
                tvDeleteGoods.setVisibility(View.VISIBLE);
                etGoodsName.setText(productDetailInfo.getName());
                etGoodsPrice.setText(productDetailInfo.getMinPrice());
                etGoodsStorage.setText(productDetailInfo.getStock());
                // The freight minimum is turned into text by string concatenation, which sets
                // postage through its watcher.
                etGoodsPostage.setText("" + productDetailInfo.getFreight().getMin());
                // Null image entries are skipped, and each remaining URL goes into both the
                // display list and the URL list, since loaded images are already on the server.
                for (int i = 0; i < productDetailInfo.getImages().size(); i++) {
                    if (productDetailInfo.getImages().get(i) != null) {
                        goodsImageList.add(productDetailInfo.getImages().get(i));
                        goodsImageUrlList.add(productDetailInfo.getImages().get(i));
                    }
                }
                goodsImageAdapter.setGoodsImageList(goodsImageList);
                goodsImageAdapter.setGoodsUrlList(goodsImageUrlList);
                goodsImageAdapter.notifyDataSetChanged();
                // A missing or empty flag counts as 0, not recommended; any other number is parsed
                // as given, so "1" is kept as 1 and shows the toggle on.
                if(!CommonUtils.isEmpty(productDetailInfo.getIsRecommend())) {
                    isRecommend = Integer.parseInt(productDetailInfo.getIsRecommend());
                } else {
                    isRecommend = 0;
                }
                content = productDetailInfo.getContent();
                // The box is cleared and then refilled with the text decodeGoodsContent collected,
                // while the description image URLs go to both description lists.
                etGoodsDescribe.setText("");
                decodeGoodsContent(content);
                etGoodsDescribe.setText(goodsDescribe);
                goodsDescribeImageAdapter.setGoodsDescribeImageUrlList(goodsDescribeUrlImageList);
                goodsDescribeImageAdapter.setGoodsDescribeImageList(goodsDescribeImageList);
                goodsDescribeImageAdapter.notifyDataSetChanged();
                if(isRecommend == 0) {
                    tbRecommend.setToggleOff();
                } else {
                    tbRecommend.setToggleOn();
                }
                // A category id of "0" is shown as uncategorised without a request; any other id
                // is looked up, and GetCategoryInfoCallback fills the label.
                if(productDetailInfo.getCategoryId().equals("0")) {
                    tvCategoryName.setText("未分类");
                } else {
                    goodsCategoryTask.getCategoryInfoByGet(productDetailInfo.getCategoryId(), new GetCategoryInfoCallback());
                }
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

}

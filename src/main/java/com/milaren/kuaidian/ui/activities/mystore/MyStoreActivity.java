/*
 * Runs the seller's own store screen: a header with the shop's logo, name and link, three tabs
 * (on-sale goods, off-sale goods, categories), a paged goods list and an editable category list.
 * initView builds the views and the four task objects, then fires the first shop, category and
 * goods requests. The inner ICallback classes get the results and change the shared fields:
 * productInfoArrayList and categoryInfoArrayList, which the two adapters hold by reference, plus
 * page, added, entrance, isLoading, isLastPage and loadingToggle. onTouch measures drag direction
 * and speed, and onScroll reads them to hide or show the header and to request the next page.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;
import com.milaren.kuaidian.domains.ProductInfo;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.GoodsCategoryTask;
import com.milaren.kuaidian.task.MarketGoodsTask;
import com.milaren.kuaidian.task.ShopTask;
import com.milaren.kuaidian.task.StoreGoodsTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.MainActivity;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.DistributeMarketActivity;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.ui.widget.XGGListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;
import com.milaren.kuaidian.util.ShareUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, refresh, scroll and touch listener. The goods list gets this object as
 * its scroll and touch listener, so onTouch sees each gesture's events before onScroll reacts to
 * the resulting movement.
 */
public class MyStoreActivity extends BaseActivity implements
        View.OnClickListener,
        XGGListView.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnTouchListener {

    /**
     * Request codes for startActivityForResult. onActivityResult reloads the shop header for code
     * 0 and reopens a goods tab for the others. EDIT_GOODS and MODIFY_SPL_PRICE are started from
     * goods rows through the adapter's context, which is this activity, so their results also
     * arrive here.
     */
    public static final int REQUEST_CODE_EDIT_STORE = 0;
    public static final int REQUEST_CODE_ADD_GOODS = 1;
    public static final int REQUEST_CODE_EDIT_GOODS = 2;
    public static final int REQUEST_CODE_ADD_MARKET_GOODS = 3;
    public static final int REQUEST_CODE_MODIFY_SPL_PRICE = 4;
    private CircleImageView ivShopAvatar;
    private LinearLayout llStoreHeaderContainer;
    private LinearLayout llListContainer;
    private LinearLayout llCategoryContainer;
    private TextView tvShopName;
    private TextView tvShopAddress;
    private TextView tvOnSale;
    private TextView tvOffSale;
    private TextView tvCategory;
    private TextView tvAddCategory;
    private TextView tvFinishEditCategory;
    private TextView tvEditCategory;
    /**
     * Built only by initAddGoodsGrubDialog; onBackPressed checks it for null before dismissing it.
     */
    private Dialog addGoodsGrubPopDialog;
    /**
     * Created on the first copy-link click and then reused for later clicks, so its listeners are
     * attached once.
     */
    private PopupWindow copyLinkPopupWindow;
    private XGGListView lvGoodsList;
    /**
     * Starts as an empty ShopInfo so that preview, edit, share and copy clicks made before
     * GetShopInfoCallback answers still pass an object. The callback replaces it with the server's
     * copy.
     */
    private ShopInfo shopInfo = new ShopInfo();
    /**
     * Both lists are created once in initView and handed to the adapters by reference; callbacks
     * clear, fill or remove from them and then call notifyDataSetChanged. Replacing either object
     * with a new list would leave its adapter showing the old one.
     */
    private ArrayList<ProductInfo> productInfoArrayList;
    private ArrayList<GoodsCategoryInfo> categoryInfoArrayList;
    private StoreGoodsInfoAdapter storeGoodsInfoAdapter;
    private GoodsCategoryInfoAdapter goodsCategoryInfoAdapter;
    private StoreGoodsTask storeGoodsTask;
    private ShopTask shopTask;
    private GoodsCategoryTask goodsCategoryTask;
    private MarketGoodsTask marketGoodsTask;
    /**
     * Set when a page comes back with fewer than pageSize items, and cleared when a tab or
     * category is reloaded from page 1. While it is true, onScroll stops asking for more.
     */
    private boolean isLastPage = false;
    /**
     * Id of the category whose goods are listed. It is set by a tap in the category list and
     * reused for every later page, reload and retry of that category.
     */
    private String categoryId;
    /**
     * page is 1-based and pageSize is 10. For example, a tab with 25 goods loads 10, then 10, then
     * 5 items; the third page is short, so isLastPage ends paging.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Stays false until the first page arrives, so scroll callbacks fired while the list first
     * lays out cannot start a load-more request.
     */
    private boolean isNormalScroll = false;
    /**
     * True while a goods page request is in flight; onScroll checks it so one scroll burst sends
     * only one request for the next page.
     */
    private boolean isLoading = false;
    /**
     * 1 for the on-sale tab and 0 for the off-sale tab. It goes to getGoodsListByGet, decides the
     * adapter's addTag, and tells onActivityResult which tab to reopen. It keeps its last tab
     * value while a category is shown.
     */
    private int added = 1;
    private Rect mFirstVisibleItemRect;
    /**
     * mDownPosY uses -1 to mean that no start point is recorded for the current gesture; it is
     * reset to -1 on up or cancel. mDeltaY is the finger's travel from that point, and its sign
     * sets mIsScrollDown.
     */
    private float mDeltaY;
    private float mDownPosY;
    private boolean mIsScrollDown = true;
    /**
     * Created on ACTION_DOWN and recycled on up or cancel. yVelocity is in pixels per second and
     * keeps its last value after the gesture ends; onScroll compares it with 1000 and 8000.
     */
    private VelocityTracker vTracker = null;
    private float xVelocity = 0;
    private float yVelocity = 0;
    /**
     * Read by GetGoodsListCallback, GetCategoryGoodsListCallback and GetCategoryListCallback when
     * their onStart runs, to decide whether to show loading UI. Tab and category switches set it
     * to true; load-more pages set it to false so only the list footer shows progress.
     */
    private boolean loadingToggle = false;
    /**
     * Adapter rows read it: with 1, each row follows its own isAdded value; with 0, rows follow
     * the tab's addTag. onScroll reads it to choose between the category request and the tab
     * request.
     */
    private int entrance = 0; //0：点击在售商品栏 1：点击商品分类栏

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView looks up views and title-bar fields by id, so it runs only after super.onCreate
        // has finished.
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
        return R.layout.ac_my_store;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected View getLoadingTargetView() {
        // Points the base class's loading target at the goods list container, the same view that
        // initView stores as llListContainer.
        return findViewById(R.id.ll_list_container);
    }

    /**
     * 网络连接并且网络连接类型改变时触发
     *
     * @param type 网络类型
     */
    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    /**
     * 网络断开连接时触发
     */
    @Override
    protected void onNetworkDisConnected() {

    }

    /**
     * 初始化界面
     */
    private void initView() {

        //初始化矩形
        mFirstVisibleItemRect = new Rect();

        //标题栏
        titleBarContainerLeft.setOnClickListener(this);
        // The left title-bar area goes back through onBackPressed. The right area, labelled "add",
        // opens AddGoodsActivity for a result (see onClick).
        titleBarTextCenter.setText(getResources().getString(R.string.my_store));

        titleBarContainerRight.setOnClickListener(this);
        titleBarTextRight.setText(getResources().getString(R.string.text_add));
        titleBarTextRight.setVisibility(View.VISIBLE);

        //初始化网络请求
        shopTask = new ShopTask();
        // One instance of each task serves every request on this screen; each call gets a new
        // callback object, so no callback is shared between two requests.
        storeGoodsTask = new StoreGoodsTask();
        goodsCategoryTask = new GoodsCategoryTask();
        marketGoodsTask = new MarketGoodsTask();

        //初始化商店概况界面
        llStoreHeaderContainer = (LinearLayout) findViewById(R.id.ll_store_header_container);
        RelativeLayout rlStoreInfoContainer = (RelativeLayout) findViewById(R.id.rl_info_container);
        ivShopAvatar = (CircleImageView) findViewById(R.id.iv_shop_avatar);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tvShopAddress = (TextView) findViewById(R.id.tv_shop_address);
        TextView tvPreview = (TextView) findViewById(R.id.tv_preview);
        TextView tvCopyLink = (TextView) findViewById(R.id.tv_copy_link);
        TextView tvShare = (TextView) findViewById(R.id.tv_share);

        // The three tab containers all route through onClick to performClick, which sets entrance
        // and the tab colours.
        RelativeLayout rlOnSaleContainer = (RelativeLayout) findViewById(R.id.rl_on_sale_container);
        RelativeLayout rlOffSaleContainer = (RelativeLayout) findViewById(R.id.rl_off_sale_container);
        RelativeLayout rlCategoryContainer = (RelativeLayout) findViewById(R.id.rl_category_container);
        tvOnSale = (TextView) findViewById(R.id.tv_on_sale);
        tvOffSale = (TextView) findViewById(R.id.tv_off_sale);
        tvCategory = (TextView) findViewById(R.id.tv_category);

        rlCategoryContainer.setOnClickListener(this);
        rlStoreInfoContainer.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        tvCopyLink.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        rlOnSaleContainer.setOnClickListener(this);
        rlOffSaleContainer.setOnClickListener(this);

        //初始化商品列表
        llListContainer = (LinearLayout) findViewById(R.id.ll_list_container);
        lvGoodsList = (XGGListView) findViewById(R.id.lv_my_store_content);
        // The lists exist before the adapters so that setStoreGoodsInfoList and setList bind the
        // adapters to these exact objects, the ones the callbacks later change.
        productInfoArrayList = new ArrayList<ProductInfo>();
        categoryInfoArrayList = new ArrayList<GoodsCategoryInfo>();
        storeGoodsInfoAdapter = new StoreGoodsInfoAdapter(this);
        storeGoodsInfoAdapter.setStoreGoodsInfoList(productInfoArrayList);
        lvGoodsList.setOnRefreshListener(this);
        // The footer is added right away with loading text so that the first page shows progress
        // at the bottom; the list callbacks remove it when a page arrives.
        lvGoodsList.setIsAddFoot(true);
        lvGoodsList.initView();
        lvGoodsList.addFooter();
        isNormalScroll = false;
        lvGoodsList.setOnScrollListener(this);
        lvGoodsList.setOnTouchListener(this);
        lvGoodsList.setFooterText(R.string.loading);
        // Pull-to-refresh is off, which matches the empty onRefreshStart; new data comes only from
        // tab switches and scrolling to the end.
        lvGoodsList.setRefreshEnable(false);
        lvGoodsList.setVisibility(View.VISIBLE);
        lvGoodsList.setAdapter(storeGoodsInfoAdapter);
        // The item is read through the list's current adapter at the clicked position, and its id
        // is passed to GoodsDetailActivity under "id".
        lvGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MyStoreActivity.this, GoodsDetailActivity.class);
                intent.putExtra("id", ((ProductInfo) lvGoodsList.getAdapter().getItem(position)).getId());
                startActivity(intent);
            }
        });

        //初始化商品分类列表
        llCategoryContainer = (LinearLayout) findViewById(R.id.ll_category_container);
        ListView lvCategory = (ListView) findViewById(R.id.lv_category);
        tvAddCategory = (TextView) findViewById(R.id.tv_add_category);
        tvEditCategory = (TextView) findViewById(R.id.tv_edit_category);
        tvFinishEditCategory = (TextView) findViewById(R.id.tv_finish_edit_category);
        goodsCategoryInfoAdapter = new GoodsCategoryInfoAdapter(this);
        goodsCategoryInfoAdapter.setList(categoryInfoArrayList);
        lvCategory.setAdapter(goodsCategoryInfoAdapter);
        // Only categories whose count is above zero open; an empty category does nothing. entrance
        // is already 1 here, because the category list is visible only after performClick has set
        // it for the category tab.
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsCategoryInfo goodsCategoryInfo = categoryInfoArrayList.get(position);
                if (goodsCategoryInfo.getCount() > 0) {
                    categoryId = goodsCategoryInfo.getId();
                    initCategoryGoodsLoadingStateThenLoading();
                    // Setting the same adapter again makes the ListView rebuild its rows from the
                    // first item, so the category's goods start at the top.
                    lvGoodsList.setAdapter(storeGoodsInfoAdapter);
                }

            }
        });
        // The category panel starts hidden because the screen opens on the on-sale tab.
        llCategoryContainer.setVisibility(View.GONE);
        tvAddCategory.setOnClickListener(this);
        tvEditCategory.setOnClickListener(this);
        tvFinishEditCategory.setOnClickListener(this);

        // Three requests start at once: the shop header, the category list and the first on-sale
        // page. loadingToggle is cleared before the category request and set to true again by
        // initGoodsLoadingStateThenLoading, so the order of these calls decides what the category
        // callback's onStart reads.
        shopTask.getShopInfoByGet(new GetShopInfoCallback());
        loadingToggle = false;
        goodsCategoryTask.getCategoryListByGet(new GetCategoryListCallback());
        initGoodsLoadingStateThenLoading(true);
    }

    /**
     * 设置按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. The tab clicks go through performClick, and the title-bar, header
        // and copy-link controls are handled inline.
        switch (v.getId()) {
            //商品分类
            case R.id.rl_category_container:
                performClick(R.id.rl_category_container);
                break;
            case R.id.tv_preview:
                Intent intent = new Intent(this, PreviewStoreActivity.class);
                intent.putExtra("shopInfo", shopInfo);
                startActivity(intent);
                break;
            case R.id.tv_add_category:
                showAddCategoryAlertDialog();
                break;
            case R.id.tv_edit_category:
                categoryEditToggle(true);
                break;
            case R.id.tv_finish_edit_category:
                categoryEditToggle(false);
                break;
            case R.id.tv_copy_link:
                // The popup is built on the first click only; both branches then show it across
                // the bottom of the screen, anchored to the clicked view.
                if (copyLinkPopupWindow == null) {
                    initCopyLinkPopWindow();
                    copyLinkPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                } else {
                    copyLinkPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }

                break;
            //商铺信息
            case R.id.rl_info_container:
                // The current shopInfo goes to EditStoreActivity; on return, onActivityResult
                // refetches it rather than reading data from the result Intent.
                Intent intentEditStore = new Intent(this, EditStoreActivity.class);
                intentEditStore.putExtra("shopInfo", shopInfo);
                startActivityForResult(intentEditStore, REQUEST_CODE_EDIT_STORE);
                break;
            //打开分享
            case R.id.tv_share:
                ShareUtils.getInstance(this).shareStore(shopInfo);
                break;
            //切换在售商品
            case R.id.rl_on_sale_container:
                // After performClick has reloaded the tab, the adapter is set again so the list
                // redraws from the top.
                performClick(R.id.rl_on_sale_container);
                lvGoodsList.setAdapter(storeGoodsInfoAdapter);
                break;
            //切换下架商品
            case R.id.rl_off_sale_container:
                performClick(R.id.rl_off_sale_container);
                lvGoodsList.setAdapter(storeGoodsInfoAdapter);
                break;
            //返回
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            //添加商品
            case R.id.rl_title_right_container:
                // The title-bar add button goes straight to AddGoodsActivity; its result reloads
                // the tab that was last open (see onActivityResult).
                Intent goodsIntent = new Intent(mContext, AddGoodsActivity.class);
                startActivityForResult(goodsIntent, REQUEST_CODE_ADD_GOODS);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a dialog with two choices: pick goods from DistributeMarketActivity or create one's
     * own in AddGoodsActivity. Each choice starts its activity for a result and then dismisses the
     * dialog.
     */
    private void initAddGoodsGrubDialog() {
        addGoodsGrubPopDialog = new Dialog(this);

        // No title and a transparent window background, so only the inflated layout is visible.
        addGoodsGrubPopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addGoodsGrubPopDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        addGoodsGrubPopDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.add_goods_grub_dialog, null);
        addGoodsGrubPopDialog.setContentView(contentView);

        RelativeLayout rlAddDistributeGoodsContainer = (RelativeLayout) contentView.findViewById(R.id.rl_add_distribute_goods_container);
        ImageView ivAddDistributeGoods = (ImageView) contentView.findViewById(R.id.iv_add_distribute_goods);
        RelativeLayout rlAddSelfGoodsContainer = (RelativeLayout) contentView.findViewById(R.id.rl_add_self_goods_container);
        ImageView ivAddSelfGoods = (ImageView) contentView.findViewById(R.id.iv_add_self_goods);

        // The "own_goods" value in the "AppPref" preferences only picks icons. When it is empty,
        // both options look active. When it is "0", the own-goods icon is grey. Any other value
        // makes the distribute icon grey. Both click listeners are attached in every case.
        if (CommonUtils.isEmpty(PreferenceUtils.getString(mContext, "own_goods", null, "AppPref"))) {
            ivAddDistributeGoods.setImageResource(R.drawable.icon_add_distribute_goods);
            ivAddSelfGoods.setImageResource(R.drawable.icon_add_self_goods);
        } else {
            if (PreferenceUtils.getString(mContext, "own_goods", null, "AppPref").equals("0")) {
                ivAddDistributeGoods.setImageResource(R.drawable.icon_add_distribute_goods);
                ivAddSelfGoods.setImageResource(R.drawable.icon_add_self_goods_gray);
            } else {
                ivAddDistributeGoods.setImageResource(R.drawable.icon_add_distribute_goods_gray);
                ivAddSelfGoods.setImageResource(R.drawable.icon_add_self_goods);
            }
        }

        rlAddDistributeGoodsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DistributeMarketActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_MARKET_GOODS);
                addGoodsGrubPopDialog.dismiss();
            }
        });


        rlAddSelfGoodsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddGoodsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_GOODS);
                addGoodsGrubPopDialog.dismiss();
            }
        });

        // Sets the enter and exit animation and makes the dialog 90% of the display width; for
        // example, a 1080-pixel-wide display gives 972 pixels after the int cast.
        Window dialogWindow = addGoodsGrubPopDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (d.getWidth() * 0.9);
        dialogWindow.setAttributes(p);
    }

    /**
     * 商品分类编辑切换开关
     */
    private void categoryEditToggle(boolean editFlag) {
        // Edit mode makes every category row show its edit and delete icons (getView reads
        // editFlag) and swaps the add and edit buttons for a single finish button.
        // notifyDataSetChanged is needed because rows already on screen would otherwise keep their
        // old icon visibility.
        if (editFlag) {
            goodsCategoryInfoAdapter.setEditFlag(true);
            goodsCategoryInfoAdapter.notifyDataSetChanged();
            tvAddCategory.setVisibility(View.GONE);
            tvEditCategory.setVisibility(View.GONE);
            tvFinishEditCategory.setVisibility(View.VISIBLE);
        } else {
            goodsCategoryInfoAdapter.setEditFlag(false);
            goodsCategoryInfoAdapter.notifyDataSetChanged();
            tvAddCategory.setVisibility(View.VISIBLE);
            tvEditCategory.setVisibility(View.VISIBLE);
            tvFinishEditCategory.setVisibility(View.GONE);
        }
    }

    /**
     * 导航栏点击事件
     */
    private void performClick(int viewId) {
        // entrance is set before any reload because adapter rows and onScroll read it to choose
        // their behaviour. The two goods tabs differ only in the isOnSale flag passed on.
        switch (viewId) {
            case R.id.rl_on_sale_container:
                entrance = 0;
                initGoodsLoadingStateThenLoading(true);
                break;
            case R.id.rl_off_sale_container:
                entrance = 0;
                initGoodsLoadingStateThenLoading(false);
                break;
            case R.id.rl_category_container:
                entrance = 1;
                tvOnSale.setTextColor(getResources().getColor(android.R.color.black));
                tvOffSale.setTextColor(getResources().getColor(android.R.color.black));
                tvCategory.setTextColor(getResources().getColor(R.color.orange));
                // Hides the goods list and shows the category panel;
                // mTipViewHelperController.restore clears any empty or error tip left over from
                // the goods list.
                llListContainer.setVisibility(View.GONE);
                llCategoryContainer.setVisibility(View.VISIBLE);
                //商品分类
                mTipViewHelperController.restore();
                loadingToggle = true;
                // GetCategoryListCallback appends with addAll, so the list is cleared first;
                // without this, each visit to the tab would add the same categories again.
                categoryInfoArrayList.clear();
                goodsCategoryTask.getCategoryListByGet(new GetCategoryListCallback());
                break;
            default:
                break;
        }
    }

    /**
     * Reloads from page 1 for categoryId. The category tab stays highlighted and the goods list is
     * shown in place of the category panel. Clearing the list and resetting page, isLoading and
     * isLastPage first lets onScroll page through the new category from scratch.
     */
    private void initCategoryGoodsLoadingStateThenLoading(){
        tvOnSale.setTextColor(getResources().getColor(android.R.color.black));
        tvOffSale.setTextColor(getResources().getColor(android.R.color.black));
        tvCategory.setTextColor(getResources().getColor(R.color.orange));
        llListContainer.setVisibility(View.VISIBLE);
        lvGoodsList.setVisibility(View.VISIBLE);
        llCategoryContainer.setVisibility(View.GONE);
        productInfoArrayList.clear();
        page = 1;
        isLoading = true;
        isLastPage = false;
        loadingToggle = true;
        storeGoodsTask.getCategoryGoodsListByGet(page, pageSize, categoryId, new GetCategoryGoodsListCallback());
    }

    /**
     * Highlights the chosen tab, shows the goods list, and starts that tab from page 1 with added
     * set to 1 (on sale) or 0 (off sale). GetGoodsListCallback only appends, so clearing
     * productInfoArrayList here is what empties the list. isLoading is set before the request so
     * onScroll cannot ask for page 2 early.
     */
    private void initGoodsLoadingStateThenLoading(boolean isOnSale) {
        if (isOnSale){
            tvOnSale.setTextColor(getResources().getColor(R.color.orange));
            tvOffSale.setTextColor(getResources().getColor(android.R.color.black));
            tvCategory.setTextColor(getResources().getColor(android.R.color.black));
            llListContainer.setVisibility(View.VISIBLE);
            lvGoodsList.setVisibility(View.VISIBLE);
            llCategoryContainer.setVisibility(View.GONE);
            //商品列表(在售商品)
            added = 1;
            page = 1;
            productInfoArrayList.clear();
            isLoading = true;
            isLastPage = false;
            loadingToggle = true;
            storeGoodsTask.getGoodsListByGet(page, pageSize, added, new GetGoodsListCallback());
        }else{
            tvOnSale.setTextColor(getResources().getColor(android.R.color.black));
            tvOffSale.setTextColor(getResources().getColor(R.color.orange));
            tvCategory.setTextColor(getResources().getColor(android.R.color.black));
            llListContainer.setVisibility(View.VISIBLE);
            lvGoodsList.setVisibility(View.VISIBLE);
            llCategoryContainer.setVisibility(View.GONE);
            //商品列表(下架商品)
            productInfoArrayList.clear();
            added = 0;
            page = 1;
            isLoading = true;
            isLastPage = false;
            loadingToggle = true;
            storeGoodsTask.getGoodsListByGet(page, pageSize, added, new GetGoodsListCallback());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode is checked, so returning by back or cancel also triggers a reload.
        if (requestCode == REQUEST_CODE_EDIT_STORE) {
            shopTask.getShopInfoByGet(new GetShopInfoCallback());
        }
        // After adding or editing goods, the tab named by added reloads. If a category was last
        // shown, added still holds the last tab value, so one of the two tabs opens.
        if (requestCode == REQUEST_CODE_ADD_GOODS || requestCode == REQUEST_CODE_EDIT_GOODS) {
            if (added == 0)
                performClick(R.id.rl_off_sale_container);
            else
                performClick(R.id.rl_on_sale_container);
        }
        // Market goods are reloaded only when the on-sale tab was the last tab; after the off-sale
        // tab, nothing is refetched.
        if (requestCode == REQUEST_CODE_ADD_MARKET_GOODS && added == 1) {
            performClick(R.id.rl_on_sale_container);
        }
        if (requestCode == REQUEST_CODE_MODIFY_SPL_PRICE) {
            performClick(R.id.rl_on_sale_container);
        }
    }

    /**
     * Inflates the copy-link sheet and routes all five of its views to copyLinkWinClickListener.
     * The window spans the full width with content height. setFocusable together with a background
     * drawable is the usual PopupWindow setup that lets it take focus and close on outside touches
     * and back.
     */
    private void initCopyLinkPopWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.copy_link_pop_window, null);
        RelativeLayout rlAddContainer = (RelativeLayout) contentView
                .findViewById(R.id.rl_container);
        TextView tvCopyLinkAndName = (TextView) contentView.findViewById(R.id.tv_copy_link_and_name);
        TextView tvCopyLink = (TextView) contentView.findViewById(R.id.tv_copy_link);
        TextView tvCopyName = (TextView) contentView.findViewById(R.id.tv_copy_shop_name);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        rlAddContainer.setOnClickListener(copyLinkWinClickListener);
        tvCopyLinkAndName.setOnClickListener(copyLinkWinClickListener);
        tvCopyName.setOnClickListener(copyLinkWinClickListener);
        tvCopyLink.setOnClickListener(copyLinkWinClickListener);
        tvCancel.setOnClickListener(copyLinkWinClickListener);

        copyLinkPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        copyLinkPopupWindow.setFocusable(true);
        copyLinkPopupWindow.setBackgroundDrawable(new ColorDrawable());

    }

    /**
     * Created when the activity object is built, so it exists before initCopyLinkPopWindow
     * attaches it. Every branch closes the popup; the three copy branches first put text on the
     * clipboard through CommonUtils.copy and show a toast.
     */
    private View.OnClickListener copyLinkWinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_container:
                    copyLinkPopupWindow.dismiss();
                    break;
                case R.id.tv_copy_link_and_name:
                    // Name and URL are joined with no separator; for example, a name "Shop" and a
                    // URL "u" copy as "Shopu".
                    CommonUtils.copy(mContext, shopInfo.getShopName() + shopInfo.getShopUrl());
                    showToast("复制成功");
                    copyLinkPopupWindow.dismiss();
                    break;
                case R.id.tv_copy_shop_name:
                    CommonUtils.copy(mContext, shopInfo.getShopName());
                    showToast("复制成功");
                    copyLinkPopupWindow.dismiss();
                    break;
                case R.id.tv_copy_link:
                    CommonUtils.copy(mContext, shopInfo.getShopUrl());
                    showToast("复制成功");
                    copyLinkPopupWindow.dismiss();
                    break;
                case R.id.tv_cancel:
                    copyLinkPopupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 返回键事件
     *
     */
    @Override
    public void onBackPressed() {
        // Closes the add-goods dialog if it is showing, then brings MainActivity forward.
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
        // task. This screen then finishes.
        if (addGoodsGrubPopDialog != null && addGoodsGrubPopDialog.isShowing())
            addGoodsGrubPopDialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Handles two things: loading the next page when the last row comes into view, and showing or
     * hiding the store header based on the direction and speed that onTouch recorded.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        //处理滑动加载更多
        if (isNormalScroll && view.getLastVisiblePosition() == totalItemCount - 1 && !isLoading && !isLastPage) {
            // The load-more condition needs all four checks: the first page has arrived
            // (isNormalScroll), the last row is visible, no request is in flight, and the last
            // page has not been reached. For example, with totalItemCount 10, reaching position 9
            // requests page 2.
            lvGoodsList.setFooterText(R.string.loading_more);
            lvGoodsList.addFooter();
            // page is advanced before the request is sent; a network-error retry in the callbacks
            // reuses this same value rather than advancing again.
            page++;
            isLoading = true;
            loadingToggle = false;
            // A category's goods page through the category request, the tabs through the goods list.
            if (entrance == 1)
                storeGoodsTask.getCategoryGoodsListByGet(page, pageSize, categoryId, new GetCategoryGoodsListCallback());
            else
                storeGoodsTask.getGoodsListByGet(page, pageSize, added, new GetGoodsListCallback());
        }

        //处理header显示隐藏
        final View firstChild = view.getChildAt(firstVisibleItem);
        if (firstChild != null) {
            firstChild.getGlobalVisibleRect(mFirstVisibleItemRect);
        }

        // mIsScrollDown false means the finger moved up. Moving up away from the first row at more
        // than 1000 px/s hides the header. If the header is already hidden, the method returns
        // here and skips the show checks below. For example, yVelocity -1500 while on row 3 hides
        // the header.
        if (mIsScrollDown == false && firstVisibleItem != 0 && Math.abs(yVelocity) > 1000
                ) {
            if (llStoreHeaderContainer.isShown()) {
                showHeaderInfoContainer(false);
            } else {
                return;
            }
        }


        // Dragging down while the first row is at the top shows the header again; if it is already
        // shown, nothing else needs to be done.
        if (mIsScrollDown == true && firstVisibleItem == 0) {
            if (llStoreHeaderContainer.isShown()) {
                return;
            } else {
                showHeaderInfoContainer(true);
            }
        }

        // Away from the top, only a very fast downward fling, faster than 8000 px/s, brings the
        // header back; slower downward drags leave it hidden.
        if (mIsScrollDown == true && firstVisibleItem != 0 && Math.abs(yVelocity) > 8000) {
            if (llStoreHeaderContainer.isShown()) {
            } else {
                showHeaderInfoContainer(true);
            }
        }


    }

    /**
     * Uses GONE rather than INVISIBLE, so the list moves up into the header's space.
     */
    private void showHeaderInfoContainer(boolean isShow) {
        if (isShow) {
            llStoreHeaderContainer.setVisibility(View.VISIBLE);
        } else {
            llStoreHeaderContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Records the drag's start Y and velocity, and returns false so the ListView still gets the
     * events and scrolls normally. The one exception is a move event that arrives with no start
     * point recorded: it stores its Y as the start and is consumed by returning true.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mDownPosY == -1) {
                    mDownPosY = event.getRawY();
                }
                if (vTracker == null) {
                    vTracker = VelocityTracker.obtain();
                } else {
                    vTracker.clear();
                }
                vTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // If the down event left no start point, the first move supplies one; the
                // direction is then measured from there on later moves.
                if (mDownPosY == -1) {
                    mDownPosY = event.getRawY();
                    return true;
                }

                // Raw screen Y is used so that moving list content does not shift the reference.
                // For example, a start at 800 and a finger now at 650 gives -150, which means the
                // finger moved up.
                mDeltaY = event.getRawY() - mDownPosY;
                if (mDeltaY >= 0) {
                    mIsScrollDown = true;
                }

                if (mDeltaY < 0) {
                    mIsScrollDown = false;
                }

                if (vTracker != null) {
                    vTracker.addMovement(event);
                    // Units of 1000 make getYVelocity return pixels per second, the unit of
                    // onScroll's 1000 and 8000 thresholds.
                    vTracker.computeCurrentVelocity(1000);
                    yVelocity = vTracker.getYVelocity();
                    xVelocity = vTracker.getXVelocity();
                    Log.e("X velocity=: ", xVelocity + "");
                    Log.e("Y velocity=: ", yVelocity + "");
                }


                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up or cancel ends the gesture: the start point is cleared and the tracker is
                // recycled. mIsScrollDown and yVelocity keep their last values.
                mDownPosY = -1;
                if (vTracker != null) {
                    vTracker.recycle();
                    vTracker = null;
                }
                break;

        }

        if (mIsScrollDown == true) {
            Log.e("ScrollDirection", "ScrollDown");
        } else {
            Log.e("ScrollDirection", "ScrollUp");
        }
        // Returning false leaves scrolling and item clicks to the ListView.
        return false;
    }

    /**
     * 商品列表为空时显示添加商品的提示
     */
    private void toggleToShowEmptyTips(boolean toggle) {
        // With true, shows the empty tip with a button that opens AddGoodsActivity; with false,
        // restores the normal view. Either way, the result is stored as "isGoodsEmpty" in the
        // "AppPref" preferences.
        if (toggle) {
            mTipViewHelperController.showEmpty("每分钟都有商品成交\n快来添加商品吧", R.drawable.icon_empty_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent goodsIntent = new Intent(mContext, AddGoodsActivity.class);
                    startActivityForResult(goodsIntent, REQUEST_CODE_ADD_GOODS);
                }
            });
            PreferenceUtils.setBoolean(mContext, "isGoodsEmpty", true, "AppPref");
        } else {
            PreferenceUtils.setBoolean(mContext, "isGoodsEmpty", false, "AppPref");
            mTipViewHelperController.restore();
        }
    }

    /**
     * The dialog stays open with a toast when the name is empty. A name that is not empty is sent
     * with addCategoryByPost and the dialog closes; the list changes only when AddCategoryCallback
     * receives the created category.
     */
    private void showAddCategoryAlertDialog() {
        // 带输入框的对话框
        new SweetAlertDialog(this, SweetAlertDialog.EDIT_TYPE, "")
                .setTitleText("添加分类")
                .setConfirmText("确认").setCancelText("取消").showCancelButton(true)
                .setEditTextHint("请输入分类名称").setEditTextInputType(InputType.TYPE_CLASS_TEXT)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        String name = sweetAlertDialog.getEditTextString();
                        if (!TextUtils.isEmpty(name)) {
                            goodsCategoryTask.addCategoryByPost(name, new AddCategoryCallback());
                            sweetAlertDialog.dismiss();
                        } else {
                            showToast("分类名称为空");
                        }
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setDismiiTouchOutside(true)
                .show();
    }


    /**
     * Fills the header. onStart passes false, so no dialog appears for this request. tvShopAddress
     * shows the shop URL. The logo falls back to default_avatar while it loads and if loading
     * fails.
     */
    class GetShopInfoCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            shopInfo = (ShopInfo) obj;
            KuaiDianApplication.getInstance().getImageLoader().displayImage(shopInfo.getLogoUrl(), ivShopAvatar, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).build());
            tvShopName.setText(shopInfo.getShopName());
            tvShopAddress.setText(shopInfo.getShopUrl());

        }

        /**
         * Every callback on this screen passes data errors to CommonUtils.checkForReLogin, and
         * each one also turns off its own loading indicator first.
         */
        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * The adapter writes the new name into the list before sending the request, so success only
     * needs to redraw the rows.
     */
    class EditCategoryCallback implements ICallback {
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
            showToast("编辑分类成功");
            goodsCategoryInfoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast("编辑分类失败");
        }
    }

    /**
     * The server's returned category is appended at the end of the list, so the new category
     * appears without the whole list being refetched.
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
            categoryInfoArrayList.add(goodsCategoryInfo);
            goodsCategoryInfoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * onStart shows the loading dialog only when loadingToggle is true; results are appended, so
     * callers clear the list first when they refetch.
     */
    class GetCategoryListCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(loadingToggle);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            ArrayList<GoodsCategoryInfo> list = (ArrayList<GoodsCategoryInfo>) obj;
            toggleLoadingDialog(false);
            categoryInfoArrayList.addAll(list);
            goodsCategoryInfoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Removes the row chosen when the delete icon was tapped. getEditPosition returns an int, so
     * this is ArrayList.remove(int), which removes by index and not by object.
     */
    class DeleteCategoryCallback implements ICallback {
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
            showToast("删除分类成功！");
            categoryInfoArrayList.remove(goodsCategoryInfoAdapter.getEditPosition());
            goodsCategoryInfoAdapter.notifyDataSetChanged();

        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast("删除分类失败！");
        }
    }

    /**
     * Used when an item is put on sale from the off-sale tab. The item no longer belongs to that
     * tab, so its row is removed by the position stored when its button was tapped, and the empty
     * tip shows if none are left.
     */
    class ShelfGoodsCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            showToast("上架成功");
            productInfoArrayList.remove(storeGoodsInfoAdapter.getEditGoodsPosition());
            storeGoodsInfoAdapter.notifyDataSetChanged();
            toggleToShowEmptyTips(productInfoArrayList.size() == 0);
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Used when an item is put on sale from a category view, where on-sale and off-sale goods are
     * listed together.
     */
    class ShelfCategoryGoodsCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            showToast("上架成功");
            // A category view mixes on-sale and off-sale goods, so the item is not removed; the
            // first page is fetched again to show its new state. The empty check below still sees
            // the old list, and GetCategoryGoodsListCallback repeats it after the reload.
            page = 1;
            storeGoodsTask.getCategoryGoodsListByGet(page, pageSize, categoryId, new GetCategoryGoodsListCallback());
            toggleToShowEmptyTips(productInfoArrayList.size() == 0);
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * The off-sale counterpart of ShelfGoodsCallback: taking an item off sale from the on-sale tab
     * removes its row.
     */
    class OffShelfGoodsCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            showToast("下架成功");
            productInfoArrayList.remove(storeGoodsInfoAdapter.getEditGoodsPosition());
            storeGoodsInfoAdapter.notifyDataSetChanged();
            toggleToShowEmptyTips(productInfoArrayList.size() == 0);

        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Used when an item is taken off sale from a category view.
     */
    class OffShelfCategoryGoodsCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            showToast("下架成功");
            // Same as the on-shelf case: the category's first page is reloaded rather than the item
            // removed.
            page = 1;
            storeGoodsTask.getCategoryGoodsListByGet(page, pageSize, categoryId, new GetCategoryGoodsListCallback());
            toggleToShowEmptyTips(productInfoArrayList.size() == 0);

        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Used by the delete buttons in both category rows and tab rows. Each removes the row by the
     * position stored when it was tapped, then checks whether the list is now empty.
     */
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
            productInfoArrayList.remove(storeGoodsInfoAdapter.getEditGoodsPosition());
            storeGoodsInfoAdapter.notifyDataSetChanged();
            toggleToShowEmptyTips(productInfoArrayList.size() == 0);
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Handles goods pages for the two tabs. onFailure swaps in a network-error tip whose retry
     * resends the same page and added values.
     */
    class GetGoodsListCallback implements ICallback {
        @Override
        public void onStart() {
            if (loadingToggle)
                toggleShowLoading(true, "正在加载......");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleShowLoading(false, "正在加载......");
            mTipViewHelperController.showNetworkError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storeGoodsTask.getGoodsListByGet(page, pageSize, added, new GetGoodsListCallback());
                }
            });
        }

        @Override
        public void onDataSuccess(Object obj) {
            ArrayList<ProductInfo> list = (ArrayList<ProductInfo>) obj;
            toggleShowLoading(false, "正在加载......");
            // A short page marks the end. For example, if page 2 returns 4 items, the list grows
            // from 10 to 14 and paging stops.
            if (list.size() < pageSize)
                isLastPage = true;
            productInfoArrayList.addAll(list);

            // The tab's state is copied into the adapter so that on-sale rows offer the off-sale
            // and copy actions, and off-sale rows offer the on-sale and delete actions.
            if (added == 1)
                storeGoodsInfoAdapter.setAddTag(true);
            else
                storeGoodsInfoAdapter.setAddTag(false);

            storeGoodsInfoAdapter.notifyDataSetChanged();
            // Removing the footer, clearing isLoading and setting isNormalScroll together end this
            // load and allow the next load-more.
            lvGoodsList.removeFooter();
            isLoading = false;
            isNormalScroll = true;

            toggleToShowEmptyTips(productInfoArrayList.size() == 0);
        }

        @Override
        public void onDataError(Response response) {
            toggleShowLoading(false, "正在加载......");
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Handles goods pages for one category. It does not set addTag, because category rows read
     * each item's own isAdded. Its retry also reuses the current page and categoryId.
     */
    class GetCategoryGoodsListCallback implements ICallback {
        @Override
        public void onStart() {
            if (loadingToggle)
                toggleShowLoading(true, "正在加载......");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleShowLoading(false, "正在加载......");
            mTipViewHelperController.showNetworkError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storeGoodsTask.getCategoryGoodsListByGet(page, pageSize, categoryId, new GetCategoryGoodsListCallback());
                }
            });
        }

        @Override
        public void onDataSuccess(Object obj) {
            ArrayList<ProductInfo> list = (ArrayList<ProductInfo>) obj;
            toggleShowLoading(false, "正在加载......");
            if (list.size() < pageSize)
                isLastPage = true;
            // Page 1 replaces the list (also the reloads made after shelving or unshelving an item
            // in a category); later pages are appended.
            if (page == 1)
                productInfoArrayList.clear();
            productInfoArrayList.addAll(list);
            storeGoodsInfoAdapter.notifyDataSetChanged();
            lvGoodsList.removeFooter();
            isLoading = false;
            isNormalScroll = true;

            toggleToShowEmptyTips(productInfoArrayList.size() == 0);
        }

        @Override
        public void onDataError(Response response) {
            toggleShowLoading(false, "正在加载......");
            CommonUtils.checkForReLogin(response, mContext);
        }
    }


    /**
     * Binds the category rows. editPosition records the row whose edit or delete icon was tapped
     * last; the dialogs read it, and so does DeleteCategoryCallback after the server answers.
     */
    public class GoodsCategoryInfoAdapter extends BaseAdapter {
        private Context context;
        private boolean editFlag = false;
        private ArrayList<GoodsCategoryInfo> list;
        private int editPosition;

        public GoodsCategoryInfoAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        public class ViewHolder {
            TextView tvCategoryName;
            TextView tvCategoryGoodsCount;
            ImageView ivDeleteCategory;
            ImageView ivEditCategory;
        }

        public int getEditPosition() {
            return editPosition;
        }

        public void setEditPosition(int editPosition) {
            this.editPosition = editPosition;
        }

        public ArrayList<GoodsCategoryInfo> getList() {
            return list;
        }

        public void setList(ArrayList<GoodsCategoryInfo> list) {
            this.list = list;
        }

        public void setEditFlag(boolean editFlag) {
            this.editFlag = editFlag;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the list is empty instead of indexing into it.
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through ViewHolder. The click listeners are set again on every bind,
         * so a recycled row acts on its new position and not on the one it first showed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_goods_category, parent, false);
                holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tv_category_name);
                holder.tvCategoryGoodsCount = (TextView) convertView.findViewById(R.id.tv_category_goods_count);
                holder.ivDeleteCategory = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.ivEditCategory = (ImageView) convertView.findViewById(R.id.iv_edit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (list.size() > 0) {
                GoodsCategoryInfo goodsCategoryInfo = list.get(position);
                if (null != goodsCategoryInfo) {
                    holder.tvCategoryName.setText(goodsCategoryInfo.getName());
                    holder.tvCategoryGoodsCount.setText("共 " + goodsCategoryInfo.getCount() + " 件商品");
                    holder.ivEditCategory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editPosition = position;
                            showEditCategoryAlertDialog();
                        }
                    });
                    holder.ivDeleteCategory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editPosition = position;
                            showDeleteCategoryAlertDialog();
                        }
                    });
                }
                // Icon visibility is set on every bind from editFlag, so recycled rows follow the
                // current mode.
                if (editFlag) {
                    holder.ivEditCategory.setVisibility(View.VISIBLE);
                    holder.ivDeleteCategory.setVisibility(View.VISIBLE);
                } else {
                    holder.ivEditCategory.setVisibility(View.GONE);
                    holder.ivDeleteCategory.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Pre-fills the dialog with the current name. On confirm, the name is changed in the list
         * first and then sent with the category's id through editCategoryByGet.
         */
        private void showEditCategoryAlertDialog() {
            String editText = list.get(editPosition).getName();
            // 带输入框的对话框
            new SweetAlertDialog(context, SweetAlertDialog.EDIT_TYPE, editText)
                    .setTitleText("编辑分类")
                    .setConfirmText("确认").setCancelText("取消").showCancelButton(true).setEditTextInputType(InputType.TYPE_CLASS_TEXT)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            if (list != null && list.size() > 0) {
                                list.get(editPosition).setName(sweetAlertDialog.getEditTextString());
                                goodsCategoryTask.editCategoryByGet(sweetAlertDialog.getEditTextString(), list.get(editPosition).getId(), new EditCategoryCallback());
                                sweetAlertDialog.dismiss();
                            }
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setDismiiTouchOutside(true)
                    .show();
        }

        /**
         * Asks for confirmation and sends the delete request by the category's id; the row stays
         * until DeleteCategoryCallback removes it on success.
         */
        private void showDeleteCategoryAlertDialog() {
            new SweetAlertDialog(context)
                    .setTitleText("删除分类")
                    .setConfirmText("确定").setCancelText("取消")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            goodsCategoryTask.deleteCategoryByGet(list.get(editPosition).getId(), new DeleteCategoryCallback());
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setDismiiTouchOutside(true)
                    .show();

        }
    }

    /**
     * Binds goods rows. Rows show edit, on/off-sale, share and a fourth action button, and the
     * labels and targets depend on entrance, addTag and each item's fields. editGoodsPosition
     * records the row acted on last, for the callbacks that remove it.
     */
    public class StoreGoodsInfoAdapter extends BaseAdapter {

        private Context context;
        private BitmapUtils bitmapUtils;
        private List<ProductInfo> productInfoList;
        private int editGoodsPosition;
        private boolean addTag = false;

        public StoreGoodsInfoAdapter(Context context) {
            this.context = context;
            // Goods thumbnails use BitmapUtils, with default_avatar_square as both the loading
            // image and the failure image.
            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar_square);
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_avatar_square);
            productInfoList = new ArrayList<ProductInfo>();
        }

        public boolean isAddTag() {
            return addTag;
        }

        public void setAddTag(boolean addTag) {
            this.addTag = addTag;
        }

        public void setStoreGoodsInfoList(List<ProductInfo> productInfoList) {
            this.productInfoList = productInfoList;
        }

        public int getEditGoodsPosition() {
            return editGoodsPosition;
        }

        public void setEditGoodsPosition(int editGoodsPosition) {
            this.editGoodsPosition = editGoodsPosition;
        }

        @Override
        public int getCount() {
            return productInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return productInfoList.size() > 0 ? productInfoList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so no label or
            // listener from a previously shown item carries over.
            ViewHolder holder = new ViewHolder();
            final ProductInfo productInfo = productInfoList.get(position);
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_my_order_content, parent, false);
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods_img);
            holder.goodsRetailTagImage = (ImageView) convertView.findViewById(R.id.iv_retail_tag);
            holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.goodsSoldAmount = (TextView) convertView.findViewById(R.id.tv_goods_sold_amount);
            holder.goodsStoreAmount = (TextView) convertView.findViewById(R.id.tv_goods_store_amount);
            holder.llEditContainer = (LinearLayout) convertView.findViewById(R.id.ll_edit_container);
            holder.tvGoodsEdit = (TextView) convertView.findViewById(R.id.tv_edit_goods);
            holder.ivGoodsEdit = (ImageView) convertView.findViewById(R.id.iv_edit_goods);

            // A product with a spl product id other than "0" and a spl type of "0" gets the
            // my_store_gaijia label and icon on its edit button; all other rows keep the layout's
            // default.
            if (!productInfo.getSplProductId().equals("0") && productInfo.getSpl_type().equals("0")) {
                holder.tvGoodsEdit.setText(R.string.my_store_gaijia);
                holder.ivGoodsEdit.setImageResource(R.drawable.icon_store_goods_gaijia);
            }

            holder.llOnOffSaleContainer = (LinearLayout) convertView.findViewById(R.id.ll_off_sale_container);
            holder.tvGoodsOffSale = (TextView) convertView.findViewById(R.id.tv_off_sale_goods);
            holder.ivGoodsOnOffSale = (ImageView) convertView.findViewById(R.id.iv_off_sale_goods);
            holder.llShareContainer = (LinearLayout) convertView.findViewById(R.id.ll_share_container);
            holder.tvGoodsShare = (TextView) convertView.findViewById(R.id.tv_share_goods);
            holder.ivGoodsShare = (ImageView) convertView.findViewById(R.id.iv_share_goods);
            holder.llDeleteContainer = (LinearLayout) convertView.findViewById(R.id.ll_delete_container);
            holder.tvGoodsDelete = (TextView) convertView.findViewById(R.id.tv_delete_goods);
            holder.ivGoodsDelete = (ImageView) convertView.findViewById(R.id.iv_delete_goods);
            convertView.setTag(holder);
            if (productInfoList.size() > 0) {
                bitmapUtils.display(holder.goodsImage, productInfo.getThumb());

                boolean retailTag = false;
                // A spl product id above zero shows the retail tag and sends the edit button to
                // ModifySplGoodsPriceActivity instead of EditGoodsActivity. For example, "12"
                // shows the tag, and "0" hides it.
                if (Float.parseFloat(productInfo.getSplProductId()) > 0) {
                    holder.goodsRetailTagImage.setVisibility(View.VISIBLE);
                    retailTag = true;
                } else {
                    holder.goodsRetailTagImage.setVisibility(View.GONE);
                }

                holder.goodsName.setText(productInfo.getName());
                // The minimum price is parsed and shown with two decimals after the currency text;
                // for example, "9.5" is shown as "9.50".
                holder.goodsPrice.setText(context.getResources().getString(R.string.text_chinese_dollar) + String.format("%.2f", Float.parseFloat(productInfo.getMinPrice())));
                holder.goodsSoldAmount.setText(context.getResources().getString(R.string.my_store_sold) + productInfo.getSaleCount());
                holder.goodsStoreAmount.setText(context.getResources().getString(R.string.my_store_store) + productInfo.getStock());

                // In a category view, each item's isAdded value "1" means it is on sale, so the
                // row offers taking it off sale. On a tab, addTag decides the same for every row.
                // On-sale rows turn the fourth button into an article button, grey when the item
                // has no article ids; off-sale rows turn it into delete.
                if (entrance == 1) {
                    if (productInfo.getIsAdded().equals("1")) {
                        holder.tvGoodsOffSale.setText("下架");
                        holder.ivGoodsOnOffSale.setImageResource(R.drawable.icon_store_goods_off_sale);

                        if (!CommonUtils.isEmpty(productInfo.getArticleIds())) {
                            holder.tvGoodsDelete.setText("文案");
                            holder.tvGoodsDelete.setTextColor(mContext.getResources().getColor(R.color.text_black));
                            holder.ivGoodsDelete.setImageResource(R.drawable.icon_store_goods_article_edit);
                        } else {
                            holder.tvGoodsDelete.setText("文案");
                            holder.tvGoodsDelete.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                            holder.ivGoodsDelete.setImageResource(R.drawable.icon_store_goods_article_edit_unable);
                        }
                    } else {
                        holder.tvGoodsOffSale.setText("上架");
                        holder.ivGoodsOnOffSale.setImageResource(R.drawable.icon_store_goods_on_sale);
                        holder.tvGoodsDelete.setText("删除");
                        holder.tvGoodsDelete.setTextColor(mContext.getResources().getColor(R.color.text_black));
                        holder.ivGoodsDelete.setImageResource(R.drawable.icon_store_goods_delete);
                    }
                } else {
                    if (isAddTag()) {
                        holder.tvGoodsOffSale.setText("下架");
                        holder.ivGoodsOnOffSale.setImageResource(R.drawable.icon_store_goods_off_sale);

                        if (!CommonUtils.isEmpty(productInfo.getArticleIds())) {
                            holder.tvGoodsDelete.setText("文案");
                            holder.tvGoodsDelete.setTextColor(mContext.getResources().getColor(R.color.text_black));
                            holder.ivGoodsDelete.setImageResource(R.drawable.icon_store_goods_article_edit);
                        } else {
                            holder.tvGoodsDelete.setText("文案");
                            holder.tvGoodsDelete.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                            holder.ivGoodsDelete.setImageResource(R.drawable.icon_store_goods_article_edit_unable);
                        }

                    } else {
                        holder.tvGoodsOffSale.setText("上架");
                        holder.ivGoodsOnOffSale.setImageResource(R.drawable.icon_store_goods_on_sale);
                        holder.tvGoodsDelete.setText("删除");
                        holder.ivGoodsDelete.setImageResource(R.drawable.icon_store_goods_delete);
                    }
                }


                // Each row's edit result returns to onActivityResult under the matching request
                // code, which reloads the on-sale tab or the last tab.
                if (!retailTag) {
                    holder.llEditContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, EditGoodsActivity.class);
                            intent.putExtra("id", productInfo.getId());
                            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_EDIT_GOODS);
                        }
                    });
                } else {
                    holder.llEditContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ModifySplGoodsPriceActivity.class);
                            intent.putExtra("id", productInfo.getId());
                            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_MODIFY_SPL_PRICE);
                        }
                    });
                }


                holder.llOnOffSaleContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is stored before the dialog opens; the tab callbacks remove
                        // the row at this index after the server answers.
                        editGoodsPosition = position;
                        // Category rows ask after the item's own state, tab rows after the tab's.
                        boolean onSale = entrance == 1 ? productInfo.getIsAdded().equals("1") : isAddTag();
                        String dialogTitle = onSale ? "确认下架？" : "确认上架？";

                        new SweetAlertDialog(context)
                                .setTitleText(dialogTitle)
                                .setConfirmText("确认").setCancelText("取消").showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // The request follows the same state that chose the dialog
                                        // title. Category rows use the category callbacks, which
                                        // reload page 1; tab rows use the tab callbacks, which
                                        // remove the row.
                                        if (entrance == 1) {
                                            if (productInfo.getIsAdded().equals("1"))
                                                storeGoodsTask.offShelfGoodsByGet(productInfoList.get(position).getId(), new OffShelfCategoryGoodsCallback());
                                            else
                                                storeGoodsTask.onShelfGoodsByGet(productInfoList.get(position).getId(), new ShelfCategoryGoodsCallback());
                                        } else {
                                            if (isAddTag())
                                                storeGoodsTask.offShelfGoodsByGet(productInfoList.get(position).getId(), new OffShelfGoodsCallback());
                                            else
                                                storeGoodsTask.onShelfGoodsByGet(productInfoList.get(position).getId(), new ShelfGoodsCallback());
                                        }
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setDismiiTouchOutside(true)
                                .show();

                    }
                });
                holder.llShareContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares the item at this row's position through ShareUtils.
                        ShareUtils.getInstance(context).shareGoods(productInfoList.get(position));
                    }
                });

                // The fourth button follows the same on-sale test as the labels. For an on-sale
                // item it opens StoreGoodsArticleListActivity when article ids are present, or
                // shows a toast when they are not. For an off-sale item it asks for confirmation
                // and deletes through DeleteGoodsCallback.
                if (entrance == 1) {
                    if (productInfo.getIsAdded().equals("1")) {
                        if (!CommonUtils.isEmpty(productInfo.getArticleIds())) {
                            holder.llDeleteContainer.setEnabled(true);
                            holder.llDeleteContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mContext, StoreGoodsArticleListActivity.class);
                                    intent.putExtra("storeGoodsInfo", productInfo);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            holder.llDeleteContainer.setEnabled(true);
                            holder.llDeleteContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showToast("暂时木有文案哦～");
                                }
                            });
                        }
                    } else {
                        holder.llDeleteContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Stores the row index before the confirmation dialog opens,
                                // because DeleteGoodsCallback removes the row at
                                // getEditGoodsPosition.
                                editGoodsPosition = position;
                                new SweetAlertDialog(context)
                                        .setTitleText("确认删除？")
                                        .setCancelText("取消")
                                        .setConfirmText("确认")
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                storeGoodsTask.deleteGoodsByGet(productInfoList.get(position).getId(), new DeleteGoodsCallback());
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .setDismiiTouchOutside(true)
                                        .show();
                            }
                        });
                    }

                } else {

                    // Tab rows make the same choice as category rows, but use addTag instead of
                    // each item's isAdded.
                    if (isAddTag()) {
                        if (!CommonUtils.isEmpty(productInfo.getArticleIds())) {
                            holder.llDeleteContainer.setEnabled(true);
                            holder.llDeleteContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mContext, StoreGoodsArticleListActivity.class);
                                    intent.putExtra("storeGoodsInfo", productInfo);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            holder.llDeleteContainer.setEnabled(true);
                            holder.llDeleteContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showToast("暂时木有文案哦～");
                                }
                            });
                        }


                    } else {
                        holder.llDeleteContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                editGoodsPosition = position;
                                new SweetAlertDialog(context)
                                        .setTitleText("确认删除？")
                                        .setCancelText("取消")
                                        .setConfirmText("确认")
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                storeGoodsTask.deleteGoodsByGet(productInfoList.get(position).getId(), new DeleteGoodsCallback());
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .setDismiiTouchOutside(true)
                                        .show();
                            }
                        });
                    }
                }


            }
            return convertView;
        }

        /**
         * Holds one row's views; getView fills a new holder for every row and stores it as the
         * view's tag.
         */
        public class ViewHolder {
            ImageView goodsRetailTagImage;
            ImageView goodsImage;
            TextView goodsName;
            TextView goodsPrice;
            TextView goodsSoldAmount;
            TextView goodsStoreAmount;

            LinearLayout llEditContainer;
            TextView tvGoodsEdit;
            ImageView ivGoodsEdit;

            LinearLayout llOnOffSaleContainer;
            TextView tvGoodsOffSale;
            ImageView ivGoodsOnOffSale;

            LinearLayout llShareContainer;
            TextView tvGoodsShare;
            ImageView ivGoodsShare;

            LinearLayout llDeleteContainer;
            TextView tvGoodsDelete;
            ImageView ivGoodsDelete;
        }

    }
}

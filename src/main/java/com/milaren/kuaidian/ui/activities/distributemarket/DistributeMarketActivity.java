/*
 * Shows a market screen with a rotating banner on top, a horizontal strip of first-level
 * categories, a row of second-level category buttons and a paged list of goods for the chosen
 * second-level category. Data flows through chained requests: choosing a first-level category
 * fetches its second-level categories, whose callback picks the first one and requests page 1 of
 * goods, and reaching the list end requests further pages. Paging and loading state live in shared
 * fields that each new selection resets before its request. Touch tracking feeds scroll direction
 * and speed to onScroll, which hides or shows the banner. Goods rows can be put on or taken off
 * sale, which may first go through a payment screen whose result returns through onActivityResult.
 */
package com.milaren.kuaidian.ui.activities.distributemarket;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.BannerInfo;
import com.milaren.kuaidian.domains.MarketCategoryInfo;
import com.milaren.kuaidian.domains.MarketProductInfo;
import com.milaren.kuaidian.domains.RecommendCategoryInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.MarketCategoryTask;
import com.milaren.kuaidian.task.MarketGoodsTask;
import com.milaren.kuaidian.task.StoreGoodsTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.adapter.BannerViewPagerAdapter;
import com.milaren.kuaidian.ui.adapter.MarketFirstCategoryAdapter;
import com.milaren.kuaidian.ui.widget.AutoScrollViewPager;
import com.milaren.kuaidian.ui.widget.HorizontalListView;
import com.milaren.kuaidian.ui.widget.SecondCategoryButton;
import com.milaren.kuaidian.ui.widget.XGGListView;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 分销超市的界面
 */
public class DistributeMarketActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, View.OnTouchListener {

    /**
     * Horizontal strip of first-level categories; tapping an entry clears
     * llSecondCategoryContainer and the goods list, then refills both from new requests.
     */
    private HorizontalListView lvFirstCategoryContainer;
    private LinearLayout llSecondCategoryContainer;
    private MarketCategoryTask marketCategoryTask;
    private StoreGoodsTask storeGoodsTask;
    private CommonTask commonTask;
    private List<MarketCategoryInfo> firstMarketCategoryInfoList;
    private List<MarketCategoryInfo> secondMarketCategoryInfoList;
    /**
     * The same list object is handed to marketGoodsListAdapter through setList, so clearing or
     * adding here changes the rows shown once notifyDataSetChanged runs; it must not be replaced
     * by a new list, or the adapter would keep the old one.
     */
    private ArrayList<MarketProductInfo> marketProductInfoArrayList;
    /**
     * Selected second-level category; its pid and id are sent with every goods request, whether
     * first page, load-more or retry after a network error.
     */
    private MarketCategoryInfo currentMarketCategoryInfo;
    private MarketFirstCategoryAdapter marketFirstCategoryAdapter;
    private MarketGoodsListAdapter marketGoodsListAdapter;
    private XGGListView lvContent;
    private MarketGoodsTask marketGoodsTask;
    private TextView tvSelectDone;

    /**
     * Next page number to request; reset to 1 on each new category and raised by one before each
     * load-more request, so the first load-more asks for page 2.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * True while a goods request is in flight; onScroll checks it so that one scroll to the end
     * does not fire several page requests.
     */
    private boolean isLoading = false;
    /**
     * Set once a page returns fewer than pageSize items; stops further load-more requests until a
     * new category resets it.
     */
    private boolean isLastPage = false;
    /**
     * Stays false until a goods page has arrived, so onScroll cannot start a load-more while the
     * list is still empty or being reloaded.
     */
    private boolean isNormalScroll = false;
    /**
     * Chooses the loading style for goods requests: true for a fresh category load (full loading
     * view through toggleShowLoading), false for load-more, which shows the list footer instead.
     */
    private boolean loadingToggle = false;

    // 轮播banner图片
    private FrameLayout flBannerContainer;
    private AutoScrollViewPager vpBanner;
    private List<BannerInfo> bannerInfoList;
    private BannerViewPagerAdapter bannerViewPagerAdapter;
    private LinearLayout llBannerIndicatorContainer;
    /**
     * One indicator dot per banner, in banner order, so a page index from the ViewPager maps
     * directly to a dot index.
     */
    private List<View> indicators;
    /**
     * Ids of the recommended categories ticked in the import dialog; joined with commas when the
     * selection is confirmed.
     */
    private ArrayList<String> selectCategoryList;
    private ArrayList<RecommendCategoryInfo> recommendCategoryList;
    private GridView gvRecommendCategory;
    private RecommendCategoryAdapter recommendCategoryAdapter;
    private Dialog importDialog;
    public final static int REQUEST_CODE_DETAIL = 1;
    /**
     * Row index of the goods item opened in the detail screen, used when that screen returns to
     * update the same item.
     */
    private int clickedPosition;

    public final static int REQUEST_CODE_PAYMENT = 2;
    private static final String CHANNEL_WX_PAY = "wx";
    /**
     * Created on first need by the goods adapter and reused afterwards; dismissed after a
     * successful payment.
     */
    private Dialog payDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // All views, adapters and the first network requests are set up here, once per activity
        // creation.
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
        return R.layout.ac_distribute_market;
    }

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.ll_list_container);
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType netType) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
        界面初始化
     */
    private void initView() {
        // Created before the list listeners are attached because onScroll writes the first visible
        // item's bounds into this rectangle.
        mFirstVisibleItemRect = new Rect();
        firstMarketCategoryInfoList = new ArrayList<>();
        secondMarketCategoryInfoList = new ArrayList<>();
        marketProductInfoArrayList = new ArrayList<>();

        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(getResources().getString(R.string.distribute_market));

        storeGoodsTask = new StoreGoodsTask();
        marketGoodsTask = new MarketGoodsTask();
        marketCategoryTask = new MarketCategoryTask();
        commonTask = new CommonTask();
        bannerInfoList = new ArrayList<>();

        flBannerContainer = (FrameLayout) findViewById(R.id.fl_banner_container);
        vpBanner = (AutoScrollViewPager) findViewById(R.id.vp_banner);
        llBannerIndicatorContainer = (LinearLayout) findViewById(R.id.ll_banner_indicator_container);

        // The banner request is sent before the pager has an adapter; its callback builds the
        // adapter and the indicator dots.
        marketGoodsTask.getMarketBannerListByGet(new GetMarketBannerListCallback());
        vpBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int selectedPosition) {
                // Marks only the dot at the selected index as on; for example with three banners
                // and page 1 selected, dots 0 and 2 get guide_off and dot 1 gets guide_on.
                for (int i = 0; i < indicators.size(); i++) {
                    if (i != selectedPosition) {
                        indicators.get(i).setBackgroundResource(R.drawable.guide_off);
                    } else {
                        indicators.get(i).setBackgroundResource(R.drawable.guide_on);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        lvFirstCategoryContainer = (HorizontalListView) findViewById(R.id.lv_first_category_container);
        marketFirstCategoryAdapter = new MarketFirstCategoryAdapter(this);
        lvFirstCategoryContainer.setAdapter(marketFirstCategoryAdapter);
        marketCategoryTask.getMarketFirstCategoryByGet(new GetMarketFirstCategoryCallback());
        lvFirstCategoryContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the highlighted index itself, so it is set and redrawn before
                // the second-level request starts.
                marketFirstCategoryAdapter.setSelectedItem(position);
                marketFirstCategoryAdapter.notifyDataSetChanged();

                MarketCategoryInfo marketCategoryInfo = firstMarketCategoryInfoList.get(position);
                // Cleared first because GetMarketSecondCategoryCallback appends to this list
                // rather than replacing it.
                secondMarketCategoryInfoList.clear();

                if (marketCategoryInfo != null) {
                    llSecondCategoryContainer.removeAllViews();
                    // Paging state is reset here because the second-level callback requests goods
                    // using the current page value.
                    page = 1;
                    isLastPage = false;
                    isNormalScroll = false;
                    marketProductInfoArrayList.clear();
                    // Marks the coming goods load as a fresh load so the full loading view is
                    // shown instead of the footer.
                    loadingToggle = true;

                    marketCategoryTask.getMarketSecondCategoryByGet(marketCategoryInfo.getId(), new GetMarketSecondCategoryCallback());
                }
            }
        });

        llSecondCategoryContainer = (LinearLayout) findViewById(R.id.ll_second_category_container);

        lvContent = (XGGListView) findViewById(R.id.lv_content);
        marketGoodsListAdapter = new MarketGoodsListAdapter(DistributeMarketActivity.this);
        marketGoodsListAdapter.setList(marketProductInfoArrayList);
        // The footer is turned on and shown with the loading text before any data arrives;
        // GetMarketGoodsListCallback removes it once a page has loaded.
        lvContent.setIsAddFoot(true);
        lvContent.initView();
        lvContent.addFooter();
        lvContent.setFooterText(R.string.loading);
        isNormalScroll = false;
        lvContent.setOnScrollListener(this);
        // The touch listener only records finger direction and speed; onScroll reads those values
        // to decide banner visibility.
        lvContent.setOnTouchListener(this);
        // Pull-to-refresh is turned off; new data comes only from category changes and load-more.
        lvContent.setRefreshEnable(false);
        lvContent.setAdapter(marketGoodsListAdapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter with the raw position, while
                // clickedPosition stores position minus one, which onActivityResult applies
                // directly to marketProductInfoArrayList and marketGoodsListAdapter.
                MarketProductInfo product = (MarketProductInfo) parent.getAdapter().getItem(position);

                Intent intent = new Intent();
                intent.setClass(DistributeMarketActivity.this, DistributeMarketGoodsDetailActivity.class);
                intent.putExtra("spl_id", product.getId());
                clickedPosition = position - 1;
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            }
        });

        // The bulk import dialog appears only when the stored role is not "employee" and the
        // "isGoodsEmpty" flag is set; a successful bulk shelving clears that flag, so the dialog
        // is not offered again.
        if (!PreferenceUtils.getString(mContext, "role", "", "AppPref").equals("employee")) {
            if (PreferenceUtils.getBoolean(mContext, "isGoodsEmpty", false, "AppPref")) {
                if (importDialog == null) {
                    initImportDialog();
                    importDialog.show();
                } else {
                    importDialog.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK return from the detail screen updates the list; other results leave
        // rows as they were.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
            boolean isStateChanged = data.getBooleanExtra("isStateChanged", false);
            // The on-sale state is read before any change so it can be flipped below.
            boolean isOnSale = marketProductInfoArrayList.get(clickedPosition).isOnSale();

            // When the detail screen reports a change, the flag is inverted: an item that was on
            // sale becomes off sale and the reverse.
            if (isStateChanged) {
                ((MarketProductInfo) marketGoodsListAdapter.getItem(clickedPosition)).setOnSale(isOnSale ? false : true);
            }

            marketGoodsListAdapter.notifyDataSetChanged();
        }

        // Handles the return from the payment screen started by GetThresholdChargeCallback; the
        // result is read from the "pay_result" extra.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            //支付页面返回处理
            String result = data.getExtras().getString("pay_result");
            // 错误信息
            String errorMsg = data.getExtras().getString("error_msg");
            // 额外信息
            String extraMsg = data.getExtras().getString("extra_msg");
            // Each known result string gets its own toast; any other value shows the "error_msg"
            // extra.
            if (result.equals("success")) {
                showToast("支付成功");
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismiss();
                }

                // Storing "1" under "fx_payed" marks the fee as paid, so from now on rows show the
                // real commission and the on-sale button shelves goods directly without the pay
                // dialog.
                PreferenceUtils.setString(mContext, "fx_payed", "1", "AppPref");
                marketGoodsListAdapter.notifyDataSetChanged();
            } else if (result.equals("fail")) {
                showToast("支付失败");
            } else if (result.equals("cancel")) {
                showToast("支付取消");
            } else if (result.equals("invalid")) {
                showToast("支付插件为安装");
            } else {
                showToast(errorMsg);
            }
        }
    }

    /**
     * 初始化dialog窗口
     */
    private void initImportDialog() {
        // Builds the bulk import dialog once; the caller shows it. Both lists start empty and are
        // filled by GetAllSecondCategoryCallback and by taps in the grid.
        selectCategoryList = new ArrayList<>();
        recommendCategoryList = new ArrayList<>();
        importDialog = new Dialog(this);
        importDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is replaced and then made transparent so only the inflated
        // layout's own background is visible.
        importDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        importDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.import_recommend_goods_dialog, null);
        importDialog.setContentView(view);
        gvRecommendCategory = (GridView) view.findViewById(R.id.gv_recommend_category);
        tvSelectDone = (TextView) view.findViewById(R.id.tv_select_done);
        // Confirming with no selection only shows a toast from checkSelectList and keeps the
        // dialog open; otherwise the ids are sent in one request and the dialog closes without
        // waiting for the result.
        tvSelectDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check must come before generateRequestString, which cannot handle an empty
                // list.
                if (checkSelectList(selectCategoryList)) {
                    String classIds = generateRequestString(selectCategoryList);
                    marketGoodsTask.shelfAllSelectedSecondCategoryGoods(classIds, new ShelfAllSelectedSecondCategoryGoodsCallback());
                    importDialog.dismiss();
                }
            }
        });
        recommendCategoryAdapter = new RecommendCategoryAdapter(this);
        gvRecommendCategory.setAdapter(recommendCategoryAdapter);
        recommendCategoryAdapter.setList(recommendCategoryList);
        recommendCategoryAdapter.notifyDataSetChanged();
        gvRecommendCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap toggles the item's selected flag and adds or removes its id, so
                // selectCategoryList always matches the items drawn as selected.
                RecommendCategoryInfo recommendCategoryInfo = recommendCategoryAdapter.getList().get(position);

                if (recommendCategoryInfo != null) {
                    if (recommendCategoryInfo.isSelected()) {
                        recommendCategoryInfo.setSelected(false);
                        recommendCategoryAdapter.notifyDataSetChanged();
                        // remove(Object) drops the first equal id string; ids are only added when
                        // an item turns selected, so each id appears at most once.
                        selectCategoryList.remove(recommendCategoryInfo.getId());
                    } else {
                        recommendCategoryInfo.setSelected(true);
                        recommendCategoryAdapter.notifyDataSetChanged();
                        selectCategoryList.add(recommendCategoryInfo.getId());
                    }
                }

                // Padding is saved first because setting a background resource can replace a
                // view's padding with the drawable's own; it is restored after each background
                // change.
                int topPadding = tvSelectDone.getPaddingTop();
                int bottomPadding = tvSelectDone.getPaddingBottom();
                int leftPadding = tvSelectDone.getPaddingLeft();
                int rightPadding = tvSelectDone.getPaddingRight();

                // With nothing selected the button gets the gray border style, otherwise the
                // orange style; it stays enabled in both cases, and an empty confirm is caught by
                // checkSelectList.
                if (selectCategoryList.size() == 0) {
                    tvSelectDone.setEnabled(true);
                    tvSelectDone.setBackgroundResource(R.drawable.bg_with_all_gray_border);
                    tvSelectDone.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    tvSelectDone.setTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    tvSelectDone.setEnabled(true);
                    tvSelectDone.setBackgroundResource(R.drawable.bg_orange_rounded);
                    tvSelectDone.setTextColor(getResources().getColor(R.color.white));
                    tvSelectDone.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                }
            }
        });

        // Fills the grid with every second-level category; the callback swaps the adapter's list
        // for the response.
        marketGoodsTask.getAllSecondCategory(new GetAllSecondCategoryCallback());

        Window dialogWindow = importDialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // The dialog takes 60% of screen height and 90% of width; for a 1080 by 1920 display that
        // is 972 pixels wide and 1152 high, cast down to whole pixels.
        p.height = (int) (d.getHeight() * 0.6);   //高度设置为屏幕的0.6
        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);     //设置生效

        // Neither outside taps nor the back key close the dialog; it closes on a confirmed
        // selection, or from onBackPressed, which dismisses it and then leaves the screen.
        importDialog.setCanceledOnTouchOutside(false);
        importDialog.setCancelable(false);
    }

    /**
     * 检查list是否为空
     */
    private boolean checkSelectList(ArrayList<String> selectList) {
        // Returns false and shows a toast for an empty list, true for any non-empty one.
        if (selectList.size() == 0) {
            showToast("您尚未选择分类哦");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Joins ids with commas: ["3", "7"] becomes "3,7," in the loop and "3,7" once the last comma
     * is removed.
     */
    private String generateRequestString(ArrayList<String> list) {
        StringBuilder requestStr = new StringBuilder();

        for (String str : list) {
            requestStr = requestStr.append(str).append(",");
        }

        // Removes the trailing comma; on an empty list the index would be -1 and this would throw,
        // so callers check for an empty selection first.
        requestStr.deleteCharAt(requestStr.length() - 1);

        return requestStr.toString();
    }

    /**
     * 初始化Banner指示器点点
     */
    private void initGuideIndicators() {
        // Builds one dot per banner into llBannerIndicatorContainer, with the first drawn as on to
        // match the pager's starting page.
        indicators = new ArrayList<>();

        for (int i = 0; i < bannerInfoList.size(); i++) {
            LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each dot gets a 20-pixel left margin and is centred vertically; these params are
            // applied when the dot is added, and the WRAP_CONTENT params set just before are
            // replaced by them.
            indicatorParam.setMargins(20, 0, 0, 0);
            indicatorParam.gravity = Gravity.CENTER;

            final ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Only index 0 starts as on; later changes are made by the pager's onPageSelected
            // listener.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.guide_on);
            } else {
                imageView.setBackgroundResource(R.drawable.guide_off);
            }

            indicators.add(imageView);
            llBannerIndicatorContainer.addView(imageView, indicatorParam);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    private float mDownPosY = -1;//记录手指按下时的Y轴的位置
    private boolean mIsScrollDown = true;
    private float mDeltaY;

    private VelocityTracker vTracker = null;

    private float xVelocity = 0;  // 当前的速率
    private float yVelocity = 0;  // 当前的速率

    private Rect mFirstVisibleItemRect;//记录第一个可见item的位置

    /**
     * Runs on every list scroll and does two things: starts a load-more request when the last row
     * becomes visible, and shows or hides the banner from the direction and vertical speed
     * recorded by onTouch.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 自动加载更多
        if (isNormalScroll && absListView.getLastVisiblePosition() == totalItemCount - 1 && !isLoading && !isLastPage) {
            // The flag is set before the request so the next scroll callbacks, which arrive while
            // the request is pending, do not repeat it.
            isLoading = true;
            lvContent.setFooterText(R.string.loading_more);
            lvContent.addFooter();

            // Without a selected second-level category no request is sent and page stays
            // unchanged, although isLoading has already been set.
            if (currentMarketCategoryInfo != null) {
                page++;
                loadingToggle = false;
                marketGoodsTask.getMarketGoodsListByGet(currentMarketCategoryInfo.getPid(), currentMarketCategoryInfo.getId(),
                        page, pageSize, new GetMarketGoodsListCallback());
            }
        }

        // Saves the first visible child's on-screen bounds into mFirstVisibleItemRect; getChildAt
        // returns null when that index has no child view, so it is skipped then.
        if (absListView.getChildAt(firstVisibleItem) != null) {
            absListView.getChildAt(firstVisibleItem).getGlobalVisibleRect(mFirstVisibleItemRect);
        }

        if (absListView.getChildAt(firstVisibleItem) != null) {
            absListView.getChildAt(firstVisibleItem).getGlobalVisibleRect(mFirstVisibleItemRect);
        }

        // Hide rule: finger moving up (mIsScrollDown false), list not at the first item, and
        // vertical speed above 1000 pixels per second; for example a swipe up at -1500 px/s on
        // item 5 hides the banner.
        if (!mIsScrollDown && firstVisibleItem != 0 && Math.abs(yVelocity) > 1000) {
            // 若flBannerContainer已经隐藏，就立即返回
            if (!flBannerContainer.isShown()) {
                return;
            }
            showVpContainer(false);
        }
        // Show rule at the top: finger moving down with item 0 first visible shows the banner at
        // any speed; returning early when it is already shown skips a redundant visibility change.
        if (mIsScrollDown && firstVisibleItem == 0) {
            // 若flBannerContainer已经显示，就立即返回
            if (flBannerContainer.isShown()) {
                return;
            }
            showVpContainer(true);
        }

        // A very fast downward fling, above 8000 pixels per second, shows the banner again before
        // the list reaches the top.
        if(mIsScrollDown && firstVisibleItem != 0 && Math.abs(yVelocity) > 8000) {
            if (flBannerContainer.isShown()) {
                return;
            }

            showVpContainer(true);
        }
    }

    /**
     * 控制顶部banner的显示和隐藏
     *
     * @param isShow 是否显示
     */
    private void showVpContainer(boolean isShow) {
        // GONE, unlike INVISIBLE, frees the banner's space, so the list takes over that height
        // while the banner is hidden.
        if (isShow) {
            flBannerContainer.setVisibility(View.VISIBLE);
        } else {
            flBannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records where a gesture starts, whether the finger is moving down or up, and its speed,
        // for onScroll to read.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // -1 marks that no gesture start is recorded; the first DOWN of a gesture sets it
                // and UP or CANCEL resets it.
                if (mDownPosY == -1) {
                    //手指按下时候的Y轴坐标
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
                // If a MOVE arrives without a recorded start, this event becomes the start and the
                // event is reported as handled.
                if (mDownPosY == -1) {
                    mDownPosY = event.getRawY();
                    return true;
                }
                //总的偏移量
                mDeltaY = event.getRawY() - mDownPosY;
                // Direction comes from the total offset since the start, not the last step: a
                // finger 40 pixels below its start counts as moving down even if it just moved up
                // a little.
                if (mDeltaY >= 0) mIsScrollDown = true;
                if (mDeltaY < 0) mIsScrollDown = false;

                if (vTracker != null) {
                    vTracker.addMovement(event);
                    // Units of 1000 give velocities in pixels per second, which is what the 1000
                    // and 8000 thresholds in onScroll compare against.
                    vTracker.computeCurrentVelocity(1000);/*设置units的值为1000，意思为一秒时间内所运动的像素数*/
                    // 取得当前的速率
                    yVelocity = vTracker.getYVelocity();
                    xVelocity = vTracker.getXVelocity();
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The tracker is recycled and set to null at the end of each gesture, so the next
                // DOWN obtains a fresh one; yVelocity keeps its last value until the next MOVE.
                mDownPosY = -1;
                // 释放VelocityTracker
                if (vTracker != null) {
                    vTracker.recycle();
                    vTracker = null;
                }

                break;
        }

        // Returning false lets the list view also handle every event, so scrolling and item clicks
        // still work.
        return false;
    }

    private void createSecondCategoryViews(List<MarketCategoryInfo> secondCategoryInfoList) {
        // Adds one button per category, in list order; callers must clear
        // llSecondCategoryContainer first, or old buttons would remain.
        for (final MarketCategoryInfo marketCategoryInfo : secondCategoryInfoList) {
            final SecondCategoryButton button = new SecondCategoryButton(this);
            // Weight 1 makes the buttons share the row's width equally.
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            button.setMarketCategoryInfo(marketCategoryInfo);
            button.setCategoryNameText(marketCategoryInfo.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentMarketCategoryInfo = marketCategoryInfo;

                    // Highlights the tapped button and greys out every other child, which assumes
                    // all children of the container are SecondCategoryButton instances.
                    for (int i = 0; i < llSecondCategoryContainer.getChildCount(); i++) {
                        SecondCategoryButton currentButton = null;

                        if (button == llSecondCategoryContainer.getChildAt(i)) {
                            button.setCategoryTextColor(getResources().getColor(R.color.orange));
                            button.setIndicatorVisibility(View.VISIBLE);
                        } else {
                            currentButton = (SecondCategoryButton) llSecondCategoryContainer.getChildAt(i);
                            currentButton.setCategoryTextColor(getResources().getColor(R.color.text_gray));
                            currentButton.setIndicatorVisibility(View.INVISIBLE);
                        }
                    }

                    currentMarketCategoryInfo = marketCategoryInfo;
                    // Switching category discards loaded goods and resets paging, and
                    // isNormalScroll stays false until the first page of the new category arrives.
                    marketProductInfoArrayList.clear();
                    page = 1;
                    isLastPage = false;
                    isLoading = true;
                    isNormalScroll = false;
                    loadingToggle = true;

                    marketGoodsTask.getMarketGoodsListByGet(currentMarketCategoryInfo.getPid(), currentMarketCategoryInfo.getId(),
                            page, pageSize, new GetMarketGoodsListCallback());
                    // Setting the adapter again redraws the list from its now empty backing list
                    // while the request is pending.
                    lvContent.setAdapter(marketGoodsListAdapter);
                }
            });

            llSecondCategoryContainer.addView(button);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the title bar's left container is handled; it behaves like the back key.
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Dismissing the dialog before finishing keeps it from outliving its window.
        if (importDialog != null && importDialog.isShowing()) {
            importDialog.dismiss();
        }

        super.onBackPressed();
    }

    /**
     * 下架某个分销商品回调
     */
    class OffShelfMarketGoodsCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object o) {
            toggleLoadingDialog(false);
            // The row is found through the adapter's editPosition, set when its on/off button was
            // tapped, so it must still point at that row when the reply arrives.
            MarketProductInfo product = marketProductInfoArrayList.get(marketGoodsListAdapter.getEditPosition());
            product.setOnSale(false);
            marketGoodsListAdapter.notifyDataSetChanged();
            showToast("下架成功！");
        }

        @Override
        public void onDataError(Response errorResponse) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(errorResponse, mContext);
        }
    }

    /**
     * 上架某个分销商品回调
     */
    class OnShelfMarketGoodsCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object o) {
            toggleLoadingDialog(false);
            // Same lookup as the off-sale callback; success marks the row on sale, and the row
            // redraws with the take-off-sale button.
            MarketProductInfo product = marketProductInfoArrayList.get(marketGoodsListAdapter.getEditPosition());
            product.setOnSale(true);
            marketGoodsListAdapter.notifyDataSetChanged();
            showToast("上架成功！");
        }

        @Override
        public void onDataError(Response errorResponse) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(errorResponse, mContext);
        }
    }

    /**
     * 获取市场的商品列表回调
     */
    class GetMarketGoodsListCallback implements ICallback {
        @Override
        public void onStart() {
            // loadingToggle decides whether onStart shows the full loading view, true for a fresh
            // category load and false for load-more.
            toggleShowLoading(loadingToggle, "正在加载......");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The retry button always reloads from page 1 of the current category, but does not
            // clear goods already in the list.
            mTipViewHelperController.showNetworkError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page = 1;
                    marketGoodsTask.getMarketGoodsListByGet(currentMarketCategoryInfo.getPid(), currentMarketCategoryInfo.getId(),
                            page, pageSize, new GetMarketGoodsListCallback());
                }
            });
        }

        @Override
        public void onDataSuccess(Object o) {
            ArrayList<MarketProductInfo> response = (ArrayList<MarketProductInfo>) o;
            toggleShowLoading(false, "正在加载......");

            // A short page means no more data: with pageSize 10, a reply of 7 items sets
            // isLastPage, while 10 items leaves room for another request.
            if (response.size() < pageSize) {
                isLastPage = true;
            }

            // Items are appended, so load-more pages extend the list; fresh loads rely on the list
            // having been cleared before the request.
            marketProductInfoArrayList.addAll(response);

            marketGoodsListAdapter.notifyDataSetChanged();
            lvContent.removeFooter();
            isLoading = false;
            // Clearing isLoading and allowing normal scroll here is what lets onScroll start the
            // next page.
            isNormalScroll = true;

            // The empty tip is chosen from the total list size, not this page, so an empty later
            // page does not hide rows already shown.
            if (marketProductInfoArrayList.size() == 0) {
                mTipViewHelperController.showEmpty(getResources().getString(R.string.distribute_market_empty_tips), -1, null);
            } else
                mTipViewHelperController.restore();
        }

        @Override
        public void onDataError(Response errorResponse) {
            toggleShowLoading(false, "正在加载......");
            CommonUtils.checkForReLogin(errorResponse, mContext);
        }
    }

    /**
     * 加载banner广告回调
     */
    class GetMarketBannerListCallback implements ICallback {
        @Override
        public void onStart() {
            // The banner load shows the full loading view; the same view may also be used by the
            // goods load started from the category requests.
            toggleShowLoading(true, "正在加载......");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleShowLoading(false, "正在加载......");
            mTipViewHelperController.showNetworkError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    marketGoodsTask.getMarketBannerListByGet(new GetMarketBannerListCallback());
                }
            });
        }

        @Override
        public void onDataSuccess(Object o) {
            List<BannerInfo> response = (ArrayList<BannerInfo>) o;
            toggleShowLoading(false, "正在加载......");
            // The response list replaces bannerInfoList, and its size is given to the adapter and
            // used to count indicator dots.
            bannerInfoList = response;
            bannerViewPagerAdapter = new BannerViewPagerAdapter(DistributeMarketActivity.this, bannerInfoList.size());
            bannerViewPagerAdapter.setList(bannerInfoList);
            // Dots are built before the pager gets its adapter, so indicators is filled by the
            // time onPageSelected runs.
            initGuideIndicators();
            vpBanner.setAdapter(bannerViewPagerAdapter);
            // Auto-scroll moves to the next banner every 4000 milliseconds.
            vpBanner.setInterval(4000);
            vpBanner.startAutoScroll();
        }

        @Override
        public void onDataError(Response errorResponse) {
            toggleShowLoading(false, "正在加载......");
            CommonUtils.checkForReLogin(errorResponse, mContext);
        }
    }

    /**
     * 获取分销超市商品列表Adapter
     */
    public class MarketGoodsListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<MarketProductInfo> list;
        private int editPosition;

        public MarketGoodsListAdapter(Context context) {
            this.context = context;
            this.list = new ArrayList<>();
            // Loading and failure images for goods thumbnails are both set to the default avatar
            // through the activity's shared bitmapUtils.
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar);
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_avatar);
        }

        /**
         * Keeps the given list itself rather than a copy, so it shares marketProductInfoArrayList
         * with the activity.
         */
        public void setList(ArrayList<MarketProductInfo> list) {
            this.list = list;
        }

        /**
         * Index of the row whose on/off-sale button was last tapped, read by the shelf callbacks
         * to find the row to update.
         */
        public int getEditPosition() {
            return editPosition;
        }

        public void setEditPosition(int editPosition) {
            this.editPosition = editPosition;
        }

        public List<MarketProductInfo> getList() {
            return list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Standard view-holder reuse: a new row is inflated only when no recycled view is
            // given, otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_distribute_market_goods, parent, false);

                holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods_img);
                holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
                holder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
                holder.goodsCommission = (TextView) convertView.findViewById(R.id.tv_goods_commission);
                holder.goodsSaleAmount = (TextView) convertView.findViewById(R.id.tv_goods_sold_amount);
                holder.goodsCollection = (TextView) convertView.findViewById(R.id.tv_goods_collection);
                holder.goodsOnOffSale = (LinearLayout) convertView.findViewById(R.id.ll_on_off_container);
                holder.onOffSaleImage = (ImageView) convertView.findViewById(R.id.iv_on_or_off_sale);
                holder.onOffSaleText = (TextView) convertView.findViewById(R.id.tv_on_and_off_sale);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MarketProductInfo marketProductInfo = list.get(position);

            if (marketProductInfo != null) {
                bitmapUtils.display(holder.goodsImage, marketProductInfo.getThumb()); // 商品图片
                holder.goodsName.setText(marketProductInfo.getName()); // 商品名称
                // The price string is parsed and formatted to two decimals, so "12.5" shows as
                // 12.50; a value that is not a number would throw here.
                holder.goodsPrice.setText("售价： " + "¥" + String.format("%.2f", Float.parseFloat(marketProductInfo.getMinPrice()))); // 商品价格

                // Commission rule from the "fx_payed" preference: missing or empty shows the
                // commission, "1" shows it, and any other value shows it as unknown.
                if (!CommonUtils.isEmpty(PreferenceUtils.getString(context, "fx_payed", null, "AppPref"))) {
                    if (PreferenceUtils.getString(context, "fx_payed", null, "AppPref").equals("1")) {
                        holder.goodsCommission.setText("佣金： " + "¥" + String.format("%.2f", Float.parseFloat(marketProductInfo.getCommission()))); // 商品佣金
                    } else {
                        holder.goodsCommission.setText("佣金： " + "未知"); // 商品佣金
                    }
                } else {
                    holder.goodsCommission.setText("佣金： " + "¥" + String.format("%.2f", Float.parseFloat(marketProductInfo.getCommission()))); // 商品佣金
                }

                // The button offers the opposite action: an item on sale shows the take-off-sale
                // label, an item off sale shows the put-on-sale label.
                if (marketProductInfo.isOnSale()) {
                    holder.onOffSaleImage.setImageResource(R.drawable.icon_offsale);
                    holder.onOffSaleText.setText("下架");
                    holder.onOffSaleText.setTextColor(context.getResources().getColor(R.color.text_black));
                } else {
                    holder.onOffSaleImage.setImageResource(R.drawable.icon_onsale);
                    holder.onOffSaleText.setText("上架");
                    holder.onOffSaleText.setTextColor(context.getResources().getColor(R.color.orange));
                }

                holder.goodsOnOffSale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the row before the request so the shelf callback can find it in
                        // marketProductInfoArrayList.
                        editPosition = position;

                        // 下架
                        if (marketProductInfo.isOnSale()) {
                            // Taking an item off sale never needs the fee check.
                            marketGoodsTask.offShelfMarketGoods(marketProductInfo.getId(), new OffShelfMarketGoodsCallback());
                        } else {
                            // 判断是否支付过加盟费
                            if (!CommonUtils.isEmpty(PreferenceUtils.getString(context, "fx_payed", null, "AppPref"))) {
                                // Putting on sale goes straight to the request when "fx_payed" is
                                // "1" or missing; any other stored value shows the pay dialog
                                // instead.
                                if (PreferenceUtils.getString(context, "fx_payed", null, "AppPref").equals("1")) {
                                    marketGoodsTask.onShelfMarketGoods(marketProductInfo.getId(), new OnShelfMarketGoodsCallback());
                                } else {
                                    // The pay dialog's button asks for a payment charge on the
                                    // fixed channel; GetThresholdChargeCallback then opens the
                                    // payment screen.
                                    if (payDialog == null) {
                                        payDialog = CommonUtils.createPayDialog(context, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                commonTask.getThresholdPayCharge(CHANNEL_WX_PAY, new GetThresholdChargeCallback());
                                            }
                                        });

                                        payDialog.show();
                                    } else {
                                        payDialog.show();
                                    }
                                }
                            } else {
                                marketGoodsTask.onShelfMarketGoods(marketProductInfo.getId(), new OnShelfMarketGoodsCallback());
                            }
                        }
                    }
                });
            }

            return convertView;
        }

        public class ViewHolder {
            ImageView goodsImage;
            TextView goodsName;
            TextView goodsPrice;
            TextView goodsCommission;
            TextView goodsSaleAmount;
            TextView goodsCollection;
            LinearLayout goodsOnOffSale;
            ImageView onOffSaleImage;
            TextView onOffSaleText;
        }
    }

    /**
     * 获取市场一级分类回调
     */
    class GetMarketFirstCategoryCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object o) {
            ArrayList<MarketCategoryInfo> response = (ArrayList<MarketCategoryInfo>) o;
            toggleLoadingDialog(false);
            // Categories are appended, so a repeated successful reply would add duplicates to the
            // strip.
            firstMarketCategoryInfoList.addAll(response);

            marketFirstCategoryAdapter.setList(firstMarketCategoryInfoList);

            // Scrolls the strip to its start only when there is something to show; the highlight
            // on item 0 is set regardless.
            if (firstMarketCategoryInfoList.size() > 0) {
                lvFirstCategoryContainer.setSelection(0);
            }

            marketFirstCategoryAdapter.setSelectedItem(0);
            marketFirstCategoryAdapter.notifyDataSetChanged();

            // With an empty reply no second-level request is sent, so the goods list stays empty.
            MarketCategoryInfo marketCategoryInfo = firstMarketCategoryInfoList.isEmpty() ? null : firstMarketCategoryInfoList.get(0);

            if (marketCategoryInfo != null) {
                marketCategoryTask.getMarketSecondCategoryByGet(marketCategoryInfo.getId(), new GetMarketSecondCategoryCallback());
            }
        }

        @Override
        public void onDataError(Response errorResponse) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(errorResponse, mContext);
        }
    }

    /**
     * 获取市场二级分类回调
     */
    class GetMarketSecondCategoryCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object o) {
            ArrayList<MarketCategoryInfo> response = (ArrayList<MarketCategoryInfo>) o;
            toggleLoadingDialog(false);
            // Appends to the list that the first-level click cleared, then builds buttons from the
            // whole list.
            secondMarketCategoryInfoList.addAll(response);

            createSecondCategoryViews(secondMarketCategoryInfoList);

            // The first button is highlighted to match the first entry taken as the current
            // category below.
            SecondCategoryButton btn = (SecondCategoryButton) llSecondCategoryContainer.getChildAt(0);
            btn.setCategoryTextColor(getResources().getColor(R.color.orange));
            btn.setIndicatorVisibility(View.VISIBLE);

            // The first second-level category becomes current, so every first-level change opens
            // its first subcategory.
            currentMarketCategoryInfo = secondMarketCategoryInfoList.get(0);

            marketProductInfoArrayList.clear();
            Log.i("page=", "" + page);
            // Uses the current page value, which was reset to 1 by the first-level click; for the
            // initial load page starts at 1.
            isLoading = true;
            marketGoodsTask.getMarketGoodsListByGet(currentMarketCategoryInfo.getPid(), currentMarketCategoryInfo.getId(),
                    page, pageSize, new GetMarketGoodsListCallback());
            // Re-setting the adapter shows the cleared list while the first page of goods loads.
            lvContent.setAdapter(marketGoodsListAdapter);
        }

        @Override
        public void onDataError(Response errorResponse) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(errorResponse, mContext);
        }
    }

    class RecommendCategoryAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<RecommendCategoryInfo> list;

        public RecommendCategoryAdapter(Context context) {
            this.context = context;
            this.list = new ArrayList<>();
        }

        public void setList(ArrayList<RecommendCategoryInfo> list) {
            this.list = list;
        }

        public ArrayList<RecommendCategoryInfo> getList() {
            return list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            if (list.size() > 0) {
                RecommendCategoryInfo recommendCategoryInfo = list.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gv_item_recomend_category, parent, false);
                holder.llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
                holder.tvRecommendName = (TextView) convertView.findViewById(R.id.tv_recommend_category_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are filled only when the list has data; each draws its name and a selected or
            // unselected style from the item's flag.
            if (list.size() > 0) {
                RecommendCategoryInfo recommendCategoryInfo = list.get(position);

                if (recommendCategoryInfo != null) {
                    holder.tvRecommendName.setText(recommendCategoryInfo.getName());

                    // The selected flag lives on the data item itself, which is why the grid's
                    // click handler can toggle it and then just redraw.
                    if (recommendCategoryInfo.isSelected()) {
                        holder.llContainer.setBackgroundResource(R.drawable.recommend_category_selected);
                        holder.tvRecommendName.setTextColor(context.getResources().getColor(R.color.orange));
                    } else {
                        holder.llContainer.setBackgroundResource(R.drawable.recommend_category_unselected);
                        holder.tvRecommendName.setTextColor(context.getResources().getColor(R.color.text_gray));
                    }
                }
            }

            return convertView;
        }

        class ViewHolder {
            LinearLayout llContainer;
            TextView tvRecommendName;
        }
    }

    /**
     * 获取所有二级分类回调
     */
    class GetAllSecondCategoryCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object o) {
            toggleLoadingDialog(false);
            // The adapter is given the response list; the field is reassigned too, so both point
            // to the same data.
            recommendCategoryList = (ArrayList<RecommendCategoryInfo>) o;
            recommendCategoryAdapter.setList(recommendCategoryList);
            recommendCategoryAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDataError(Response errorResponse) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(errorResponse, mContext);
        }
    }

    /**
     * 上架所选二级分类全部商品回调
     */
    class ShelfAllSelectedSecondCategoryGoodsCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object o) {
            toggleLoadingDialog(false);
            // Clearing "isGoodsEmpty" stops initView from offering the import dialog on later
            // visits.
            PreferenceUtils.setBoolean(mContext, "isGoodsEmpty", false, "AppPref");
            showToast("上架成功");
        }

        @Override
        public void onDataError(Response errorResponse) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(errorResponse, mContext);
        }
    }

    /**
     * 获取支付凭证回调
     */
    class GetThresholdChargeCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object o) {
            toggleLoadingDialog(false);
            // The charge arrives as a string and is handed unchanged to the payment screen.
            String charge = (String) o;

            Intent intent = new Intent();
            String packageName = getPackageName();
            // The payment screen is addressed by this app's package name plus a fixed class path,
            // so it must be an activity inside this app.
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            // The charge is put under the extra key shown; the screen's result is handled by the
            // REQUEST_CODE_PAYMENT branch of onActivityResult.
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
            startActivityForResult(intent, REQUEST_CODE_PAYMENT);
        }

        @Override
        public void onDataError(Response errorResponse) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(errorResponse, mContext);
        }
    }
}

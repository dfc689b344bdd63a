/*
 * Shows a five-page swipeable guide with a row of dots marking the current page, plus register and
 * login buttons that open the matching phone-entry screen. onCreate builds the page views first,
 * then one dot per page, then attaches an adapter that serves those same prebuilt views. A
 * page-change listener lights the dot whose index matches the selected page. Pressing back runs
 * the default handling and then the application's exit call.
 */
package com.milaren.kuaidian.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.DensityUtils;
import com.milaren.kuaidian.util.ImageCompress;
import com.milaren.kuaidian.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Holds one dot per entry in pagers: dot i marks page i, so both lists must stay the same
     * length and order.
     */
    private List<View> indicators;
    /**
     * Prebuilt page views that the adapter reuses; it never creates new ones.
     */
    private List<View> pagers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tvRegister = (TextView) findViewById(R.id.tv_register);
        TextView tvLogin = (TextView) findViewById(R.id.tv_login);
        viewPager = (ViewPager) findViewById(R.id.welcome_pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_container_indicator);

        // Must run before initGuideIndicators, which sizes its loop by pagers.size().
        initGuidePages();
        initGuideIndicators();
        GuideViewPagerAdapter mAdapter = new GuideViewPagerAdapter();
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, selecting page 2 sets dot 2 to guide_on and dots 0, 1, 3 and 4 to
                // guide_off.
                for (int i = 0; i < indicators.size(); i++) {
                    if (position != i) {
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
        tvRegister.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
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
        return R.layout.ac_welcome;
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
     * 初始化pager
     */
    private void initGuidePages() {
        // One params object is shared by all five images, so each page fills the pager.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pagers = new ArrayList<>();
        ImageView imageView1 = new ImageView(this);
        imageView1.setLayoutParams(mParams);
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each image is decoded through ImageCompress at the screen's width and height, and
        // CENTER_CROP fills the page without distortion.
        imageView1.setImageDrawable(ImageCompress.getInstance().getCompressFromId(this, R.drawable.welcome_page1, DensityUtils.getScreenW(this), DensityUtils.getScreenH(this)));

        ImageView imageView2 = new ImageView(this);
        imageView2.setLayoutParams(mParams);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView2.setImageDrawable(ImageCompress.getInstance().getCompressFromId(this, R.drawable.welcome_page2, DensityUtils.getScreenW(this), DensityUtils.getScreenH(this)));

        ImageView imageView3 = new ImageView(this);
        imageView3.setLayoutParams(mParams);
        imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView3.setImageDrawable(ImageCompress.getInstance().getCompressFromId(this, R.drawable.welcome_page3, DensityUtils.getScreenW(this), DensityUtils.getScreenH(this)));

        ImageView imageView4 = new ImageView(this);
        imageView4.setLayoutParams(mParams);
        imageView4.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView4.setImageDrawable(ImageCompress.getInstance().getCompressFromId(this, R.drawable.welcome_page4, DensityUtils.getScreenW(this), DensityUtils.getScreenH(this)));

        ImageView imageView5 = new ImageView(this);
        imageView5.setLayoutParams(mParams);
        imageView5.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView5.setImageDrawable(ImageCompress.getInstance().getCompressFromId(this, R.drawable.welcome_page5, DensityUtils.getScreenW(this), DensityUtils.getScreenH(this)));

        // The order of these adds is the page order and also the dot order.
        pagers.add(imageView1);
        pagers.add(imageView2);
        pagers.add(imageView3);
        pagers.add(imageView4);
        pagers.add(imageView5);
    }

    /**
     * 初始化引导页指示器
     */
    private void initGuideIndicators() {
        indicators = new ArrayList<>();
        for (int i = 0; i < pagers.size(); i++) {
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each dot, including the first, gets 20 px of space on
            // its left.
            params.setMargins(20, 0, 0, 0);
            params.gravity = android.view.Gravity.CENTER;
            ImageView round = new ImageView(this);
            // These params are replaced by the ones passed to addView below, so the margin and
            // centring come from params.
            round.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the first dot starts lit, matching page 0, which the pager shows first.
            if (i == 0) {
                round.setBackgroundResource(R.drawable.guide_on);
            } else {
                round.setBackgroundResource(R.drawable.guide_off);
            }
            indicators.add(round);
            indicatorLayout.addView(round, params);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The target screen is chosen by the id of the clicked view.
        switch (v.getId()) {
            case R.id.tv_register:
                intent.setClass(this, RegisterEnterPhoneActivity.class);
                break;
            case R.id.tv_login:
                intent.setClass(this, LoginEnterPhoneActivity.class);
                break;
        }
        // This activity is not finished, so back from the next screen returns here.
        startActivity(intent);
    }

    /**
     * The position is used directly as an index into pagers, so getCount and the list size must
     * match.
     */
    public class GuideViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added again each time its page is needed; this works
            // because destroyItem removes it from the container first, and a view can have only
            // one parent.
            container.addView(pagers.get(position));
            return pagers.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, which closes this screen, and then calls the
        // application's exit method.
        KuaiDianApplication.getInstance().exit();
    }

}

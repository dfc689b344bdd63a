/*
 * Extends ListView with a pull-down refresh header and switchable footers. initView must run after
 * construction: it inflates and measures the header and hides it with a negative top padding equal
 * to its own height. It also builds the footers and arrow animations and registers the view as its
 * own touch listener. onTouch moves state from PULL_TO_REFRESH to RELEASE_TO_REFRESH to
 * ISREFRESHING as the finger drags, revealing more of the header, and calls OnRefreshListener on
 * release. The owner ends each cycle with refreshFinished, which hides the header again and stamps
 * the update time.
 */
package com.milaren.kuaidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milaren.kuaidian.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView that supports pull down refresh and load more
 */
public class XGGListView extends ListView implements View.OnTouchListener {
    /**
     * These are the header states used by onTouch; state starts at 0, which matches none of them,
     * until the first drag below the threshold sets PULL_TO_REFRESH.
     */
    public static final int RELEASE_TO_REFRESH = 3;
    public static final int PULL_TO_REFRESH = 2;
    public static final int ISREFRESHING = 4;
    public static final int DONE = 1;
    private Context context;
    /**
     * Y of the ACTION_DOWN that began a pull; it is only set when the first row is visible.
     */
    private float startY;
    private Animation animation;
    private Animation animationBack;

    private int headerHeight;
    private LinearLayout headerView;
    private LayoutInflater inflater;

    private ImageView imgRefresh;
    private TextView textStatus;
    private TextView mTextView;
    private LinearLayout emptyFooterView;
    private LinearLayout footerView;
    private LinearLayout footer1;
    private LinearLayout footer2;
    private TextView footerStatus;
    private TextView textRefreshTime;
    private ProgressBar refreshProgress;

    private int emptyContentHeight;
    private TextView tipText;

    private OnRefreshListener refreshListener;
    private OnLoadListener mListener;
    private int state;

    /**
     * Defaults to false, so pulling does nothing until setRefreshEnable(true) is called.
     */
    private boolean refreshEnable = false;
    /**
     * Stays true until a pull starts at the top of the list; while it is true ACTION_MOVE is
     * ignored, and ACTION_UP sets it back to true.
     */
    private boolean isFirstGetY = true;
    /**
     * Set once the arrow has been flipped, so dragging back below the threshold plays the reverse
     * rotation once rather than on every move.
     */
    private boolean isback = false;
    /**
     * Read only inside initView, so setIsAddFoot must be called before it for the footer to be
     * attached there.
     */
    private boolean isAddFoot = false;

    public void setIsAddFoot(boolean isAddFoot) {
        this.isAddFoot = isAddFoot;
    }

    /**
     * Only stores the context and inflater; the header and footers stay null until initView runs.
     */
    public XGGListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * initialize the headerView and footerView
     */
    public void initView() {
        headerView = (LinearLayout) inflater.inflate(R.layout.myscroll_head,
                null);
        mesureView(headerView);
        headerView.invalidate();
        headerHeight = headerView.getMeasuredHeight();
        // A top padding of minus the measured height pushes the header fully above the list;
        // onTouch shrinks this to reveal it.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        addHeaderView(headerView);

        imgRefresh = (ImageView) headerView.findViewById(R.id.refresh_img);
        imgRefresh.setVisibility(View.VISIBLE);
        textStatus = (TextView) headerView.findViewById(R.id.text_status);

        textRefreshTime = (TextView) headerView
                .findViewById(R.id.text_refreshtime);
        textRefreshTime.setText(getRefreshTime());

        refreshProgress = (ProgressBar) headerView
                .findViewById(R.id.refresh_progress);
        refreshProgress.setVisibility(View.GONE);

        footerView = (LinearLayout) inflater.inflate(R.layout.myscroll_foot,
                null);
        footer1 = (LinearLayout) footerView.findViewById(R.id.layout_foot);
        footer2 = (LinearLayout) footerView.findViewById(R.id.layout_foot2);
        // The footer is inflated either way so the footer methods can use it, but it is only
        // attached when isAddFoot was set first.
        if (isAddFoot) {
            addFooterView(footerView);
        }
        emptyFooterView = (LinearLayout) inflater.inflate(
                R.layout.empty_message_bg_layout, null);
        tipText = (TextView) emptyFooterView.findViewById(R.id.tip_text);
        mesureView(emptyFooterView);
        emptyContentHeight = emptyFooterView.getMeasuredHeight();
        emptyFooterView.setEnabled(false);
        footerStatus = (TextView) footerView.findViewById(R.id.text_footer_status);

        // Both rotations pivot on the arrow's centre over 250 ms; fillAfter keeps the arrow at its
        // end angle once each animation completes.
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);

        animationBack = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animationBack.setFillAfter(true);
        animationBack.setInterpolator(new LinearInterpolator());
        animationBack.setDuration(250);

        // Touch events now reach onTouch, which passes them on to onTouchEvent so normal scrolling
        // still works.
        setOnTouchListener(this);
    }
    public void setFooterText(int textId){
        if(null != footerStatus){
            footerStatus.setText(textId);
        }
    }

    /**
     * addFooter and removeFooter only change visibility; they neither attach nor detach the
     * footer, and they need initView to have run.
     */
    public void addFooter() {
        footerView.setVisibility(View.VISIBLE);
    }

    public void removeFooter() {
        footerView.setVisibility(View.GONE);
    }

    /**
     * Get current time
     */
    private String getRefreshTime() {
        // The pattern places the month and day strings from resources after the month and day
        // numbers, followed by 24-hour time.
        SimpleDateFormat format = new SimpleDateFormat("M"
                + context.getString(R.string.month) + "d"
                + context.getString(R.string.day) + " HH:mm");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    // used to enable or disable refresh
    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    /**
     * Measures a view before layout so its height can be read. A view with no layout params, as
     * after inflating without a parent, is given full width and wrapped height.
     */
    private void mesureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; otherwise the height is unbounded so the
        // view reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float y = event.getY();
        if (refreshEnable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull only begins when the first row is visible; otherwise isFirstGetY
                    // stays true and the moves of that gesture are ignored.
                    if (isFirstGetY && getFirstVisiblePosition() == 0) {
                        isFirstGetY = false;
                        startY = y;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The header does not move while refreshing, when the finger is at or above
                    // the start point, or when no pull has begun.
                    if (state == ISREFRESHING || y <= startY || isFirstGetY) {
                        break;
                    }
                    // Keeps the list pinned at its first row while the header is being pulled.
                    setSelection(0);
                    // The pull is damped to two fifths of the finger travel, and the cast happens
                    // first: a 200.7 px drag gives 200 * 2 / 5 = 80 px, so with headerHeight 90
                    // the padding becomes -10.
                    int distance = (int) (y - startY) * 2 / 5;
                    headerView.setPadding(0, -1 * headerHeight + distance, 0, 0);
                    // The release state applies past two thirds of the header height: with
                    // headerHeight 90 the threshold is 60, so 80 px flips the arrow. The flip only
                    // happens from PULL_TO_REFRESH, so it plays once per crossing.
                    if (distance > headerHeight * 2 / 3) {
                        if (state == PULL_TO_REFRESH) {
                            imgRefresh.clearAnimation();
                            imgRefresh.startAnimation(animation);
                            textStatus.setText(R.string.release_torefresh);
                            state = RELEASE_TO_REFRESH;
                            isback = true;
                        }
                    } else {
                        // Below the threshold the state falls back, and the arrow turns back only
                        // if it had been flipped.
                        state = PULL_TO_REFRESH;
                        if (isback) {
                            imgRefresh.clearAnimation();
                            imgRefresh.startAnimation(animationBack);
                            textStatus.setText(R.string.drag_down_refresh);
                            isback = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Re-arms the start point for the next gesture.
                    isFirstGetY = true;
                    if (state == PULL_TO_REFRESH) {
                        // If released before the threshold, the header hides again and no refresh
                        // starts.
                        headerView.setPadding(0, -1 * headerHeight, 0, 0);
                    }
                    if (state == RELEASE_TO_REFRESH) {
                        state = ISREFRESHING;
                        imgRefresh.clearAnimation();
                        imgRefresh.setVisibility(View.GONE);
                        textStatus.setText(R.string.refreshing);
                        refreshProgress.setVisibility(View.VISIBLE);
                        // While refreshing, half the header stays hidden: with headerHeight 90 the
                        // padding is -45, so 45 px show with the spinner until refreshFinished.
                        headerView.setPadding(0, -1 * headerHeight / 2, 0, 0);

                        if (refreshListener != null) {
                            refreshListener.onRefreshStart();
                        }
                    }
                    break;
            }
        }
        // Every event, whether or not refresh is enabled, goes to the ListView's own handling, and
        // that result becomes this listener's return value.
        return super.onTouchEvent(event);
    }

    public interface OnLoadListener {
        public void onLoadStart();
    }

    public interface OnRefreshListener {
        public void onRefreshStart();
    }

    /**
     * Needs initView first, because it looks up the load button inside footerView; each tap calls
     * the given listener's onLoadStart.
     */
    public void initFooter2(OnLoadListener l) {
        this.mListener = l;
        mTextView = (TextView) footerView.findViewById(R.id.load_data);
        mTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onLoadStart();
            }
        });
    }

    /**
     * Shows exactly one of the two footer layouts: true shows footer1 and false shows footer2.
     */
    public void changeFooter(boolean isfoot1) {
        footer1.setVisibility(isfoot1 ? View.VISIBLE : View.GONE);
        footer2.setVisibility(isfoot1 ? View.GONE : View.VISIBLE);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Called by the owner when the refresh work ends. It resets state to DONE so the next pull can
     * cycle again, hides the header and brings the arrow back in place of the spinner.
     */
    public void refreshFinished() {
        state = DONE;
        headerView
                .setPadding(0, -1 * headerHeight,
                        0, 0);
        refreshProgress.setVisibility(View.GONE);
        imgRefresh.clearAnimation();
        imgRefresh.setVisibility(View.VISIBLE);
        textRefreshTime.setText("更新于: " + getRefreshTime());

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
    /**
     * Each footer is removed before one is added, so repeated calls never attach the same footer
     * twice; this variant leaves only the empty footer attached.
     */
    public void setHiddenFootView() {
        removeFooterView(footerView);
        removeFooterView(emptyFooterView);
        addFooterView(emptyFooterView);

        tipText.setVisibility(View.GONE);
    }

    /**
     * Mirror of setHiddenFootView that leaves only the load-more footer attached; both hide the
     * tip text.
     */
    public void setAddFootView() {
        removeFooterView(emptyFooterView);
        removeFooterView(footerView);
        addFooterView(footerView);

        tipText.setVisibility(View.GONE);
    }
}

/*
 * Builds a category tab as a vertical, centred LinearLayout: a label sits above a thin underline,
 * and the tab carries the MarketCategoryInfo it stands for. All three constructors run the same
 * init, so the child views exist however the view is created. Callers then set the label text and
 * colour, toggle the underline to mark the chosen tab, and attach or read back the category info.
 */
package com.milaren.kuaidian.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.MarketCategoryInfo;

/**
 * 设置市场二级类目页的 类目分类button class
 */
public class SecondCategoryButton extends LinearLayout {

    private TextView categoryNameText;   //二级分类的名称文字视图
    private View indicator;              //下边的线
    private MarketCategoryInfo marketCategoryInfo;


    public SecondCategoryButton(Context context) {
        super(context);
        init(context);
    }

    public SecondCategoryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecondCategoryButton(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        init(context);
    }

    private void init(Context context){

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        categoryNameText = new TextView(context);
        LinearLayout.LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not density-scaled, so the space around the label looks
        // smaller on denser screens.
        textParams.setMargins(15, 5, 10, 5);
        categoryNameText.setGravity(Gravity.CENTER);
        // The int overload of setTextSize uses scaled pixels, so this is 11sp.
        categoryNameText.setTextSize(11);
        categoryNameText.setTextColor(getResources().getColor(R.color.text_gray));

        indicator = new View(context);
        indicator.setBackgroundColor(getResources().getColor(R.color.orange));
        // INVISIBLE rather than GONE keeps the strip in the layout, so showing it on the selected
        // tab does not change the button's height.
        indicator.setVisibility(View.INVISIBLE);
        // The line is a fixed 5 pixels high, and the 10-pixel side margins inset it from the
        // button edges.
        LinearLayout.LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT,5);
        indicatorParams.setMargins(10,0,10,0);

        addView(categoryNameText, textParams);
        addView(indicator,indicatorParams);
        invalidate();

        // Starts as an empty object, so getMarketCategoryInfo returns non-null until a caller
        // replaces it.
        marketCategoryInfo = new MarketCategoryInfo();

    }

    public void setCategoryNameText(int resId){
        if(categoryNameText!=null){categoryNameText.setText(resId);}
    }

    public void setCategoryNameText(String text){
        if(categoryNameText!=null){categoryNameText.setText(text);}
    }

    public void setCategoryTextColor(int color){
        if(categoryNameText!=null){categoryNameText.setTextColor(color);}
    }

    public void setCategoryTextColor(ColorStateList colors){
        if(categoryNameText!=null){categoryNameText.setTextColor(colors);}
    }

    public void setIndicatorVisibility(int visibility){
        if(indicator!=null){indicator.setVisibility(visibility);}
    }

    public MarketCategoryInfo getMarketCategoryInfo() {
        return marketCategoryInfo;
    }

    public void setMarketCategoryInfo(MarketCategoryInfo marketCategoryInfo) {
        this.marketCategoryInfo = marketCategoryInfo;
    }
}

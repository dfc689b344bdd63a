package com.milaren.kuaidian.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

//自定义分享操作图标的设置类
public class CustomerLogo {
	//初始化时的图片
	public Bitmap enableLogo;
	//点击后的效果
	public Bitmap disableLogo;
	//图标下面的文字
	public String label;
	//操作图标的点击事件
	public View.OnClickListener listener;
}

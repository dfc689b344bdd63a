/*
 * Receives share data keyed by platform, each with its own parameter map.
 */
package com.milaren.kuaidian.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

//自定义的回调接口
public interface ThemeShareCallback {
	void doShare(HashMap<Platform, HashMap<String, Object>> shareData);
}

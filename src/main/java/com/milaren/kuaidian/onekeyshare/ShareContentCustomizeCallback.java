/*
 * Callback that lets the client tailor the share parameters for each target platform.
 */
package com.milaren.kuaidian.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	/** 在客户端回调中根据不同的平台定制不同的分享内容 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}

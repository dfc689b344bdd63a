// Stand-in for the ShareSDK share service (cn.sharesdk), which no registry serves: knows the platforms
// SinaWeibo and QZone; nothing leaves the machine.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();

    static {
        platforms.put(SinaWeibo.NAME, new SinaWeibo());
        platforms.put(QZone.NAME, new QZone());
    }

    /** 可重复调用 */
    public static void initSDK(Context context) {
    }

    /** 按名称取平台（SinaWeibo.NAME、QZone.NAME），未知名称返回 null；同名总是同一个对象 */
    public static Platform getPlatform(String name) {
        return platforms.get(name);
    }
}

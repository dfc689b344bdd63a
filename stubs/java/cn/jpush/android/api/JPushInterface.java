// Stand-in for the JPush push client (cn.jpush.android.api), which no registry serves: keeps the tags set last
// and reports success; nothing leaves the machine.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static Set<String> tags = new LinkedHashSet<String>();

    /** 保存标签，随后在主线程以 0（成功）回调 */
    public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
        final Set<String> kept = new LinkedHashSet<String>(tags);
        JPushInterface.tags = kept;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, null, kept);
            }
        });
    }

    /** 最近一次 setTags 设置的标签 */
    public static Set<String> getTags() {
        return tags;
    }
}

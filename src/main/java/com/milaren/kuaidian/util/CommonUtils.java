/*
 * Static helpers for the app's UI and session handling: timestamp and number formatting, clipboard
 * copy, a photo-choice popup and a pay dialog, ListView height fitting, MD5 signing and login
 * state. Login state lives in two places that these methods keep in step: string keys in the
 * APP_PREF preferences file, written through PreferenceUtils, and cookies in the application's
 * persistent cookie store. settingLoginInfo writes the preferences, copies the task's cookies and
 * registers a push tag, and clearLoginInfo removes the preferences and cookies. checkForReLogin
 * calls clearLoginInfo when a response carries a specific code, then sends the user to the login
 * screen. generateMD5Link relies on crypt_id and domain having been saved at login.
 */
package com.milaren.kuaidian.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.LoginInfo;
import com.milaren.kuaidian.domains.UserInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.ui.activities.LoginEnterPhoneActivity;
import com.milaren.kuaidian.util.Cookie.PersistentCookieStore;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;

/***
 * 通用工具类
 */
public class CommonUtils {

    /**
     * Used only by the one-argument string overload of timeStamp2Date; HH is the 24-hour clock, so
     * afternoon hours show as 13 to 23.
     */
    private static String defaultDateFormat = "yyyy/MM/dd HH:mm:ss";

    /***
     * 将时间戳转为日期显示
     * @param timestampString 秒级时间戳
     * @return
     */
    public static String timeStamp2Date(String timestampString) {
        // The input is in seconds, and multiplying by 1000 gives the milliseconds that Date
        // expects, e.g. "90" becomes 90000. Long.parseLong throws NumberFormatException on null,
        // empty or non-integer text such as "12.5".
        Long timestamp = Long.parseLong(timestampString) * 1000;
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads; output uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(defaultDateFormat);//这里设置日期格式
        //转换日期输出
        return sdf.format(new Date(timestamp));
    }

    /***
     * 将时间戳转为日期显示
     * @param timestamp 秒级时间戳
     * @return
     */
    public static Date timeStamp2Date(Long timestamp) {
        // Uses the same seconds-to-milliseconds scaling as the string overloads; a null timestamp
        // throws NullPointerException when it is unboxed.
        return new Date(timestamp * 1000);
    }


    /***
     * 将时间戳转为日期显示
     * @param timestampString 秒级时间戳
     * @param dateFormat      显示的日期格式
     * @return
     */
    public static String timeStamp2Date(String timestampString, String dateFormat) {
        // Works like the one-argument overload, but the caller supplies the SimpleDateFormat
        // pattern; an invalid pattern throws IllegalArgumentException.
        Long timestamp = Long.parseLong(timestampString) * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);//这里设置日期格式
        //转换日期输出
        return sdf.format(new Date(timestamp));
    }

    /***
     * 格式化double数据显示
     * @param dou 数字
     * @param pattern 格式 (1) "0.00"  表示精确到小数点两位（遇位补0） (2) "0.##"  表示精确到小数点两位
     * @return
     */
    public static String formatDouble(Double dou, String pattern) {
        // DecimalFormat uses the default locale's symbols, so the decimal separator may not be "."
        // on every device. With "0.00", 1.5 gives "1.50"; with "0.##", 1.5 gives "1.5" and 2.0
        // gives "2". Rounding follows DecimalFormat's default HALF_EVEN mode.
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(dou);
    }

    /***
     * 格式化Float数据显示
     * @param floatString 数字
     * @param pattern 格式 (1) "0.00"  表示精确到小数点两位（遇位补0） (2) "0.##"  表示精确到小数点两位
     * @return
     */
    public static String formatFloat(Float floatString, String pattern) {
        // Going through Float.toString keeps the short decimal form. 0.1f becomes the double 0.1,
        // whereas direct widening would give 0.10000000149011612 and could round differently at
        // the last digit.
        Double dou = Double.parseDouble(floatString.toString());
        return formatDouble(dou, pattern);
    }

    /***
     * 格式化Float数据显示
     * @param douString 数字
     * @param pattern 格式 (1) "0.00"  表示精确到小数点两位（遇位补0） (2) "0.##"  表示精确到小数点两位
     * @return
     */
    public static String formatDoubleString(String douString, String pattern) {
        // Throws NumberFormatException for text that is not a number and NullPointerException for
        // null.
        Double dou = Double.parseDouble(douString);
        return formatDouble(dou, pattern);
    }

    /***
     * 判断字符串是否为空
     * @param stringToCheck 原字符串
     * @return
     */
    public static boolean isEmpty(String stringToCheck) {

        // The literal text "null" also counts as empty, but whitespace such as " " does not, since
        // nothing is trimmed. The null test must come first so that equals is never called on
        // null.
        return stringToCheck == null || stringToCheck.equals("null") || stringToCheck.isEmpty();
    }

    /***
     * 复制指定文本到剪贴板
     * @param context 上下文
     * @param content 复制内容
     */
    public static void copy(Context context, String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever is on the system clipboard with content as plain text.
        cmb.setText(content);
    }

    /***
     * 显示相机popWindow
     * @param context 上下文
     * @param headTitle  顶部标题
     * @param listener   点击事件
     * @return PopupWindow
     */
    public static PopupWindow showPhotoPopupWindow(Context context, String headTitle, View.OnClickListener listener) {

        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(context).inflate(R.layout.photo_pop_window, null);

        // findViewById returns null for an id missing from photo_pop_window, and the setter calls
        // below would then throw NullPointerException.
        RelativeLayout rlAddContainer = (RelativeLayout) contentView.findViewById(R.id.rl_container);
        TextView tvPopLabel = (TextView) contentView.findViewById(R.id.tv_pop_label);
        tvPopLabel.setText(headTitle);
        TextView tvTakePhoto = (TextView) contentView.findViewById(R.id.tv_take_photo);
        TextView tvChooseAlbum = (TextView) contentView.findViewById(R.id.tv_choose_from_album);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        // A single listener serves the container and all three text rows. The caller tells them
        // apart by view id (rl_container, tv_take_photo, tv_choose_from_album, tv_cancel) and
        // decides for itself when to dismiss.
        rlAddContainer.setOnClickListener(listener);
        tvTakePhoto.setOnClickListener(listener);
        tvChooseAlbum.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);

        // The popup spans the full width, and its height fits the inflated layout. It is only
        // built here; the caller must show it, e.g. with showAtLocation.
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable lets the popup take key input such as the back key; the ColorDrawable set next
        // has the default transparent color.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        return popupWindow;
    }

    /***
     * 保存cookie
     * @param task
     */
    public static void saveCookies(CommonTask task) {
        // This is the application-wide persistent store, the same one clearCookies empties.
        PersistentCookieStore myCookieStore = KuaiDianApplication.getPersistentCookieStore();
        // Reads whatever cookies the task's HTTP client has collected, so call this after the
        // task's request has finished; each cookie is added to the persistent store in turn.
        List<Cookie> cookies = task.getHttpClient().getCookieStore().getCookies();

        // 存储Cookie到本地
        for (Cookie cookie : cookies) {
            myCookieStore.addCookie(cookie);
        }
    }

    /***
     * 清除cookie
     */
    public static void clearCookies() {
        // Only the persistent store is emptied; cookies still held by a task's HTTP client are not
        // touched.
        PersistentCookieStore myCookieStore = KuaiDianApplication.getPersistentCookieStore();
        List<Cookie> cookies = myCookieStore.getCookies();

        // 删除本地保存的Cookie
        for (Cookie cookie : cookies) {
            myCookieStore.deleteCookie(cookie);
        }
    }

    /***
     * 保存登录信息到全局参数
     * @param context 上下文
     * @param loginInfo  登陆信息
     */
    public static void saveLoginInfo2Pref(Context context, LoginInfo loginInfo) {
        // A null loginInfo writes nothing and leaves the earlier values in place.
        if (loginInfo != null) {
            // These keys mirror deleteLoginInfo: a key added here must also be cleared there, or
            // it will survive logout.
            PreferenceUtils.setString(context, "id", loginInfo.getId(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "username", loginInfo.getUserName(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "domain", loginInfo.getDomain(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "fx_payed", loginInfo.getFxPayed(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "own_goods", loginInfo.getOwnGoods(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "shopname", loginInfo.getShopName(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "login_ct", loginInfo.getLoginCount(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "crypt_id", loginInfo.getCryptId(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "rong_cloud_user_id", loginInfo.getRongCloudUserId(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "rong_cloud_token", loginInfo.getRongCloudToken(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "role", loginInfo.getRole(), ConstantUtils.APP_PREF);
            // Resetting has_relogin on every saved login re-arms checkForReLogin, so the next
            // session expiry can redirect again.
            PreferenceUtils.setBoolean(context, "has_relogin", false, ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "user_code", loginInfo.getUserCode(), ConstantUtils.APP_PREF);
        }
    }

    /***
     * 保存用户信息
     * @param context
     * @param userInfo
     */
    public static void saveUserInfo2Pref(Context context, UserInfo userInfo) {

        // A null userInfo writes nothing; the three keys match those cleared in deleteUserInfo.
        if (userInfo != null) {
            PreferenceUtils.setString(context, "user_id", userInfo.getUserId(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "nick_name", userInfo.getNickName(), ConstantUtils.APP_PREF);
            PreferenceUtils.setString(context, "portrait", userInfo.getPortrait(), ConstantUtils.APP_PREF);
        }
    }

    /***
     * 删除用户信息
     * @param context
     */
    public static void deleteUserInfo(Context context) {

        // Writing null through PreferenceUtils clears each key, and this key list must match
        // saveUserInfo2Pref.
        PreferenceUtils.setString(context, "user_id", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "nick_name", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "portrait", null, ConstantUtils.APP_PREF);
    }

    /***
     * 删除登录信息
     * @param context
     */
    public static void deleteLoginInfo(Context context) {

        // Clears the same twelve string keys that saveLoginInfo2Pref writes.
        PreferenceUtils.setString(context, "id", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "username", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "domain", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "fx_payed", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "own_goods", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "shopname", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "login_ct", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "crypt_id", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "rong_cloud_user_id", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "rong_cloud_token", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "role", null, ConstantUtils.APP_PREF);
        PreferenceUtils.setString(context, "user_code", null, ConstantUtils.APP_PREF);
        // has_relogin goes back to false here, which is why checkForReLogin writes true only after
        // calling clearLoginInfo.
        PreferenceUtils.setBoolean(context, "has_relogin", false, ConstantUtils.APP_PREF);
    }

    /***
     * 验证手机号格式
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
        // Matches exactly 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more. For
        // example, "13800000000" passes, while "12800000000" and the 12-digit "138000000001" fail.
        // A null argument throws NullPointerException in matcher, and the pattern is compiled anew
        // on every call.
        Pattern p = Pattern
                .compile("^[1][34578]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /***
     * 设置登录数据到应用信息
     * @param context
     * @param loginInfo
     * @param task
     */
    public static void settingLoginInfo(Context context, LoginInfo loginInfo, CommonTask task) {
        // Runs in order: preferences first, then cookies from the finished login task, then the
        // push tag. loginInfo must be non-null, because its user name is read below even though
        // saveLoginInfo2Pref tolerates null.
        saveLoginInfo2Pref(context, loginInfo);

        // 保存Cookie
        saveCookies(task);

        //极光推送标识
        LinkedHashSet<String> tagsSet = new LinkedHashSet<String>();
        // The push tag set holds only the user name.
        tagsSet.add(loginInfo.getUserName());

        JPushInterface.setTags(context, tagsSet, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.i("JPush", "Tag set success!");
            }
        });
    }

    /***
     * 清除登录信息，清除cookie，退出登录
     * @param context
     */
    public static void clearLoginInfo(Context context) {
        // Clears login preferences, then cookies, then user info; has_relogin ends up false
        // through deleteLoginInfo.
        deleteLoginInfo(context);
        clearCookies();
        deleteUserInfo(context);
    }

    /***
     * 根据控件内容重新配置ListView高度
     * 
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, and the layout params are left
        // untouched.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // getView is called with no recycled view, so each row is inflated fresh just to be
            // measured.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // without any width constraint.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds the rows plus one divider between each pair. For example, three rows of 100 px with
        // a 2 px divider give 300 + 2×2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * MD5加密算法，返回32位小写十六进制字符串
     *
     * @param inStr,
     * @return 字符串
     */
    public static String string2MD5(String inStr) {
        MessageDigest md5 = null;
        try {
            // If MD5 is unavailable the method logs the error and returns "", so callers get an
            // empty signature rather than an exception.
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        char[] charArray = inStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        // Each char is cast to one byte, keeping only its low 8 bits; for ASCII letters and digits
        // this equals their UTF-8 bytes.
        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns a signed byte into the range 0 to 255, e.g. -1 becomes 255,
            // which prints as "ff".
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads values below 16 to two digits, e.g. 10 becomes "0a", so the 16 digest bytes
            // always give 32 lowercase hex characters.
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /***
     * 生成MD5带参数链接
     * @param context
     * @param headLink 链接头
     * @return
     */
    public static String generateMD5Link(Context context, String headLink) {
        // Both values come from the last saved login and fall back to "" when absent.
        String crypt_id = PreferenceUtils.getString(context, "crypt_id", "", ConstantUtils.APP_PREF);
        String domain = PreferenceUtils.getString(context, "domain", "", ConstantUtils.APP_PREF);

        // Uses seconds rather than milliseconds, matching the timestamp unit used elsewhere in
        // this class.
        long currentTime = System.currentTimeMillis() / 1000;
        String t = currentTime + "";
        // The signature covers crypt_id, domain and t joined in that order with no separator;
        // domain is signed but never sent. For example, crypt_id "ab", domain "x" and t "100" hash
        // the text "abx100".
        String sign = string2MD5(crypt_id + domain + t);

        StringBuilder sb = new StringBuilder();
        // A "?" is appended to headLink, so headLink must not already carry a query string. The
        // result looks like headLink?sid=ab&t=100&sign= followed by 32 hex characters, with values
        // appended as they are.
        sb.append(headLink).append("?")
                .append("sid=" + crypt_id + "&")
                .append("t=" + t + "&")
                .append("sign=" + sign);

        return sb.toString();
    }

    /***
     * 验证是否需要重新登陆
     * @param response
     * @param context
     */
    public static void checkForReLogin(Response response, Context context) {

        // A null response is ignored.
        if (response != null) {

            if (response.hasKey("code")) {
                // Only this exact code string triggers the redirect; any other code, or a missing
                // code key, does nothing.
                if (response.getString("code").equals("10011")) {

                    // has_relogin defaults to false. Once it is true, later responses with the
                    // same code neither clear state again nor open another login screen.
                    Boolean hasReLogin = PreferenceUtils.getBoolean(context, "has_relogin", false, ConstantUtils.APP_PREF);
                    if (!hasReLogin) {

                        // Clearing must come first, because deleteLoginInfo writes has_relogin as
                        // false and the true flag has to be written afterwards.
                        clearLoginInfo(context);
                        if (response.hasKey("msg")) {
                            if (!CommonUtils.isEmpty(response.getString("msg"))) {
                                // The server's msg text is shown only when the key exists and the
                                // value is not empty by isEmpty's rules.
                                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }

                        KuaiDianApplication.getInstance().clearAllActivity();

                        // Written after clearLoginInfo so it is not overwritten; it stays true
                        // until the next saveLoginInfo2Pref or deleteLoginInfo.
                        PreferenceUtils.setBoolean(context, "has_relogin", true, ConstantUtils.APP_PREF);
                        // The login screen is started from the given context, and the intent
                        // carries no extra flags.
                        Intent intent = new Intent(context, LoginEnterPhoneActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /***
     * 创建支付对话框
     * @param context
     * @param listener
     * @return
     */
    public static Dialog createPayDialog(Context context, View.OnClickListener listener) {
        Dialog payDialog = new Dialog(context);
        // Removes the title bar; this must happen before setContentView below.
        payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        payDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        // This call replaces the BitmapDrawable background set just above with a transparent
        // color, so only the dialog_pay layout's own background shows.
        payDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        payDialog.setContentView(contentView);
        TextView tvPay = (TextView) contentView.findViewById(R.id.tv_pay);
        // Only tv_pay gets the listener; nothing else in dialog_pay is wired here.
        tvPay.setOnClickListener(listener);

        Window dialogWindow = payDialog.getWindow();
        //动画
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);

        // 获取屏幕宽、高用
        WindowManager m = ((Activity) context).getWindowManager();
        // The cast means context must be an Activity, otherwise a ClassCastException is thrown.
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        // Sets the width to 90% of the display width, e.g. 1080 px becomes 972 px. The dialog is
        // returned without being shown.
        p.width = (int) (d.getWidth() * 0.9);
        dialogWindow.setAttributes(p);

        return payDialog;
    }

}

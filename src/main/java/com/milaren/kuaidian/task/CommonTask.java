/*
 * Wraps account, media, sharing, versioning and payment calls to a remote HTTP API. Each public
 * method puts form fields into the inherited requestParams, sends them through the inherited
 * httpUtils, and relays the asynchronous outcome to an ICallback. The relay follows one pattern:
 * onStart is forwarded, a successful HTTP reply is wrapped in a Response and sent either to
 * onDataSuccess (with a typed result) or to onDataError, and a transport failure goes to
 * onFailure. Only uploadImageByPost builds a new RequestParams; every other method adds to
 * whatever requestParams already holds, so earlier fields ride along unless the base class clears
 * them. The payload passed to onDataSuccess differs per method, so each caller must know which
 * type to expect.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.BrandShareInfo;
import com.milaren.kuaidian.domains.LoginInfo;
import com.milaren.kuaidian.domains.PhoneInfo;
import com.milaren.kuaidian.domains.ShopCodeInfo;
import com.milaren.kuaidian.domains.UserInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.io.File;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTask extends BaseTask {

    /**
     * Exposes the inherited httpClient, for example so a caller can reuse the same client instance
     * this task uses.
     */
    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    //上传图片
    public void uploadImageByPost(int uploadType, String imagePath, final ICallback callback) {
        // Replaces the shared requestParams with a fresh instance, so fields left by earlier calls
        // are not sent with the upload; no other method here does this.
        requestParams = new RequestParams();
        requestParams.addBodyParameter("platform", "Android");
        // The int is turned into a string form field by concatenation, so an uploadType of 3 is
        // sent as "3".
        requestParams.addBodyParameter("uploadtype", uploadType + "");
        // The file part's name is the path with every slash removed, so "/sdcard/pic/a.jpg"
        // becomes "sdcardpica.jpg"; the file is declared as "image/jpg" whatever its real format.
        requestParams.addBodyParameter(imagePath.replace("/", ""), new File(imagePath), "image/jpg");

        // Because a File body part is present, this POST goes out as a multipart form rather than
        // a plain urlencoded body.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/upload/upload_image", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // Every callback hook in this class checks for null, so passing a null callback is
                // allowed; the request is still sent and its result is discarded.
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The raw HTTP body is wrapped in Response before any check, and this happens even
                // when no callback was given.
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        // If the server reports success but sends no "img_url" key, none of the
                        // callback's result hooks is called, so the caller only ever sees onStart.
                        if (response.hasKey("img_url")) {
                            try {
                                // The server returns the uploaded image URL as the first element
                                // of an array. Only that string is delivered. A JSONException is
                                // printed and no callback fires.
                                String imageURL = response.getJsonArray("img_url").getString(0);
                                callback.onDataSuccess(imageURL);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A business-level failure (isSuccess false) hands the whole Response to
                        // the caller so it can read the server's error details.
                        callback.onDataError(response);
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    // Network or HTTP-level failure; the xUtils exception and message are passed
                    // through unchanged.
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    //使用邀请码注册
    public void registerWithInvitationCodeByPost(String phone, String pwd, String invite_code, final ICallback callback) {
        // Appends to the inherited requestParams rather than creating a new one, so any fields
        // already in it are sent as well.
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("username", phone);
        requestParams.addBodyParameter("password", pwd);
        // The invitation code is sent under the "user_code" field name.
        requestParams.addBodyParameter("user_code", invite_code);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/register_user", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        // No parsing is done on success; the caller receives the raw Response
                        // object and extracts what it needs.
                        callback.onDataSuccess(response);
                    } else {
                        //注册失败
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    //注册手机号码检查
    public void GetUserRegisterPhoneInfo(String Phone , final ICallback callback){

        // Sends only the phone as "username" to the check endpoint. On success it delivers a
        // PhoneInfo built from the whole Response, not from a "data" sub-object.
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("username", Phone);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/check_register_phone", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        PhoneInfo phoneInfo = new PhoneInfo(response);
                        callback.onDataSuccess(phoneInfo);
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * Same request shape and PhoneInfo result as GetUserRegisterPhoneInfo, but aimed at the
     * phone-info endpoint instead of the registration check.
     */
    public void getPhoneInfoByPost(String phone, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("username", phone);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/get_phone_info", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        PhoneInfo phoneInfo = new PhoneInfo(response);
                        callback.onDataSuccess(phoneInfo);
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * Requests an SMS code for the given phone. On success the raw Response is delivered, so any
     * code the server returns must be read by the caller.
     */
    public void getSmsCodeByPost(String phone, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("username", phone);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/send_sms_code", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        callback.onDataSuccess(response);
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * Unlike getSmsCodeByPost, a success here extracts the "smscode" string and delivers just that
     * string to onDataSuccess.
     */
    public void getForgotPswSmsCodeByPost(String phone, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("username", phone);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/send_find_password_sms_code", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        // No hasKey check precedes this read, so what arrives when "smscode" is
                        // absent depends on Response.getString.
                        String smsCode = response.getString("smscode");
                        callback.onDataSuccess(smsCode);
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * Only the code itself and the platform are added. Any phone or session link the server needs
     * must come from fields already in requestParams or from the client's session state.
     */
    public void checkSmsCodeByPost(String smscode, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("smscode", smscode);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/check_sms_code", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        callback.onDataSuccess(response);
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * Both the new password and its confirmation are sent as separate fields ("newpassword",
     * "confirmation"). Any match check between them is not done here.
     */
    public void resetForgotPswByPost(String phone, String smsCode, String newPsw, String confirmNewpsw, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("username", phone);
        requestParams.addBodyParameter("smscode", smsCode);
        requestParams.addBodyParameter("newpassword", newPsw);
        requestParams.addBodyParameter("confirmation", confirmNewpsw);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/rename_password_by_verify_code", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        callback.onDataSuccess(response);
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * No username is added, unlike resetForgotPswByPost. The old password is sent as "password"
     * and the account is identified only by whatever requestParams or the HTTP client already
     * carries.
     */
    public void resetPasswordByPost(String oldPsw, String newPsw, String confirmPsw, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("password", oldPsw);
        requestParams.addBodyParameter("newpassword", newPsw);
        requestParams.addBodyParameter("confirmation", confirmPsw);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/reset_password", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        callback.onDataSuccess(response);
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * On success the "data" object is parsed into a LoginInfo, which is the only payload
     * delivered. The JSON parsing and the LoginInfo constructor share one try, so a JSONException
     * from either is printed and no callback fires.
     */
    public void loginByPost(String userName, String userPsw, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("username", userName);
        requestParams.addBodyParameter("password", userPsw);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/login", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        // A success without a "data" key ends silently: neither onDataSuccess nor
                        // onDataError is called.
                        if (response.hasKey("data")) {
                            try {
                                JSONObject jsonObject = response.getJsonObject("data");
                                LoginInfo loginInfo = new LoginInfo(jsonObject);
                                callback.onDataSuccess(loginInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //登陆失败
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * Sends only the phone number. The reply is handled exactly as in loginByPost, yielding a
     * LoginInfo from "data".
     */
    public void loginThroughSmsByPost(String phone, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("username", phone);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/login_through_sms", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        if (response.hasKey("data")) {
                            try {
                                JSONObject jsonObject = response.getJsonObject("data");
                                LoginInfo loginInfo = new LoginInfo(jsonObject);
                                callback.onDataSuccess(loginInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //登陆失败
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * Despite the method name, the request is a POST, and "platform" is added as a query-string
     * parameter rather than a body field. A success delivers the raw Response.
     */
    public void logoutByGet(final ICallback callback) {
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/user/logout", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        callback.onDataSuccess(response);
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    //获取店铺二维码信息
    public void getShopCodeInfo(final ICallback callback) {
        // Adds no fields of its own before sending, so the POST carries only what requestParams
        // already holds. A "data" object is turned into a ShopCodeInfo.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/index/get_user_share_info", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        if (response.hasKey("data")) {
                            try {
                                JSONObject jsonObject = response.getJsonObject("data");
                                ShopCodeInfo shopCodeInfo = new ShopCodeInfo(jsonObject);
                                callback.onDataSuccess(shopCodeInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    public void getBrandInvitationInfo(final ICallback callback) {
        // Same flow as getShopCodeInfo, with no fields added, but against the brand-share
        // endpoint. The "data" object becomes a BrandShareInfo.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/supplier/share_qr_code_for_brand", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        if (response.hasKey("data")) {
                            try {
                                JSONObject jsonObject = response.getJsonObject("data");
                                BrandShareInfo brandShareInfo = new BrandShareInfo(jsonObject);
                                callback.onDataSuccess(brandShareInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    //检查版本信息
    public void checkVersion(final ICallback callback) {
        // A GET, with "platform" in the query string. A success with "data" hands the raw
        // JSONObject to the caller instead of a domain object.
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shopapp.example/index/get_app_latest_version", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        if (response.hasKey("data")) {
                            // Not wrapped in try, unlike the other "data" readers in this class.
                            // The caller receives the JSONObject itself and must read the version
                            // fields.
                            JSONObject jsonObject = response.getJsonObject("data");
                            callback.onDataSuccess(jsonObject);
                        }
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * Records a share event: the shared URL goes as "share_url" and the target name passed as
     * hostTitle goes as "share_to". A success delivers the raw Response.
     */
    public void addShareLog(String shareURL , String hostTitle , final ICallback callBack) {

        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("share_url", shareURL);
        requestParams.addBodyParameter("share_to", hostTitle);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/index/share_times_stat", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callBack != null) {
                    if (response.isSuccess()) {
                        callBack.onDataSuccess(response);
                    } else {
                        callBack.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callBack != null) {
                    callBack.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * Sends user_id and platform as query parameters on a GET to the IM endpoint and parses its
     * "data" object into a UserInfo.
     */
    public void getUserInfoByGet(String userid, final ICallback callback) {
        requestParams.addQueryStringParameter("user_id", userid);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shopapp.example/IM/get_rong_cloud_token", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        if (response.hasKey("data")) {
                            try {
                                JSONObject jsonObject = response.getJsonObject("data");
                                UserInfo userInfo = new UserInfo(jsonObject);
                                callback.onDataSuccess(userInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    public void getThresholdPayCharge ( String token , final ICallback callBack){
        // The value passed in as token is sent under the "channel" field, not a token field.
        requestParams.addBodyParameter("channel" , token);
        requestParams.addBodyParameter("platform", "Android");

        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/fx_threshold_pay/create_charge", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callBack != null) {
                    if (response.isSuccess()) {
                        // The "charge" value is read as a plain string and delivered as is. If the
                        // key is missing on a success, no callback fires.
                        if (response.hasKey("charge")){
                            String charge = response.getString("charge");
                            callBack.onDataSuccess(charge);
                        }
                    } else {
                        callBack.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callBack != null) {
                    callBack.onFailure(error, msg);
                }
            }
        });
    }
}

/*
 * Final registration step: it sends an SMS code, then chains the server calls that register the
 * user and log them in. On open, initView reads the "userName" extra, disables the resend button,
 * starts a countdown and requests a code without any tap. Tapping register starts a chain in which
 * each call is made from the previous callback's onDataSuccess: check SMS code, then register with
 * password and invitation code, then log in, then open MainActivity or CreateStoreActivity. A
 * failed or rejected step closes the loading dialog and the chain stops there. Error responses
 * also show their message.
 */
package com.milaren.kuaidian.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.LoginInfo;
import com.milaren.kuaidian.helpers.TimerDownHelper;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.mystore.CreateStoreActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

public class RegisterSettingPswActivity extends BaseActivity implements View.OnClickListener {
  
  private CommonTask commonTask;
  private EditText etVerifyCode;
  private EditText etPsw;
  private EditText etInvitationCode;
  private ImageView ivPswDelete;
  private ImageView ivInvitationCodeDelete;
  private TextView tvRetryCode;
  private TextView tvRegister;
  /**
   * The number from the previous screen. It is used for the SMS request, the registration call and
   * the login call.
   */
  private String userName;
  /**
   * Created once in initView, restarted on every resend tap and cancelled in onDestroy.
   */
  private TimerDownHelper timerDownHelper;
  
  
  /**
  * Activity创建时初始化，配置导航名称、初始化界面等
  */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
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
    return R.layout.ac_new_setting_psw;
  }

  @Override
  protected void onNetworkConnected(NetUtils.NetType type) {

  }

  @Override
  protected void onNetworkDisConnected() {

  }

  @Override
  protected View getLoadingTargetView() {
    return null;
  }

  //页面初始化
  private void initView() {
    // Read before anything else, because the automatic SMS request at the end of this method sends
    // it.
    userName = getIntent().getStringExtra("userName");
    titleBarContainerLeft.setOnClickListener(this);
    titleBarTextCenter.setText("注册");
  
    commonTask = new CommonTask();
  
    tvRetryCode = (TextView) findViewById(R.id.tv_retry_code);
    tvRegister = (TextView) findViewById(R.id.tv_register);
    tvRetryCode.setOnClickListener(this);
    tvRegister.setOnClickListener(this);
  
    etVerifyCode = (EditText) findViewById(R.id.et_code);
    etPsw = (EditText) findViewById(R.id.et_password);
    etInvitationCode = (EditText) findViewById(R.id.et_invitation_code);
    ivPswDelete = (ImageView) findViewById(R.id.iv_psw_delete);
    ivInvitationCodeDelete = (ImageView) findViewById(R.id.iv_invitation_code_delete);
    ivPswDelete.setOnClickListener(this);
    ivInvitationCodeDelete.setOnClickListener(this);
  
    etPsw.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
      }
    
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        //根据密码输入框内容是否为空，来确定是否显示图片
        if (etPsw.getText().length() > 0) {
          ivPswDelete.setVisibility(View.VISIBLE);
        } else {
          ivPswDelete.setVisibility(View.GONE);
        }
      }
    
      @Override
      public void afterTextChanged(Editable s) {
    
      }
    });
  
    etInvitationCode.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
      }
    
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        //根据邀请码输入框内容是否为空，来确定是否显示图片
        if (etInvitationCode.getText().length() > 0) {
          ivInvitationCodeDelete.setVisibility(View.VISIBLE);
        } else {
          ivInvitationCodeDelete.setVisibility(View.GONE);
        }
      }
    
      @Override
      public void afterTextChanged(Editable s) {
    
      }
    });
  
  
    // The resend button is disabled before the countdown starts. The helper is given tvRetryCode
    // itself, with 180 * 1000L = 180000 and 1000L.
    tvRetryCode.setEnabled(false);
    timerDownHelper = new TimerDownHelper(180 * 1000L, 1000L, this, tvRetryCode);
    timerDownHelper.start();
  
    // A code is requested as soon as the screen opens. The result goes to
    // GetRegisterSmsCodeCallback.
    commonTask.getSmsCodeByPost(userName, new GetRegisterSmsCodeCallback());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the countdown when the screen is destroyed. This must come after initView has run,
    // since that is where timerDownHelper is created.
    timerDownHelper.cancel();
  }

  //点击事件处理
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_title_left_container://返回按钮
        onBackPressed();
        break;
      case R.id.iv_psw_delete://删除密码图标
        etPsw.setText("");
        break;
      case R.id.iv_invitation_code_delete://删除邀请码图标
        etInvitationCode.setText("");
        break;
      case R.id.tv_register:
        //检查验证码有效性接口
        commonTask.checkSmsCodeByPost(etVerifyCode.getText().toString(), new CheckSmsCodeCallback());
        break;
      case R.id.tv_retry_code:
        //动态设置验证码按钮可用性
        tvRetryCode.setEnabled(false);
        //启动计时设置验证码
        timerDownHelper.start();
        //调用获取验证码接口
        commonTask.getSmsCodeByPost(userName, new GetRegisterSmsCodeCallback());
    }
  }

  //返回键
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Last step of the register chain, started from RegisterWithInvitationCodeCallback.
   */
  class LoginCallback implements ICallback {
    
    //数据开始获取时执行，打开loading dialog
    @Override
    public void onStart() {
      toggleLoadingDialog(true);
    }
  
    //数据获取失败时执行，关闭loading dialog
    @Override
    public void onFailure(HttpException error, String msg) {
      toggleLoadingDialog(false);
    }
  
    //数据获取成功时执行
    @Override
    public void onDataSuccess(Object obj) {
      toggleLoadingDialog(false);
      //获取登录信息
      LoginInfo loginInfo = (LoginInfo) obj;
      // The login info is stored through CommonUtils before the destination is chosen, so the next
      // screen starts after it is saved.
      CommonUtils.settingLoginInfo(mContext, loginInfo, commonTask);
      //判断用户所属是否有店
      if (!CommonUtils.isEmpty(loginInfo.getShopName())) {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
      } else {
        Intent intent = new Intent(mContext, CreateStoreActivity.class);
        startActivity(intent);
      }
    }
  
    //数据获取错误时执行
    @Override
    public void onDataError(Response response) {
      toggleLoadingDialog(false);
      CommonUtils.checkForReLogin(response, mContext);
      showToast(response.getMessage());
    }
  }

  /**
   * Handles the registration response. On success it continues the chain by logging in with the
   * same number and password.
   */
  class RegisterWithInvitationCodeCallback implements ICallback {

    //数据开始获取时执行，打开loading dialog
    @Override
    public void onStart() {
      toggleLoadingDialog(true);
    }

    //数据获取失败时执行，关闭loading dialog
    @Override
    public void onFailure(HttpException error, String msg) {
      toggleLoadingDialog(false);
    }

    //数据获取成功时执行
    @Override
    public void onDataSuccess(Object obj) {
      toggleLoadingDialog(false);
      // Login is attempted only if both the number and the password are non-empty. Otherwise the
      // chain ends after the dialog closes, with no message. The password is read from the field
      // at response time.
      if (!CommonUtils.isEmpty(userName) && !CommonUtils.isEmpty(etPsw.getText().toString())) {
        //登录操作
        commonTask.loginByPost(userName, etPsw.getText().toString(), new LoginCallback());
      }
    }

    //数据获取错误时执行
    @Override
    public void onDataError(Response response) {
      toggleLoadingDialog(false);
      CommonUtils.checkForReLogin(response, mContext);
      showToast(response.getMessage());
    }
  }

  //短信验证码获取回调
  class GetRegisterSmsCodeCallback implements ICallback {

    //数据开始获取时执行，打开loading dialog
    @Override
    public void onStart() {
      toggleLoadingDialog(true);
    }

    //数据获取失败时执行，关闭loading dialog
    @Override
    public void onFailure(HttpException error, String msg) {
      toggleLoadingDialog(false);
    }

    //数据获取成功时执行
    @Override
    public void onDataSuccess(Object obj) {
      toggleLoadingDialog(false);
      showToast("短信验证码发送成功！");
    }

    //数据获取错误时执行
    @Override
    public void onDataError(Response response) {
      toggleLoadingDialog(false);
      CommonUtils.checkForReLogin(response, mContext);
      showToast(response.getMessage());
    }
  }

  /**
   * Handles the SMS code check. Success starts registration, and an error or failure ends the
   * chain.
   */
  class CheckSmsCodeCallback implements ICallback {

    //数据开始获取时执行，打开loading dialog
    @Override
    public void onStart() {
      toggleLoadingDialog(true);
    }

    //数据获取失败时执行，关闭loading dialog
    @Override
    public void onFailure(HttpException error, String msg) {
      toggleLoadingDialog(false);
    }

    //数据获取成功时执行
    @Override
    public void onDataSuccess(Object obj) {
      toggleLoadingDialog(false);
      //调用带邀请码的注册接口
      commonTask.registerWithInvitationCodeByPost(userName, etPsw.getText().toString(), etInvitationCode.getText().toString(), new RegisterWithInvitationCodeCallback());
    }

    //数据获取错误时执行
    @Override
    public void onDataError(Response response) {
      toggleLoadingDialog(false);
      CommonUtils.checkForReLogin(response, mContext);
      showToast(response.getMessage());
    }
  }
}

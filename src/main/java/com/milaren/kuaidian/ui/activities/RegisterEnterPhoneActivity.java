/*
 * Collects a mobile number for registration, checks it locally, asks the server about that number
 * and then opens the code-entry screen. initView wires the listeners and fills the field from an
 * optional "userName" extra. onClick dispatches by view id, and only sends the request once
 * registerCheck passes. The inner ICallback classes show the loading dialog when a request starts
 * and hide it on every outcome. Both store the server result in the shared phoneInfo field and
 * read the field's current text when the response arrives, not when the request was sent.
 */
package com.milaren.kuaidian.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.PhoneInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

public class RegisterEnterPhoneActivity extends BaseActivity implements View.OnClickListener {
  
  private CommonTask commonTask;
  private EditText etUser;
  private ImageView ivUserDelete;
  private TextView tvAgree;
  private CheckBox cb_agree;
  private TextView tvNextStep;
  /**
   * Holds the PhoneInfo from the latest successful response. The "already registered" dialog's
   * confirm listener reads it later, when tapped.
   */
  private PhoneInfo phoneInfo;
  
  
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
    return R.layout.ac_new_register_enter_phone;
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

  private void initView() {
    titleBarContainerLeft.setOnClickListener(this);
    titleBarTextCenter.setText("注册");
  
    commonTask = new CommonTask();
  
    // Optional extra. If it is null or empty, the field simply starts blank.
    final String userName = getIntent().getStringExtra("userName");
  
    etUser = (EditText) findViewById(R.id.et_user);
    ivUserDelete = (ImageView) findViewById(R.id.iv_user_delete);
    tvAgree = (TextView) findViewById(R.id.tv_agree);
    cb_agree = (CheckBox) findViewById(R.id.cb_agree);
    tvNextStep = (TextView) findViewById(R.id.tv_next_step);
    ivUserDelete.setOnClickListener(this);
    tvAgree.setOnClickListener(this);
    tvNextStep.setOnClickListener(this);
  
    // Shows the clear icon only while the field has text. Because every text change passes through
    // here, clearing the field also hides the icon again.
    etUser.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
      }
    
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        //根据用户名输入框内容是否为空，来确定是否显示图片按钮
        if (etUser.getText().length() > 0) {
          ivUserDelete.setVisibility(View.VISIBLE);
        } else {
          ivUserDelete.setVisibility(View.GONE);
        }
      }
    
      @Override
      public void afterTextChanged(Editable s) {
    
      }
    });
  
    //从上一个界面获取到用户名，赋值给页面输入框，并使光标移动到文字末尾
    if (!CommonUtils.isEmpty(userName)) {
      // setText fires the watcher above, so a prefilled number shows the clear icon.
      // setSelection(length) puts the cursor after the last character, e.g. index 11 for an
      // 11-digit number.
      etUser.setText(userName);
      etUser.setSelection(userName.length());
    }
  }

  //点击事件处理
  @Override
  public void onClick(View v) {
    // The back arrow is matched by the title-bar container's id rl_title_left_container, not by an
    // id from this layout.
    switch (v.getId()) {
      case R.id.rl_title_left_container://返回键
        onBackPressed();
        break;
      case R.id.iv_user_delete://删除按钮
        // Empty text fires onTextChanged, which hides this icon.
        etUser.setText("");
        break;
      case R.id.tv_agree://注册协议链接
        Intent intent = new Intent(this, RegisterProtocolActivity.class);
        startActivity(intent);
        break;
      case R.id.tv_next_step:
        // Nothing is sent unless registerCheck passes. The result arrives in
        // GetRegisterPhoneInfoCallback.
        if (registerCheck()) {
          //调用获取用户注册手机信息接口
          commonTask.GetUserRegisterPhoneInfo(etUser.getText().toString(), new GetRegisterPhoneInfoCallback());
        }
        break;
    }
  }

  //返回键
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  //页面输入检查
  private boolean registerCheck() {
    // Checks run in order and only the first failure is shown: empty, then length not 11, then
    // CommonUtils.isMobileNO. For example, the 10-character "1380013800" stops at the length
    // check, so isMobileNO is never called for it.
    boolean valid = false;
    if (etUser.getText().toString().isEmpty()) {
      showToast(getResources().getString(R.string.user_empty));
    } else if (etUser.getText().toString().length() != 11) {
      //手机号长度限制
      showToast("您输入的手机号有误哦");
    } else if (!CommonUtils.isMobileNO(etUser.getText().toString())) {
      //手机号格式限制
      showToast("您输入的手机号格式有误哦");
    } else {
      valid = true;
    }
    return valid;
  }

  /**
   * Handles the response to GetUserRegisterPhoneInfo. onStart opens the loading dialog, and each
   * of the three outcomes closes it.
   */
  class GetRegisterPhoneInfoCallback implements ICallback {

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
      phoneInfo = (PhoneInfo) obj;
      //跳转到验证码页面
      Intent intent = new Intent(mContext, RegisterEnterCodeActivity.class);
      //用intent传递数据
      intent.putExtra("userName", etUser.getText().toString());
      // Only the isNeedCode flag and the number are forwarded here, not the whole PhoneInfo. The
      // number is read from the field at response time.
      intent.putExtra("isNeedCode", phoneInfo.getIsNeedCode());
      startActivity(intent);
    }

    //数据获取错误时执行
    @Override
    public void onDataError(Response response) {
      toggleLoadingDialog(false);
      // Runs CommonUtils.checkForReLogin on the response before the server's message is shown.
      CommonUtils.checkForReLogin(response, mContext);
      showToast(response.getMessage());
    }
  }

  /**
   * Branches on phoneInfo.getType(). "0" and "2" open the code screen and pass the whole PhoneInfo
   * plus the number, and "1" opens a dialog. Any other value only closes the loading dialog.
   */
  class GetPhoneInfoCallback implements ICallback {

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
      phoneInfo = (PhoneInfo) obj;
      if (phoneInfo.getType().equals("0")) {
        //直接跳转到验证码页面
        Intent intent = new Intent(mContext, RegisterEnterCodeActivity.class);
        //用intent传递数据
        intent.putExtra("phoneInfo", phoneInfo);
        intent.putExtra("userName", etUser.getText().toString());
        startActivity(intent);
      } else if (phoneInfo.getType().equals("1")) {
        //提醒用户此用户名已注册是否直接登录
        new SweetAlertDialog(mContext).setTitleText("温馨提示")
                .setContentText("此用户名已注册")
                .setConfirmText("直接登录").setCancelText("重新输入")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                  @Override
                  public void onClick(SweetAlertDialog sweetAlertDialog) {
                    //直接登录，登录页面
                    Intent intent = new Intent(mContext, LoginEnterPhoneActivity.class);
                    // Runs only when the user taps confirm, so it uses whatever phoneInfo and
                    // field text hold at that moment.
                    intent.putExtra("phoneInfo", phoneInfo);
                    intent.putExtra("userName", etUser.getText().toString());
                    startActivity(intent);
                    // Finishing this activity takes the registration screen off the back stack
                    // before the login screen shows.
                    RegisterEnterPhoneActivity.this.finish();
                    sweetAlertDialog.dismiss();
                  }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
          @Override
          public void onClick(SweetAlertDialog sweetAlertDialog) {
            //清空输入框，重新输入用户名
            etUser.setText("");
            sweetAlertDialog.dismiss();
          }
        }).setDismiiTouchOutside(true).show();
      } else if (phoneInfo.getType().equals("2")) {
        //跳转到验证码页面
        Intent intent = new Intent(mContext, RegisterEnterCodeActivity.class);
        //用intent传递数据
        intent.putExtra("phoneInfo", phoneInfo);
        intent.putExtra("userName", etUser.getText().toString());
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
}

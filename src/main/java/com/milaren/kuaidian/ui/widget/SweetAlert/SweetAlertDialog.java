/*
 * Alert dialog with a title, a message, confirm and cancel buttons, an optional spinner and an
 * optional input box. Each setter stores its value in a field and, once the views exist, also
 * applies it to the view. onCreate runs when the dialog is first shown: it inflates the layout,
 * looks up the views, then replays every stored value through the same setters. Because of this
 * replay, configuration works the same before or after show(). The type decides visibility: the
 * progress type shows the spinner and hides confirm, and the edit type shows the input box. Button
 * taps go to the matching listener, or dismiss the dialog when that listener is null.
 */
package com.milaren.kuaidian.ui.widget.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milaren.kuaidian.R;

/**
 * 提示对话框: a title, a message and confirm / cancel buttons. Type 5 is a spinning progress
 * dialog without buttons, type 6 adds an input box holding the given text. The builder methods
 * may be called before or after show().
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Any type other than PROGRESS_TYPE and EDIT_TYPE behaves as this normal type.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int PROGRESS_TYPE = 5;
    public static final int EDIT_TYPE = 6;

    private int mAlertType;
    private String mTitleText;
    private String mContentText;
    /**
     * Default button labels. They are applied in onCreate unless replaced by setConfirmText or
     * setCancelText.
     */
    private String mConfirmText = "确定";
    private String mCancelText = "取消";
    /**
     * False by default, so the cancel button stays hidden until showCancelButton(true) or
     * setCancelText is called.
     */
    private boolean mShowCancel;
    private String mEditTextString;
    private String mEditTextHint;
    /**
     * -1 means keep the input type from the layout; setEditTextInputType skips applying it.
     */
    private int mEditTextInputType = -1;

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private EditText mEditText;
    private ProgressBar mProgressBar;
    private Button mConfirmButton;
    private Button mCancelButton;

    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE, null);
    }

    /**
     * @param text 输入框的初始内容 for type 6, the message for the other types
     */
    public SweetAlertDialog(Context context, int alertType, String text) {
        super(context);
        mAlertType = alertType;
        if (alertType == EDIT_TYPE) {
            // For the edit type the text only prefills the input box; the message stays null, so
            // the content view is hidden unless setContentText is called.
            mEditTextString = text;
        } else if (text != null && text.length() > 0) {
            // Null or empty text leaves mContentText null, which keeps the content view hidden.
            mContentText = text;
        }
        setCancelable(true);
        // The back key cancels the dialog, but touching outside does not unless
        // setDismiiTouchOutside(true) is called.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sad_alert_dialog);

        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mContentTextView = (TextView) findViewById(R.id.content_text);
        mEditText = (EditText) findViewById(R.id.edit_text);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_dialog);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // Only confirm is tied to the type; the cancel button still follows mShowCancel, so a
        // progress dialog can still show cancel.
        mProgressBar.setVisibility(mAlertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        mConfirmButton.setVisibility(mAlertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        mEditText.setVisibility(mAlertType == EDIT_TYPE ? View.VISIBLE : View.GONE);
        if (mEditTextString != null) {
            mEditText.setText(mEditTextString);
            // Places the caret after the prefilled text.
            mEditText.setSelection(mEditTextString.length());
        }

        // Replays values stored before show now that the views exist. A null title or message
        // hides its view.
        setTitleText(mTitleText);
        setContentText(mContentText);
        mConfirmButton.setText(mConfirmText);
        mCancelButton.setText(mCancelText);
        showCancelButton(mShowCancel);
        setEditTextHint(mEditTextHint);
        setEditTextInputType(mEditTextInputType);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null) {
            mTitleTextView.setText(mTitleText);
            // Only null hides the title; an empty string leaves an empty but visible view.
            mTitleTextView.setVisibility(mTitleText != null ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        if (mContentTextView != null) {
            mContentTextView.setText(mContentText);
            mContentTextView.setVisibility(mContentText != null ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmButton != null) {
            mConfirmButton.setText(mConfirmText);
        }
        return this;
    }

    /**
     * Setting a cancel text also shows the cancel button.
     */
    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        if (mCancelButton != null) {
            mCancelButton.setText(mCancelText);
        }
        // Returns through showCancelButton(true), so setting a cancel text always makes the cancel
        // button visible.
        return showCancelButton(true);
    }

    public SweetAlertDialog showCancelButton(boolean isShow) {
        mShowCancel = isShow;
        if (mCancelButton != null) {
            mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public SweetAlertDialog setEditTextHint(String hint) {
        mEditTextHint = hint;
        if (mEditText != null) {
            mEditText.setHint(mEditTextHint);
        }
        return this;
    }

    public SweetAlertDialog setEditTextInputType(int inputType) {
        mEditTextInputType = inputType;
        // -1 is skipped, so the layout's own input type stays in place.
        if (mEditText != null && mEditTextInputType != -1) {
            mEditText.setInputType(mEditTextInputType);
        }
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    /**
     * 点击对话框外部是否关闭
     */
    public SweetAlertDialog setDismiiTouchOutside(boolean dismiss) {
        setCanceledOnTouchOutside(dismiss);
        return this;
    }

    /**
     * 输入框中的内容
     */
    public String getEditTextString() {
        // mEditText is assigned in onCreate, so the dialog must have been shown before this is
        // called.
        return mEditText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Without a listener a button just closes the dialog.
        if (v.getId() == R.id.confirm_button) {
            // When a listener is set the dialog stays open; the listener must call dismiss itself
            // if needed.
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onClick(this);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.cancel_button) {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(this);
            } else {
                dismiss();
            }
        }
    }
}

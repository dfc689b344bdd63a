/*
 * Runs a countdown on a verification-code resend button. While it runs, the text view is greyed,
 * disabled and shows the seconds left; when it finishes, the view is re-enabled with the orange
 * style and the original prompt.
 */
package com.milaren.kuaidian.helpers;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.milaren.kuaidian.R;

public class TimerDownHelper extends CountDownTimer {
    private Context timerDownContext;
    private TextView timerDownTextView;

    /**
     * Both timing values go straight to CountDownTimer, and start() must be called before any tick
     * happens.
     */
    public TimerDownHelper(long millisInFuture, long countDownInterval, Context context, TextView textView) {
        super(millisInFuture, countDownInterval);

        this.timerDownContext = context;
        this.timerDownTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Both references are checked, so a timer built with a null view or context ticks without
        // touching anything.
        if (null != timerDownTextView && null != timerDownContext ) {
            timerDownTextView.setBackgroundResource(R.drawable.bg_gray_border);
            timerDownTextView.setTextColor(timerDownContext.getResources().getColor(R.color.bg_gray));
            timerDownTextView.setEnabled(false);
            timerDownTextView.setClickable(false);

            // Integer division truncates, so 59,400 ms left shows 59.
            timerDownTextView.setText((millisUntilFinished / 1000 ) + "秒后重发");
        }
    }

    @Override
    public void onFinish() {
        if (null != timerDownTextView && null != timerDownContext ) {
            timerDownTextView.setText("获取验证码");

            timerDownTextView.setBackgroundResource(R.drawable.bg_orange_with_radius_8);
            timerDownTextView.setTextColor( timerDownContext.getResources().getColor( R.color.white) );
            timerDownTextView.setEnabled(true);
            timerDownTextView.setClickable(true);
        }
    }
}

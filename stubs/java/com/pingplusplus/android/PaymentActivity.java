// Stand-in for the Ping++ payment SDK (com.pingplusplus.android), which no registry serves: no payment channel
// exists here, so every payment answers unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        data.putExtra("error_msg", "channel_unavailable");
        data.putExtra("extra_msg", "没有可用的支付渠道");
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}

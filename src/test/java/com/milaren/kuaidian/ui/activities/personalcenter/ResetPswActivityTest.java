/*
 * Exercises the password change screen against the server. The tip names the logged-in phone. A
 * refused attempt leaves the screen open. The stored password on the server is checked directly
 * after success.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;

public class ResetPswActivityTest extends ScreenTestBase {

    /** A wrong old password is refused by the server; the right one changes it, and the screen closes. */
    @Test
    public void changePassword() {
        // A fresh phone registered with a known password makes the old password certain.
        String phone = Accounts.register(Accounts.freshPhone(), "old111", "");
        login(phone, "old111");
        ResetPswActivity activity = start(ResetPswActivity.class);
        assertEquals("你正在为 " + phone + " 重置密码", text(activity, R.id.tv_reset_tips_label));

        type(activity, R.id.et_old_psw, "wrong0");
        type(activity, R.id.et_new_psw, "new222");
        click(activity, R.id.tv_finish);
        waitForToast("原密码不正确");
        assertFalse(activity.isFinishing());

        // The delete icon must empty the old-password field, or typing next would append to
        // "wrong0".
        click(activity, R.id.iv_old_psw_delete);
        assertEquals("", text(activity, R.id.et_old_psw));
        type(activity, R.id.et_old_psw, "old111");
        click(activity, R.id.tv_finish);
        waitForToast("修改密码成功！");
        assertTrue(activity.isFinishing());
        // The server record, not just the toast, shows the new password took effect.
        assertEquals("new222", server.account(phone).get("password"));
    }
}

package com.milaren.kuaidian.ui.activities.customermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CustomerConversationActivityTest extends ScreenTestBase {

    private static Intent conversation(String query) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.milaren.kuaidian/conversation/private?" + query));
    }

    /** J58: the IM kit's conversation intent reaches this screen through the manifest, which shows the title. */
    @Test
    public void openConversation() {
        Intent intent = conversation("targetId=kd10002&title=王五");
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(CustomerConversationActivity.class.getName(), resolved.activityInfo.name);

        intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        CustomerConversationActivity activity = start(CustomerConversationActivity.class, intent);
        assertEquals("王五", text(activity, R.id.tv_title_center));
        click(activity, R.id.rl_title_left_container);
        assertTrue(activity.isFinishing());
    }

    /** J58 rule: the Uri must carry targetId and title; without the title the screen fails. */
    @Test
    public void uriWithoutTitle() {
        assertThrows(NullPointerException.class,
                () -> start(CustomerConversationActivity.class, conversation("targetId=kd10002")));
    }
}

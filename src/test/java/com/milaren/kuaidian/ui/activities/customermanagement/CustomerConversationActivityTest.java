/*
 * Drives the customer chat screen through Robolectric. It checks that the IM kit's conversation
 * intent resolves to this screen through the package manager, that sent messages show in its list,
 * and that the customer screen's chat tab lists the conversation and reopens it. The open helper
 * resolves each intent before starting it, so the test fails on a manifest routing change even
 * when the class could be started directly. The send and messages helpers search the conversation
 * fragment's view tree with find, which takes the first EditText, Button or ListView met depth
 * first, so they depend on the order of that layout.
 */
package com.milaren.kuaidian.ui.activities.customermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CustomerConversationActivityTest extends ScreenTestBase {

    /**
     * Builds a VIEW intent on the IM kit's private-conversation URI. The query is appended exactly
     * as given, so callers pass it already joined with ampersands, as in targetId=kd10002&title=….
     */
    private static Intent conversation(String query) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.milaren.kuaidian/conversation/private?" + query));
    }

    /**
     * The IM kit's conversation intent reaches this screen through the manifest, which shows the title and
     * the messages sent; the chat tab then lists the conversation and opens it again by the same intent.
     */
    @Test
    public void openConversation() {
        // The title passed in the query is what the title bar must show next.
        CustomerConversationActivity activity = open(conversation("targetId=kd10002&title=王五"));
        assertEquals("王五", text(activity, R.id.tv_title_center));
        send(activity, "你好");
        send(activity, "明天发货");
        // The adapter's items are compared directly with the sent strings, so the list keeps the
        // order of sending and each item equals its text.
        assertEquals(Arrays.asList("你好", "明天发货"), messages(activity));
        click(activity, R.id.rl_title_left_container);
        // Tapping the back container finishes this screen.
        assertTrue(activity.isFinishing());

        // The chat tab is opened under a logged-in owner, and the conversation made above must
        // still be listed there.
        login(OWNER, PASSWORD);
        CustomerManagementActivity customers = start(CustomerManagementActivity.class);
        click(customers, R.id.tv_chat_info);
        // The chat list fragment is added after the tab click, so the test polls for it before
        // searching its views.
        waitFor(() -> customers.getSupportFragmentManager().findFragmentById(R.id.fl_chat_container) != null);
        ListView chats = find(customers.findViewById(R.id.fl_chat_container), ListView.class);
        // Exactly one row, held as a map whose title is the conversation title and whose message
        // is the last one sent, not the first.
        assertEquals(1, chats.getAdapter().getCount());
        Map<?, ?> row = (Map<?, ?>) chats.getAdapter().getItem(0);
        assertEquals("王五", row.get("title"));
        assertEquals("明天发货", row.get("message"));
        // The click goes through the item listener with a null view, position 0 and id 0. The
        // intent it starts is resolved again through open, so the list must start the same kind of
        // URI.
        chats.performItemClick(null, 0, 0);
        CustomerConversationActivity again = open(waitForStarted());
        assertEquals("王五", text(again, R.id.tv_title_center));
        // The reopened conversation still shows both earlier messages in sending order.
        assertEquals(Arrays.asList("你好", "明天发货"), messages(again));
    }

    /** Rule: the Uri must carry targetId and title; without the title the screen fails. */
    @Test
    public void uriWithoutTitle() {
        // Starting with a URI that has a target id but no title must throw NullPointerException.
        // assertThrows fails the test if the start succeeds instead.
        assertThrows(NullPointerException.class,
                () -> start(CustomerConversationActivity.class, conversation("targetId=kd10002")));
    }

    /** Starts the activity that the system resolves this intent to, which must be this screen. */
    private static CustomerConversationActivity open(Intent intent) {
        // resolveActivity with flags 0 matches the intent against the manifest's filters. If
        // nothing matches, it returns null and the next line throws.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(CustomerConversationActivity.class.getName(), resolved.activityInfo.name);
        // Making the intent explicit with the resolved package and class starts exactly what the
        // system chose, and the URI data stays on the intent for the screen to read.
        intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        return start(CustomerConversationActivity.class, intent);
    }

    private static void send(CustomerConversationActivity activity, String message) {
        // Both views are looked up from the fragment's root: the first EditText and the first
        // Button in depth-first order.
        View conversation = activity.findViewById(R.id.conversation_fragment);
        find(conversation, EditText.class).setText(message);
        find(conversation, Button.class).performClick();
    }

    private static List<Object> messages(CustomerConversationActivity activity) {
        ListView list = find(activity.findViewById(R.id.conversation_fragment), ListView.class);
        List<Object> messages = new ArrayList<>();
        // Items are read from the adapter, not from laid-out children, so messages scrolled off
        // screen are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.add(list.getAdapter().getItem(i));
        }
        return messages;
    }

    /** The first view of this type in the tree, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked first, so a match at the root returns without visiting
        // children.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test runs before the cast, so a leaf ends the loop at once and the method
        // returns null. In a group the first matching subtree wins: an EditText under the second
        // child is found only after the whole first child has been searched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

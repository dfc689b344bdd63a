/*
 * Drives AppNetTask as a POST picture upload with a progress dialog. uploadTask builds a task
 * around the PNG that picture writes, and its callback stores the Response in answer. The first
 * test uploads as the owner and matches the server's upload record to the returned URL. The second
 * walks three failures in turn: no session, an unreachable server and no network.
 */
package com.milaren.kuaidian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.lidroid.xutils.http.RequestParams;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The legacy request helper, as the goods description screen uses it for a picture upload. */
public class AppNetTaskTest extends ScreenTestBase {

    /**
     * A one-slot array, so the lambda callback can store the answer that the test thread polls. It
     * is reset to null where an absent answer must be seen.
     */
    private final Response[] answer = new Response[1];

    private AppNetTask uploadTask(Activity activity, File picture) {
        AppNetTask task = new AppNetTask(activity);
        task.setPostRequest(true);
        task.setShowDialog(true);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uploadtype", "1");
        // The body part is named after the file path with every slash removed, and it carries the
        // file with an image/jpg type.
        params.addBodyParameter(picture.getPath().replace("/", ""), picture, "image/jpg");
        task.setRequestUriAndParams("/shop/uploadimg", params);
        task.setAppNetTaskCallback((response, client) -> answer[0] = response);
        return task;
    }

    private static File picture(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "describe.png");
        // An 8 by 8 red PNG gives a real, non-empty file whose byte length the server's size
        // record must equal.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void uploadsAPictureToTheShop() throws Exception {
        login(OWNER, PASSWORD);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = picture(activity);
        uploadTask(activity, picture).start();
        // The dialog is captured while the request runs, so once the answer is in, the test can
        // check that it was dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> answer[0] != null);

        assertTrue(answer[0].isSuccess());
        assertFalse(progress.isShowing());
        String url = answer[0].getJsonArray("img_url").getString(0);
        assertTrue(url.startsWith(server.url() + "/uploads/"));
        Map<String, Object> upload = server.records("upload").stream()
                .filter(r -> url.equals(r.get("url"))).findFirst().get();
        // The upload is tied to the logged-in owner's id, which shows the session cookie went with
        // the request.
        assertEquals(server.account(OWNER).get("id"), upload.get("uid"));
        assertEquals("1", upload.get("uploadtype"));
        assertEquals(String.valueOf(picture.length()), upload.get("size"));
    }

    @Test
    public void failuresAreToldToTheUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = picture(activity);

        // no session: the server's message is toasted and the callback still hears the answer
        uploadTask(activity, picture).start();
        waitFor(() -> answer[0] != null);
        assertEquals(10011, answer[0].getCode());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());

        // the server cannot be reached: the dialog closes and the failure ("Connection refused") is toasted
        String server = System.getProperty("stubs.server");
        // Port 1 on loopback refuses connections. The old stubs.server value is restored in
        // finally, so later tests reach the test server again.
        System.setProperty("stubs.server", "http://127.0.0.1:1");
        try {
            // Clearing toasts first makes the wait below see this failure's toast, not the earlier
            // re-login one.
            ShadowToast.reset();
            uploadTask(activity, picture).start();
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertFalse(progress.isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        } finally {
            System.setProperty("stubs.server", server);
        }

        // no network: nothing is sent
        answer[0] = null;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network must make the task refuse with a toast before sending anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        uploadTask(activity, picture).start();
        assertEquals("网络不可用，请设置网络", ShadowToast.getTextOfLatestToast());
        // waitForAnswers lets pending work finish, so a null answer then shows that no request
        // went out.
        waitForAnswers();
        assertNull(answer[0]);
    }
}

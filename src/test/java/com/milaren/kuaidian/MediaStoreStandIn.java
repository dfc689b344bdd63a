package com.milaren.kuaidian;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The device's media store, as far as the screens' pictures need it. On SDK 30+ the platform hands
 * the file:// EXTRA_OUTPUT of an old (targetSdk 22) app's camera intent to the media scanner, which
 * answers with the Uri the camera writes to: here that same file. Its album holds "my licence.png".
 */
public final class MediaStoreStandIn extends ProviderStandIn {

    /** Mounts the SD card and puts the media store in place. */
    public static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN});
        cursor.addRow(new Object[]{"/sdcard/DCIM/my licence.png", "my licence.png", 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }
}

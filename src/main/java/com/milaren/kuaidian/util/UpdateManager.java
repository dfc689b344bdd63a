/*
 * Runs an in-app update in two steps. checkUpdateInfo stores the download URL and shows a prompt;
 * choosing update opens a non-cancelable progress dialog and starts a background thread that
 * streams the file to update.apk in the app's external files dir. That thread touches no views: it
 * posts DOWN_UPDATE, DOWN_OVER or DOWN_FAIL to a main-looper Handler, which moves the bar, or
 * dismisses the dialog and then starts the installer or shows a failure toast. apkUrl, apkFile and
 * the progress views are fields set before the thread starts.
 */
package com.milaren.kuaidian.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milaren.kuaidian.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: asks whether to update, then downloads the apk with a progress dialog into the app's
 * external files dir and hands it to the installer.
 */
public class UpdateManager {

    /**
     * Message codes the download thread posts to mHandler; for DOWN_UPDATE, arg1 carries the whole
     * percentage.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAIL = 3;

    private Context mContext;
    // 安装包的下载地址
    private String apkUrl;
    /**
     * Set in showDownloadDialog before the thread starts, written by downloadApk and read again by
     * installApk.
     */
    private File apkFile;

    private Dialog noticeDialog;
    private Dialog downloadDialog;
    private ProgressBar mProgress;
    private TextView tvProgressPercent;

    /**
     * Bound to the main looper, so progress updates, dismissing and starting the installer run on
     * the UI thread whichever thread posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(msg.arg1);
                    tvProgressPercent.setText(msg.arg1 + "%");
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    installApk();
                    break;
                case DOWN_FAIL:
                    downloadDialog.dismiss();
                    Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * 显示更新提示
     *
     * @param apkUrl  安装包的下载地址
     * @param message 提示内容
     */
    public void checkUpdateInfo(String apkUrl, String message) {
        this.apkUrl = apkUrl;
        showNoticeDialog(message);
    }

    /**
     * Inflates the prompt layout and shows the message in it; both buttons dismiss noticeDialog,
     * and only the update button goes on to the download.
     */
    private void showNoticeDialog(String message) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.update_dialog, null);
        ((TextView) v.findViewById(R.id.tv_update_content)).setText(message);
        Button btUpdate = (Button) v.findViewById(R.id.bt_update);
        Button btUpdateLater = (Button) v.findViewById(R.id.bt_update_later);
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // noticeDialog is assigned below before show(), so it is set by the time either
                // button can be clicked.
                noticeDialog.dismiss();
                showDownloadDialog();
            }
        });
        btUpdateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismiss();
            }
        });
        noticeDialog = new AlertDialog.Builder(mContext).setTitle("软件版本更新").setView(v).create();
        noticeDialog.show();
    }

    private void showDownloadDialog() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.download_dialog, null);
        // Kept in fields because mHandler writes each later progress message into these views.
        mProgress = (ProgressBar) v.findViewById(R.id.pb_download_progress);
        tvProgressPercent = (TextView) v.findViewById(R.id.tv_progress_percent);
        downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载新版本").setView(v).create();
        // 下载完成或失败时关闭
        downloadDialog.setCancelable(false);
        downloadDialog.show();

        // A fixed file name, so each download overwrites any earlier update.apk in the same
        // directory.
        apkFile = new File(mContext.getExternalFilesDir(null), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        }).start();
    }

    private void downloadApk() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            // Ten seconds each for connecting and for every read; running past either throws and
            // ends in DOWN_FAIL.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // This is -1 when the server sends no Content-Length, and the percentage then stays at
            // 0 for the whole download.
            int length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(apkFile);
            byte[] buf = new byte[4096];
            int count = 0;
            int lastProgress = -1;
            int numRead;
            while ((numRead = is.read(buf)) != -1) {
                fos.write(buf, 0, numRead);
                count += numRead;
                // 更新进度, only when the percentage changes
                int progress = length > 0 ? (int) (count * 100L / length) : 0;
                // The 100L makes count*100 a long product, so it cannot overflow an int once count
                // passes about 21 MB. Example: length 2,000,000 and count 1,234,567 gives
                // 123,456,700 / 2,000,000 = 61. Only a change of percentage posts a message, so at
                // most one is posted per whole percent.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    mHandler.obtainMessage(DOWN_UPDATE, progress, 0).sendToTarget();
                }
            }
            fos.close();
            is.close();
            conn.disconnect();
            // Reaching this point means the read hit end of stream; DOWN_OVER makes the handler
            // dismiss the dialog and start the install.
            mHandler.sendEmptyMessage(DOWN_OVER);
        } catch (Exception e) {
            // Any exception lands here, including an HTTP error status, which HttpURLConnection
            // raises from getInputStream.
            e.printStackTrace();
            mHandler.sendEmptyMessage(DOWN_FAIL);
        }
    }

    /**
     * 安装下载的apk
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}

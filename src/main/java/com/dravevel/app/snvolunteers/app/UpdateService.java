/*
 * Runs the update download on the IntentService's worker thread, so the blocking HTTP read never
 * touches the UI thread. onHandleIntent names the target file from the "app_name" extra and hands
 * "updatepath" to download. Any IOException, including a non-200 reply, ends in a toast and no
 * installer. On success an ACTION_VIEW intent with the package-archive type opens the installer
 * for the file.
 */
package com.dravevel.app.snvolunteers.app;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级: downloads "updatepath" into external storage as "app_name".apk, then opens the
 * installer for it.
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File apk = new File(Environment.getExternalStorageDirectory(), intent.getStringExtra("app_name") + ".apk");
        try {
            download(intent.getStringExtra("updatepath"), apk);
        } catch (IOException e) {
            e.printStackTrace();
            // Toasts must be shown from the main thread, so the toast is posted to the main
            // looper. The early return keeps the installer from opening on a missing or partial
            // file.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // 打开安装界面
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service context.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }

    private void download(String path, File apk) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(path).openConnection();
        // A non-200 status, for example 404, becomes an IOException, so it takes the same failure
        // path as a network error.
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + con.getResponseCode());
        }
        InputStream is = con.getInputStream();
        OutputStream os = new FileOutputStream(apk);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            is.close();
            os.close();
            con.disconnect();
        }
    }
}

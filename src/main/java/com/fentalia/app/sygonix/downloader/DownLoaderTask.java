/*
 * Fixes the target file in the constructor, streams the response body into it in doInBackground
 * off the main thread, and hands the path with the byte count or -1 back to the screen in
 * onPostExecute on the main thread; closeQuietly is also used by the unzip task.
 */
package com.fentalia.app.sygonix.downloader;

import android.os.AsyncTask;

import com.fentalia.app.sygonix.bluetooth.VersionListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into a folder, keeping the file name of the URL. When done, the screen's
 * downloadFinished gets the file's path and the bytes written, or -1 when the download failed.
 */
public class DownLoaderTask extends AsyncTask<Void, Void, Long> {
    /**
     * Applied separately to connecting and to each read, in milliseconds, so a stalled server ends
     * in an IOException and a -1 result.
     */
    private static final int TIMEOUT = 15000;

    private final String url;
    private final File file;
    private final VersionListActivity activity;

    public DownLoaderTask(String url, String destDir, VersionListActivity activity) {
        this.url = url;
        String path = url.replaceAll("[?#].*$", "");
        this.file = new File(destDir, path.substring(path.lastIndexOf('/') + 1));
        this.activity = activity;
    }

    @Override
    protected Long doInBackground(Void... params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200 fails before the file is opened, so nothing is written or
            // deleted.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1L;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                total += length;
            }
            return total;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Removes whatever is at the target path so a half-written file is not left behind as
            // if complete.
            file.delete();
            return -1L;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        activity.downloadFinished(file.getPath(), result);
    }

    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

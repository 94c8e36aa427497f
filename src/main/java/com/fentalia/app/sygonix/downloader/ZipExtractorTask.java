package com.fentalia.app.sygonix.downloader;

import android.os.AsyncTask;

import com.fentalia.app.sygonix.bluetooth.VersionListActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips every file of an archive straight into one folder (folders inside the archive are
 * dropped). When done, the screen's unzipFinished gets the archive's path and 0, or -1 on failure
 * (also when the file holds no entry).
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Long> {

    private final String zipPath;
    private final File outDir;
    private final VersionListActivity activity;
    private final boolean replaceAll;

    /**
     * @param replaceAll true overwrites files already in outDir, false keeps them
     */
    public ZipExtractorTask(String zipPath, String outDir, VersionListActivity activity, boolean replaceAll) {
        this.zipPath = zipPath;
        this.outDir = new File(outDir);
        this.activity = activity;
        this.replaceAll = replaceAll;
    }

    @Override
    protected Long doInBackground(Void... params) {
        ZipInputStream in = null;
        try {
            outDir.mkdirs();
            in = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            boolean isZip = false;
            while ((entry = in.getNextEntry()) != null) {
                isZip = true;
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || name.isEmpty()) {
                    continue;
                }
                File target = new File(outDir, name);
                if (target.exists() && !replaceAll) {
                    continue;
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    out.close();
                }
            }
            // A file that is no archive has no entries
            return isZip ? 0L : -1L;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return -1L;
        } finally {
            DownLoaderTask.closeQuietly(in);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        activity.unzipFinished(zipPath, result);
    }
}

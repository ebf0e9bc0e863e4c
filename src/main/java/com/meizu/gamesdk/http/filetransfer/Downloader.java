/*
 * Downloads one URL to a local file with HttpURLConnection and streams it in 8 KB chunks.
 * Registered listeners get the whole-percent progress each time it changes. A caller builds the
 * Downloader, may add listeners, then runs execDownload. A cancel() takes effect at the next
 * check, which happens before connecting and after each chunk is read.
 */
package com.meizu.gamesdk.http.filetransfer;

import android.util.Log;

import com.meizu.gamesdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one file with an HTTP GET into path, reporting progress in percent.
 */
public class Downloader {

    public static final String TAG = "Downloader";
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 30000;

    public interface DownloadProgressLinstenr {
        void onDownloadProgressCharge(int progress);
    }

    public String mUrl;
    public String mPath;
    public String mMd5;
    /**
     * Listeners run on the thread that executes execDownload, in the order they were added; the
     * list is a plain ArrayList.
     */
    public final List<DownloadProgressLinstenr> mListeners = new ArrayList<>();
    /**
     * Volatile, so a cancel() from another thread is seen by the read loop.
     */
    public volatile boolean mCanceled;

    public Downloader(String url, String path, String md5, DownloadProgressLinstenr listener) {
        mUrl = url;
        mPath = path;
        mMd5 = md5;
        addOnDownloadProgressLinstenr(listener);
    }

    public void addOnDownloadProgressLinstenr(DownloadProgressLinstenr listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void cancel() {
        mCanceled = true;
    }

    /**
     * Returns true when the whole file is written and, if an md5 was given, matches it. Throws
     * CancelException once cancel() was called, LoadException on a network or file error.
     */
    public boolean execDownload() throws CancelException, LoadException {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            checkCanceled();
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new LoadException("http status " + code + " for " + mUrl);
            }
            // getContentLength gives -1 when the server sends no length. Then progress stays 0
            // throughout and the length check below is skipped.
            long total = conn.getContentLength();
            File file = new File(mPath);
            // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
            // fails with an IOException.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long loaded = 0;
            int lastProgress = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                checkCanceled();
                out.write(buffer, 0, read);
                loaded += read;
                // Multiplying before dividing keeps whole percent, and long arithmetic avoids
                // overflow. Example: total 20000 with reads of 8192, 8192 and 3616 gives 40, 81
                // and then 100.
                int progress = total > 0 ? (int) (loaded * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    notifyProgress(progress);
                }
            }
            // A stream that ends short of the announced length returns false here, with no 100
            // report and no md5 check. The partial file stays on disk.
            if (total > 0 && loaded != total) {
                return false;
            }
            // Downloads of unknown length only ever reported 0, so this sends the final 100.
            if (lastProgress != 100) {
                notifyProgress(100);
            }
            // Closed before the integrity check so every byte is in the file. Setting out to null
            // keeps finally from closing it a second time.
            out.close();
            out = null;
            return FileUtils.checkIntegrity(mPath, mMd5);
        } catch (IOException e) {
            Log.w(TAG, e);
            throw new LoadException(e);
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
            // The connection is released on every path, including cancel and error.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void checkCanceled() throws CancelException {
        if (mCanceled) {
            throw new CancelException("download canceled: " + mUrl);
        }
    }

    private void notifyProgress(int progress) {
        for (DownloadProgressLinstenr listener : mListeners) {
            listener.onDownloadProgressCharge(progress);
        }
    }
}

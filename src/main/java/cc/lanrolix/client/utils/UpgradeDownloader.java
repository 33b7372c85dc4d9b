package cc.lanrolix.client.utils;

import android.content.Context;
import android.os.Handler;

import cc.lanrolix.client.app.VersionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the upgrade's APK to the request's file on a thread of its own. The listener hears on
 * the handler: onProgress(this, STATE_RUNNING, 0) when the transfer starts, onProgress(this,
 * STATE_SUCCESSFUL, 0) when the file is complete, onError when it fails (the partial file is
 * deleted). start() again after a failure downloads anew.
 */
public class UpgradeDownloader implements Downloader {
    public static final int STATE_RUNNING = 2;
    public static final int STATE_SUCCESSFUL = 16;

    public VersionManager.Version version;
    private final DownloadRequest request;
    private final Handler handler;
    private DownloadListener listener;
    private Object tag;
    private volatile boolean running;
    private volatile long downloadedSize;
    private volatile long totalSize;

    public UpgradeDownloader(Context context, DownloadRequest request, Handler handler) {
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        downloadedSize = 0;
        totalSize = 0;
        new Thread(this::download, "UpgradeDownloader").start();
    }

    private void download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + request.url);
            }
            totalSize = connection.getContentLengthLong();
            post(() -> listener.onProgress(this, STATE_RUNNING, 0));
            request.file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(request.file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    downloadedSize += n;
                }
            }
            if (totalSize > 0 && downloadedSize != totalSize) {
                throw new IOException("got " + downloadedSize + " of " + totalSize + " bytes");
            }
            totalSize = downloadedSize;
            running = false;
            post(() -> listener.onProgress(this, STATE_SUCCESSFUL, 0));
        } catch (IOException e) {
            request.file.delete();
            running = false;
            post(() -> listener.onError(this, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable callback) {
        handler.post(() -> {
            if (listener != null) {
                callback.run();
            }
        });
    }

    @Override
    public File getFile() {
        return request.file;
    }

    @Override
    public long getDownloadedSize() {
        return downloadedSize;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }
}

/*
 * Contract for a download job: the caller registers a listener and a tag, then starts the job, and
 * reads the file and byte counts while it runs. Progress and errors come through the nested
 * listener, which receives the downloader itself, so one listener can serve several jobs.
 */
package cc.lanrolix.client.utils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>下载器</p>
 */
public interface Downloader {

    /* 下载状态 */
    @Retention(RetentionPolicy.SOURCE)
    @interface DownloadState {}

    /**
     * <pre class="prettyjs">
     *         {@link #setListener(DownloadListener)} 设置监听器
     *         {@link #start()} 开始执行
     * </pre>
     */
    void setListener(DownloadListener listener);
    void setTag(Object tag);
    boolean isRunning();
    void start();

    File getFile();
    long getDownloadedSize();
    long getTotalSize();
    Object getTag();

    interface DownloadListener {
        /**
         * 下载进度回调
         * @param downloader 下载句柄
         */
        void onProgress(Downloader downloader, int mode, int state);
        void onError(Downloader downloader, Exception e);
    }
}

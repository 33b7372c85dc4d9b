/*
 * Downloads an app update APK and drives a single progress notification through download, success
 * and failure. onStartCommand takes the version from the intent extra or the saved version and
 * calls performUpgrade, which creates an UpgradeDownloader that reports back through onProgress
 * and onError. While a download runs, speedSampler refreshes the progress text every second. On
 * success the installer is launched and the service stops. On failure the notification's tap and
 * dismiss intents broadcast retry and clear actions to retryReceiver, which is registered in
 * onCreate and unregistered in onDestroy.
 */
package cc.lanrolix.client.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import android.text.format.Formatter;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.app.VersionManager;
import cc.lanrolix.client.utils.Downloader;
import cc.lanrolix.client.utils.DownloadRequest;
import cc.lanrolix.client.utils.UpgradeDownloader;

import com.github.ss.utils.PollingTask;

import java.io.File;

public class UpgradeService extends Service implements Downloader.DownloadListener {

    /**
     * One notification id is reused so every update replaces the same progress notification.
     */
    private static final int PROGRESS_ID = 12123;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    UpgradeDownloader downloader;
    private Handler handler;
    private VersionManager versionManager;
    private PollingTask<Long> speedSampler;

    public UpgradeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the thread running onCreate, so downloader callbacks and sampling are posted
        // to the main looper.
        handler = new Handler();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        versionManager = ((App) getApplication()).versionManager;
        // Notification channels exist only from Android O; the builder names the "upgrade" channel
        // in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("upgrade", "upgrade_", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The builder is shared and changed in place by every later update, so properties set once
        // persist until overwritten.
        notificationBuilder = new NotificationCompat.Builder(this, "upgrade")
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launcher))
                .setTicker(getString(R.string.app_name) + getString(R.string.text_download_apk));

        speedSampler = new PollingTask<>(handler);
        speedSampler.setup(new PollingTask.TaskSource<Long>() {
            // Both counters live for the whole service, so sampling continues across retries.
            private long lastSize;
            private int sampleCount;

            @Override
            public Long load() {
                long downloaded = downloader.getDownloadedSize();
                sampleCount++;
                lastSize = downloaded;
                // Reports the average bytes per sample, with samples one second apart: 600 KB
                // downloaded after 3 samples shows as 200 KB/s.
                return downloaded / sampleCount;
            }
        }, new PollingTask.TaskCallback<Long>() {
            @Override
            public void onResult(@Nullable Long result) {
                // Size and total are read again here, not taken from load(), so progress reflects
                // the moment the notification is built.
                long downloaded = downloader.getDownloadedSize();
                long total = downloader.getTotalSize();
                notificationManager.notify(PROGRESS_ID,
                        notificationBuilder
                                .setProgress((int) total, (int) downloaded, false)
                                .setContentTitle(getString(R.string.text_download_apk))
                                .setContentText(Formatter.formatFileSize(getBaseContext(), downloaded) + "/"
                                        + Formatter.formatFileSize(getBaseContext(), total) + " "
                                        + Formatter.formatFileSize(getBaseContext(), result) + "/s ")
                                .build());
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("cc.lanrolix.client.ACTION_UPGRADE_RETRY");
        filter.addAction("cc.lanrolix.client.ACTION_UPGRADE_CLEAR");

        // Must be paired with unregisterReceiver in onDestroy.
        registerReceiver(retryReceiver, filter);
    }

    private BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cc.lanrolix.client.ACTION_UPGRADE_RETRY".equals(intent.getAction())) {
                // Restarts the existing downloader; the notification switches to download or error
                // style depending on whether it is running straight afterwards.
                downloader.start();
                if (downloader.isRunning()) applyDownloadStyle(notificationBuilder);
                else applyErrorStyle(notificationBuilder);
                notificationManager.notify(PROGRESS_ID, notificationBuilder.build());
            } else if ("cc.lanrolix.client.ACTION_UPGRADE_CLEAR".equals(intent.getAction())) {
                // Sent when the error notification is dismissed.
                stopSelf();
            }

        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action does nothing here.
        if (intent != null) {
            if ("cc.lanrolix.client.ACTION_UPGRADE_APP".equals(intent.getAction())) {
                VersionManager.Version version = intent.getParcelableExtra("cc.lanrolix.client.Version");
                if (version == null) {
                    version = versionManager.getSavedVersion();
                }
                // Stops when neither the extra nor the saved version gives a version.
                if (version == null)
                    stopSelf();
                else {
                    performUpgrade(version);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void performUpgrade(VersionManager.Version version) {
        VersionManager manager = versionManager;
        downloader = new UpgradeDownloader(manager.context,
                new DownloadRequest(version.fileUrl,
                        new File(manager.context.getCacheDir(), VersionManager.getVersionKey(version) + ".apk")), handler);
        downloader.version = version;
        downloader.setListener(this);
        downloader.start();
        if (downloader.isRunning()) applyDownloadStyle(notificationBuilder);
        else applyErrorStyle(notificationBuilder);
        // Progress 0 of 1 shows an empty bar until the first sample arrives.
        notificationManager.notify(PROGRESS_ID, notificationBuilder.setProgress(1, 0, false).build());
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; the service works only through start intents and broadcasts.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(retryReceiver);
        versionManager = null;
        super.onDestroy();
    }

    @Override
    public final void onProgress(Downloader downloader, int mode, int state) {

        switch (mode) {
            case UpgradeDownloader.STATE_RUNNING:
                notificationManager.notify(PROGRESS_ID,
                        notificationBuilder
                                .setContentIntent(null).build());
                speedSampler.schedule(1000L);
                break;
            case UpgradeDownloader.STATE_SUCCESSFUL:
                speedSampler.reset();
                File file = downloader.getFile();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri contentUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(UpgradeService.this, "cc.lanrolix.client.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Before N the installer reads the file path directly, so the cache file is
                    // made world-readable; any failure is ignored.
                    String[] command = {"chmod", "644", file.getPath()};
                    ProcessBuilder builder = new ProcessBuilder(command);
                    try {
                        builder.start();
                    } catch (Exception e) {
                    }
                    contentUri = Uri.fromFile(file);
                }

                // NEW_TASK is needed because the activity is started from a Service context.
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                notificationManager.notify(
                        PROGRESS_ID,
                        notificationBuilder
                                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                                .setProgress(1, 1, false)
                                .setContentTitle(getString(R.string.text_download_finish))
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setContentText(null)
                                .setOngoing(false)
                                .build());

                stopSelf();
                break;
            // Modes 32 and 64 only stop the speed sampling.
            case 32:
                speedSampler.reset();
                break;
            case 64:
                speedSampler.reset();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onError(Downloader downloader, Exception e) {
        speedSampler.reset();
        notificationManager.notify(PROGRESS_ID, applyErrorStyle(notificationBuilder).build());
    }

    /**
     * Tapping the error notification broadcasts RETRY and dismissing it broadcasts CLEAR; ONE_SHOT
     * lets each fire once, and each call builds fresh ones.
     */
    final NotificationCompat.Builder applyErrorStyle(NotificationCompat.Builder builder) {
        return builder
                .setContentTitle(getString(R.string.text_download_error))
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentText(null)
                .setOngoing(false)
                .setDeleteIntent(PendingIntent
                        .getBroadcast(this, 1, new Intent("cc.lanrolix.client.ACTION_UPGRADE_CLEAR"), PendingIntent.FLAG_ONE_SHOT))
                .setContentIntent(PendingIntent
                        .getBroadcast(this, 0, new Intent("cc.lanrolix.client.ACTION_UPGRADE_RETRY"), PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Removes both broadcast intents so that tapping or swiping during a download triggers neither
     * retry nor clear.
     */
    final NotificationCompat.Builder applyDownloadStyle(NotificationCompat.Builder builder) {
        return builder
                .setContentTitle(getString(R.string.text_download_apk))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(null)
                .setDeleteIntent(null)
                .setContentText(null)
                .setOngoing(true);

    }
}

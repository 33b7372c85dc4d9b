/*
 * Keeps the latest media report and forwards it. NetworkMonitor calls onNetworkChanged, which
 * stores a MediaInfo. Once the engine handle is non-zero, it also passes the media ordinal and the
 * quality to Sdk.setMedia. getMediaInfo hands out the stored report to whoever forwards it later.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import app.network.NetworkMonitor;

/**
 * Tells the engine which network the device is on. NetworkMonitor reports (type, quality) pairs;
 * once the engine exists each change is handed on with Sdk.setMedia.
 */
public final class Network implements NetworkMonitor.NetworkListener {
    public final Sdk sdk;
    /**
     * Starts as not connected with quality 0 until the first report arrives.
     */
    public MediaInfo mediaInfo = new MediaInfo(Media.None, 0);
    public final NetworkMonitor monitor;

    public Network(Sdk sdk) {
        this.sdk = sdk;
        this.monitor = new NetworkMonitor(sdk.context, this);
    }

    @Override
    public void onNetworkChanged(int type, int quality) {
        // type indexes Media directly, so only 0 to 3 are accepted. Any other value throws
        // ArrayIndexOutOfBoundsException before the report is stored.
        this.mediaInfo = new MediaInfo(Media.values()[type], quality);
        // The first report comes while Sdk is still being built, before the engine exists: App
        // hands it on with updateMedia once the engine is enabled.
        if (this.sdk.engineHandle != 0L) {
            updateMedia(this.mediaInfo);
        }
    }

    public final MediaInfo getMediaInfo() {
        return this.mediaInfo;
    }

    public final void updateMedia(MediaInfo info) {
        // quality is sent as a string under the key "quality"; for example, connected sends "2".
        this.sdk.setMedia(this.sdk.engineHandle, info.media.ordinal(), "quality", String.valueOf(info.quality));
    }

    /**
     * Same order as NetworkMonitor's type: 0 not connected, 1 unmetered, 2 metered, 3 metered
     * while roaming.
     */
    @Keep
    public enum Media {
        None,
        Unmetered,
        Metered,
        Roaming
    }

    @Keep
    public enum IpStack {
        None,
        V4,
        V6,
        Dual
    }

    /**
     * quality: 0 not connected, 1 connecting, 2 connected.
     */
    public static final class MediaInfo {
        public final Media media;
        public final int quality;

        public MediaInfo(Media media, int quality) {
            this.media = media;
            this.quality = quality;
        }
    }
}

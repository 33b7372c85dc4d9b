package cc.lanrolix.client.utils;

import java.io.File;

/** What a download fetches and where it writes it. */
public class DownloadRequest {
    public final String url;
    public final File file;

    public DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }
}

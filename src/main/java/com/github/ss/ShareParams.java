/*
 * A plain holder of who shares, with no logic; its fields start null or 0 until set.
 */
package com.github.ss;

import cc.lanrolix.client.app.AppInfo;

/** Who shares: the mode, the app and the user. */
public class ShareParams {
    public int mode;
    public AppInfo appInfo;
    public String clientId;
    public String address;
    public String token;
}

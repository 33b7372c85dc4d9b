/*
 * Plain holder filled by TunBuilder.establish; ipv6Dns is left unset there, and apps is a
 * comma-joined package list.
 */
package com.github.ss.vpn.tun.config;

import android.os.ParcelFileDescriptor;

/** A built tunnel: its descriptor, the number the engine gets, its DNS servers and the apps kept out. */
public final class TunConfig {
    public ParcelFileDescriptor fd;
    public int retcode;
    public String ipv4Dns;
    public String ipv6Dns;
    public String apps;
}

/*
 * Pairs install, a native call, with getDns, which the engine calls back. @Keep stops code
 * shrinking from removing or renaming getDns, which is looked up by name. Each call reads the
 * active network's link properties afresh.
 */
package com.github.ss;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import androidx.annotation.Keep;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Tells the engine the DNS servers of the network the device is on. */
final class DnsRetriever {
    private final Context context;

    DnsRetriever(Context context) {
        this.context = context;
    }

    /** Hands this retriever to the engine about to be created. */
    native void install();

    @Keep
    public String[] getDns() {
        List<String> list = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
        // No connectivity service, no active network or no link properties all give an empty
        // array, never null.
        if (lp != null) {
            for (InetAddress a : lp.getDnsServers()) list.add(a.getHostAddress());
        }
        return list.toArray(new String[0]);
    }
}

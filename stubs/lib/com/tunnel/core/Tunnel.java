/*
 * Stand-in for com.tunnel.core.Tunnel (a relay tunnel of the tunnel library, which no registry
 * serves): the local and remote end of each service carried through it. Nothing here hands one
 * out (the relay attempts' stand-ins never connect); it holds the members the service calls.
 */
package com.tunnel.core;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Tunnel {
    private final Map<String, InetSocketAddress> local = new HashMap<>(), remote = new HashMap<>();
    private final Set<String> prepared = new HashSet<>(), active = new HashSet<>();

    public Tunnel(Map<String, InetSocketAddress> local, Map<String, InetSocketAddress> remote) {
        this.local.putAll(local);
        this.remote.putAll(remote);
    }

    public void prepare(String service) {
        prepared.add(service);
    }

    public InetSocketAddress getLocalAddress(String service) {
        return prepared.contains(service) ? local.get(service) : null;
    }

    public InetSocketAddress getRemoteAddress(String service) {
        return remote.get(service);
    }

    public void activate(String service) {
        if (prepared.contains(service)) active.add(service);
    }
}

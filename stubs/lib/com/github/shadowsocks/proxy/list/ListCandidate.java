/*
 * Stand-in for com.github.shadowsocks.proxy.list.ListCandidate (the first generation's relay
 * candidates tried as one list): the list and its id.
 */
package com.github.shadowsocks.proxy.list;

import com.github.shadowsocks.proxy.ProxySession;

import java.util.ArrayList;
import java.util.List;

public class ListCandidate implements ProxySession.ProxyCandidate {
    public final List<ProxySession.RelayCandidate> relays;

    public ListCandidate(List<ProxySession.RelayCandidate> relays) {
        this.relays = new ArrayList<>(relays);
    }

    @Override
    public String getId() {
        StringBuilder id = new StringBuilder("list");
        for (ProxySession.RelayCandidate relay : relays) id.append(':').append(relay.getId());
        return id.toString();
    }
}

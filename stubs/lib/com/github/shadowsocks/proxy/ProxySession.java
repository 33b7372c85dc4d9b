/*
 * Stand-in for com.github.shadowsocks.proxy.ProxySession (the first generation's registration
 * with its signalling server, not to be had): register, stop, the candidates it offers and its
 * listener.
 */
package com.github.shadowsocks.proxy;

import java.net.InetSocketAddress;
import java.util.List;

public interface ProxySession {
    void register(Registration registration);

    void stop(String reason);

    interface ProxyCandidate {
        String getId();
    }

    /** A proxy server reached directly. */
    class DirectCandidate implements ProxyCandidate {
        public final InetSocketAddress address;

        public DirectCandidate(InetSocketAddress address) {
            this.address = address;
        }

        @Override
        public String getId() {
            return "direct:" + address.getHostString() + ":" + address.getPort();
        }

        @Override
        public String toString() {
            return getId();
        }
    }

    /** A proxy server reached through a relay. */
    class RelayCandidate implements ProxyCandidate {
        public final String id;

        public RelayCandidate(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    /** A proxy server reached through a tunnel. */
    class TunnelCandidate implements ProxyCandidate {
        public final String tunnelId;

        public TunnelCandidate(String tunnelId) {
            this.tunnelId = tunnelId;
        }

        @Override
        public String getId() {
            return tunnelId;
        }
    }

    final class Registration {
        public final String token, clientId, region, plan, slots;
        public final int natType;

        public Registration(String token, String clientId, int natType, String region, String plan, String slots) {
            this.token = token;
            this.clientId = clientId;
            this.natType = natType;
            this.region = region;
            this.plan = plan;
            this.slots = slots;
        }
    }

    interface SessionListener {
        void onUnregistered();

        void onRegistered(ProxySession session);

        void onError(String error);

        void onCandidatesRemoved(List<ProxyCandidate> removedCandidates, String reason);

        void onCandidatesAdded(List<RelayCandidate> relayCandidates, List<DirectCandidate> directCandidates,
                               TunnelCandidate tunnelCandidate);
    }
}

/*
 * Stand-in for com.github.shadowsocks.proxy.StunRegistrar, the first generation's NAT discovery
 * before registration. It runs the discovery for real with ice4j (org.ice4j.stunclient) on the
 * executor, against the STUN server at `server`, a setting that points at this machine
 * (127.0.0.1:3478); the report (null when the discovery itself failed) is then handed over with
 * onCompleted. With no STUN server listening the report says "UDP Blocking Firewall".
 */
package com.github.shadowsocks.proxy;

import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.stack.StunStack;
import org.ice4j.stunclient.NetworkConfigurationDiscoveryProcess;
import org.ice4j.stunclient.StunDiscoveryReport;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

public class StunRegistrar extends Registrar {
    public static volatile InetSocketAddress server = new InetSocketAddress(InetAddress.getLoopbackAddress(), 3478);

    public volatile StunDiscoveryReport discoveryReport;
    private final ExecutorService executor;
    private final RegistrarListener listener;
    private volatile boolean closed;
    private StunStack stack;

    public StunRegistrar(ExecutorService executor, RegistrarListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void start() {
        executor.execute(() -> {
            discoveryReport = discover();
            if (!closed) {
                listener.onCompleted(this);
            }
        });
    }

    private StunDiscoveryReport discover() {
        InetSocketAddress stun = server;
        stack = new StunStack();
        NetworkConfigurationDiscoveryProcess process = null;
        try (DatagramSocket free = new DatagramSocket(0, stun.getAddress())) {
            int port = free.getLocalPort();
            free.close();
            process = new NetworkConfigurationDiscoveryProcess(stack,
                    new TransportAddress(stun.getAddress(), port, Transport.UDP),
                    new TransportAddress(stun.getAddress(), stun.getPort(), Transport.UDP));
            process.start();
            return process.determineAddress();
        } catch (Exception e) {
            return null;
        } finally {
            if (process != null) process.shutDown();
            stack.shutDown();
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}

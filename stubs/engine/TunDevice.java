/*
 * Outside code: stand-in for the VPN device (the tun interface Android hands out from
 * VpnService.Builder.establish()), which Robolectric does not have. A tunnel is two OS pipes
 * (java.nio.channels.Pipe), one each way; establish() returns the device's end as a
 * ParcelFileDescriptor whose fd number the SDK passes to Agent.setDeviceEnableComplete. The engine
 * stand-in finds the tunnel by that number, reads what the device sent and writes the answers
 * back. A run plays the apps behind the VPN with send/receive.
 *
 * Why not ParcelFileDescriptor.createPipe(): under Robolectric on JDK 17 its getFd() and close()
 * reflect into java.io.FileDescriptor, which fails without --add-opens java.base/java.io.
 */
package stubs.engine;

import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.List;

public final class TunDevice {
    static final List<TunDevice> ALL = new ArrayList<>();
    /** The system hands out no interface: establish() gives null, as Android does for an app not (or no longer) prepared. */
    static boolean refused;

    /** What the VpnService configured through its Builder. */
    public String session;
    public int mtu;
    public final List<String> addresses = new ArrayList<>(), routes = new ArrayList<>(), dnsServers = new ArrayList<>(),
            disallowed = new ArrayList<>();

    private Pipe up, down; // up: device -> engine, down: engine -> device
    private int fd = -1;
    private boolean deviceClosed;

    /** The device's end of a new tunnel (establish()). */
    ParcelFileDescriptor open() throws IOException {
        up = Pipe.open();
        down = Pipe.open();
        for (java.nio.channels.SelectableChannel c : new java.nio.channels.SelectableChannel[]{up.source(), up.sink(), down.source(), down.sink()})
            c.configureBlocking(false);
        fd = 1024 + ALL.size();
        ALL.add(this);
        return new DeviceEnd(this);
    }

    /** The device's end as the SDK sees it: its fd number; closing it closes the device's side. */
    static final class DeviceEnd extends ParcelFileDescriptor {
        private final TunDevice tun;

        DeviceEnd(TunDevice tun) {
            super((ParcelFileDescriptor) null); // a wrapper PFD: nothing of Robolectric's to close
            this.tun = tun;
        }

        @Override
        public int getFd() {
            // Gives a counter from 1024 that names no OS descriptor, unlike Android's getFd, which
            // returns the native descriptor; only byFd maps this number back to its tunnel.
            return tun.fd;
        }

        @Override
        public java.io.FileDescriptor getFileDescriptor() {
            // Gives null here, whereas Android's ParcelFileDescriptor returns its FileDescriptor.
            return null; // a pipe channel has none to hand out
        }

        @Override
        public void close() throws IOException {
            tun.deviceClosed = true;
            tun.up.sink().close();
            tun.down.source().close();
        }
    }

    static TunDevice byFd(int fd) {
        for (int i = ALL.size() - 1; i >= 0; i--) if (ALL.get(i).fd == fd) return ALL.get(i);
        return null;
    }

    /** The tunnel made last, or null. */
    public static TunDevice last() {
        return ALL.isEmpty() ? null : ALL.get(ALL.size() - 1);
    }

    public int fd() {
        return fd;
    }

    /** True once the SDK closed the device's end (Agent's disable job). */
    public boolean isClosed() {
        return deviceClosed;
    }

    /** An app behind the VPN sends these bytes into the tunnel (what fits in the pipe, about 64 KB per tick). */
    public void send(byte[] bytes) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(bytes);
        while (b.hasRemaining()) if (up.sink().write(b) == 0) throw new IOException("tunnel full: let the engine tick");
    }

    /** What came back through the tunnel since the last call. */
    public byte[] receive() {
        return drain(down.source());
    }

    byte[] engineRead() {
        return drain(up.source());
    }

    /** Writes what fits towards the device (a full tun drops the rest); gives the bytes written. */
    int engineWrite(byte[] bytes) {
        try {
            return down.sink().write(ByteBuffer.wrap(bytes));
        } catch (IOException ignored) {
            return 0; // the device side is gone: nothing reaches it
        }
    }

    void closeEngineSide() {
        try {
            up.source().close();
            down.sink().close();
        } catch (IOException ignored) {
        }
    }

    private static byte[] drain(Pipe.SourceChannel in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer buf = ByteBuffer.allocate(4096);
        try {
            for (int n; (n = in.read(buf)) > 0; buf.clear()) out.write(buf.array(), 0, n);
        } catch (IOException ignored) {
            // closed: nothing more to read
        }
        return out.toByteArray();
    }
}

/*
 * Stand-in for net.tools.ping.core.Ping (a ping library no registry serves). It really pings: with
 * the system's ping command (ICMP echo, `ping -c <count> -i <interval> -s <size> -W 1 <host>`), or,
 * where there is none, with InetAddress.isReachable timed per attempt. The callback gets one Result.
 * The url may be a host name, an address, or a URL whose host is pinged.
 */
package net.tools.ping.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ping {
    private static final String[] COMMANDS = {"/system/bin/ping", "/bin/ping", "/usr/bin/ping", "/sbin/ping"};
    private static final Pattern ADDRESS = Pattern.compile("^PING \\S+ \\(([^)]+)\\)");
    private static final Pattern COUNTS = Pattern.compile("(\\d+) packets transmitted, (\\d+) (?:packets )?received");
    private static final Pattern RTT = Pattern.compile("= ([\\d.]+)/([\\d.]+)/([\\d.]+)");
    private static final int TIMEOUT_MS = 1000;

    /** The wait between two echo requests, in ms, for pings created from now on. */
    public static volatile int defaultIntervalMs = 1000;

    private final String url;
    private final int count;
    private final int interval = defaultIntervalMs;
    private final int size = 56;
    private final PingLogListener logListener;
    private final Callback callback;

    public interface Callback {
        void onResult(Result result);
    }

    /**
     * ip: the address pinged (null when the host did not resolve); min/avg/max: round-trip times
     * of the answered requests, in ms (0 when none was answered); size: data bytes per request (0
     * when measured with isReachable, which sends none of its own); count: requests asked; sent:
     * requests sent; dropped: sent and not answered; interval: ms between requests.
     */
    public static final class Result {
        public final String ip;
        public final double min;
        public final double max;
        public final double avg;
        public final int size;
        public final int count;
        public final int sent;
        public final int dropped;
        public final int interval;

        public Result(String ip, double min, double max, double avg, int size, int count, int sent, int dropped,
                      int interval) {
            this.ip = ip;
            this.min = min;
            this.max = max;
            this.avg = avg;
            this.size = size;
            this.count = count;
            this.sent = sent;
            this.dropped = dropped;
            this.interval = interval;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "Ping.Result(ip=%s, min=%.3f, max=%.3f, avg=%.3f, size=%d, count=%d, sent=%d, dropped=%d, interval=%d)",
                    ip, min, max, avg, size, count, sent, dropped, interval);
        }
    }

    public Ping(String url, int count, PingLogListener logListener, Callback callback) {
        this.url = url;
        this.count = count;
        this.logListener = logListener;
        this.callback = callback;
    }

    /** Pings (blocking, about count × interval) and hands the result to the callback. */
    public void run() {
        String host = host(url);
        String command = null;
        for (String c : COMMANDS) {
            if (new File(c).canExecute()) {
                command = c;
                break;
            }
        }
        Result result = null;
        if (command != null) {
            try {
                result = runCommand(command, host);
            } catch (IOException e) {
                log("ping: " + e);
            }
        }
        if (result == null) {
            result = runReachable(host);
        }
        callback.onResult(result);
    }

    private Result runCommand(String command, String host) throws IOException {
        Process process = new ProcessBuilder(command, "-c", String.valueOf(count),
                "-i", String.format(Locale.US, "%.3f", interval / 1000.0), "-s", String.valueOf(size),
                "-W", String.valueOf(TIMEOUT_MS / 1000), host).redirectErrorStream(true).start();
        String ip = null;
        int sent = 0;
        int received = 0;
        double min = 0, avg = 0, max = 0;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                log(line);
                Matcher m = ADDRESS.matcher(line);
                if (m.find()) {
                    ip = m.group(1);
                }
                m = COUNTS.matcher(line);
                if (m.find()) {
                    sent = Integer.parseInt(m.group(1));
                    received = Integer.parseInt(m.group(2));
                }
                m = RTT.matcher(line);
                if (m.find()) {
                    min = Double.parseDouble(m.group(1));
                    avg = Double.parseDouble(m.group(2));
                    max = Double.parseDouble(m.group(3));
                }
            }
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
        }
        return new Result(ip, min, max, avg, size, count, sent, sent - received, interval);
    }

    private Result runReachable(String host) {
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (IOException e) {
            log("ping: unknown host " + host);
            return new Result(null, 0, 0, 0, 0, count, 0, 0, interval);
        }
        int sent = 0;
        int received = 0;
        double min = 0, max = 0, sum = 0;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            long start = System.nanoTime();
            boolean reached;
            try {
                reached = address.isReachable(TIMEOUT_MS);
            } catch (IOException e) {
                reached = false;
            }
            double ms = (System.nanoTime() - start) / 1e6;
            sent++;
            if (reached) {
                min = received == 0 ? ms : Math.min(min, ms);
                max = Math.max(max, ms);
                sum += ms;
                received++;
                log(String.format(Locale.US, "from %s: seq=%d time=%.3f ms", address.getHostAddress(), i + 1, ms));
            } else {
                log(String.format(Locale.US, "from %s: seq=%d timeout", address.getHostAddress(), i + 1));
            }
        }
        return new Result(address.getHostAddress(), min, max, received == 0 ? 0 : sum / received, 0, count, sent,
                sent - received, interval);
    }

    private static String host(String url) {
        if (url != null && url.contains("://")) {
            try {
                String host = new URI(url).getHost();
                if (host != null) {
                    return host;
                }
            } catch (Exception ignored) {
            }
        }
        return url;
    }

    private void log(String message) {
        if (logListener != null) {
            logListener.onLog(message);
        }
    }
}

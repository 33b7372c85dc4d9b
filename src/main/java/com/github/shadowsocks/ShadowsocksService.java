/*
 * An Android VPN service that turns a client-supplied profile into a running proxy connection and
 * reports its progress to bound clients. A profile arrives through the binder or a start command
 * and is accepted only in the idle state. It triggers STUN NAT discovery and then registration
 * with a proxy session. That session supplies candidate endpoints, one is chosen by priority, and
 * a matching attempt connects to it. When the attempt connects, a local VPN, local or redirect
 * connection starts with settings derived from the attempt's result. `currentState` decides what
 * `stop()` and new profiles do. `state` holds the state code, error and traffic figures that are
 * posted to clients through `handler`. Failures, closed attempts and network loss feed back into
 * candidate selection or into `cleanup`.
 */
package com.github.shadowsocks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.github.shadowsocks.bg.BaseConnection;
import com.github.shadowsocks.bg.ConnectionManager;
import com.github.shadowsocks.bg.LocalConnection;
import com.github.shadowsocks.bg.RedirectConnection;
import com.github.shadowsocks.bg.StatProcess;
import com.github.shadowsocks.bg.TrafficMonitor;
import com.github.shadowsocks.bg.VpnConnection;
import com.github.shadowsocks.proxy.DirectAttempt;
import com.github.shadowsocks.proxy.ProxyAttempt;
import com.github.shadowsocks.proxy.ProxyControl;
import com.github.shadowsocks.proxy.ProxySession;
import com.github.shadowsocks.proxy.Registrar;
import com.github.shadowsocks.proxy.RelayAttempt;
import com.github.shadowsocks.proxy.SocketProxyControl;
import com.github.shadowsocks.proxy.StunRegistrar;
import com.github.shadowsocks.proxy.TunnelAttempt;
import com.github.shadowsocks.proxy.list.ListAttempt;
import com.github.shadowsocks.proxy.list.ListCandidate;
import com.github.shadowsocks.stats.SessionReporter;
import com.github.shadowsocks.stats.StatsTracker;
import com.github.shadowsocks.transport.ProxyTransport;
import com.github.shadowsocks.utils.NetworkMonitor;
import com.github.shadowsocks.utils.Ticker;
import com.github.ss.RequestActivity;
import com.tunnel.core.Tunnel;
import com.tunnel.core.TunnelEngine;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.ice4j.stunclient.StunDiscoveryReport;
import org.json.JSONArray;

/**
 * 负责前后台Activity的中介Service.
 */
public class ShadowsocksService extends VpnService implements ConnectionManager.ConnectionListener,
        NetworkMonitor.NetworkListener {
    /**
     * 维护一个回调列表, 用于通知Actiivty当前Service的运作状态
     */
    RemoteCallbackList<ServiceCallback> callbacks;

    /**
     * 用于Application层与Service层的IPC.
     */
    private ServiceInterface.ServiceStub binder = new ServiceInterface.ServiceStub() {
        // Runs on the handler thread, so registration cannot race with the broadcasts posted by
        // setState and reportError. The new client is sent only the current snapshot, not the
        // broadcasts it missed.
        @Override
        public final void register(final ServiceCallback callback) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // 回调列表
                    callbacks.register(callback);
                    // This begin/finish pair only brackets the single direct call below; the pair
                    // must stay balanced, or the next broadcast on this list fails.
                    callbacks.beginBroadcast();
                    try {
                        // 通知当前服务的状态, 如果有错误, 则通知错误.
                        if (state.error != null) {
                            // While an error is recorded, a newly registered client gets that
                            // error instead of the state code, matching what setState suppresses.
                            callback.onError(profile, state.error.code, state.error.message);
                        } else {
                            callback.onStateChanged(
                                    profile, state.state, state.stateDetail);
                        }
                    } catch (RemoteException e) {
                        // Failed to notify callback which has crashed, ignore.
                        callbacks.unregister(callback);
                    }
                    callbacks.finishBroadcast();
                }
            });
        }

        @Override
        public final void applyProfile(Profile profile) {
            // Delegates to the service method, which passes the profile to whatever `currentState`
            // is active; only the idle state acts on it.
            ShadowsocksService.this.applyProfile(profile);
        }

        @Override
        public final void unregister(ServiceCallback callback) {
            // Unregistration is not posted to the handler, unlike register, so it can run in the
            // middle of a broadcast.
            callbacks.unregister(callback);
        }

        @Override
        public final Bundle getExtras() {
            // Returns the Bundle field directly; it stays null until StatusHolder.getExtras first
            // creates it when an attempt connects.
            return state == null ? null : state.extras;
        }

        // Returns the same four-slot array on every call — upload rate, download rate, upload
        // total, download total — and only while the state code is 2; any other state gets null.
        @Override
        public final long[] getStats() {
            // 状态为已连接(2)时, 才会更新流量信息.
            if (state.state == 2) {
                // When the monitor is not ready, the last stored figures are returned unchanged.
                if (TrafficMonitor.instance.isReady()) {
                    long t = SystemClock.uptimeMillis();
                    long txr = TrafficMonitor.instance.txRate;
                    long rxr = TrafficMonitor.instance.rxRate;
                    // A zero reading replaces the stored rates only once a second has passed since
                    // the last update. Example: update at 5000 ms, both rates 0 at 5600 ms keeps
                    // the old rates; at 6100 ms (1100 > 1000) they become 0.
                    if (txr != 0 || rxr != 0 || t - state.statsTimestamp > 1000) {
                        state.stats[0] = txr;
                        state.stats[1] = rxr;
                        state.statsTimestamp = t;
                    }
                    // Totals are refreshed on every call, unlike the rates above.
                    state.stats[2] = TrafficMonitor.instance.txTotal;
                    state.stats[3] = TrafficMonitor.instance.rxTotal;
                }
                return state.stats;
            }
            return null;
        }

        @Override
        public final void stop() {
            ShadowsocksService.this.stop();
        }
    };

    /*
     * shadowsocks连接管理者
     */
    ConnectionManager connection;

    /*
     * 专门用于收集socket运行时状态
     */
    StatProcess statProcess;

    /**
     * 保存当前Service种的运行状态
     */
    StatusHolder state = new StatusHolder();

    /**
     * 回调用的Handler.
     */
    private Handler handler;

    /**
     * Set by idleState.handleProfile for each run and sent with every state or error callback.
     */
    Profile profile;
    /**
     * The same object as `proxy`, cast to its control interface; attempts use it, and
     * DepletionCallback.run uses it to ask for candidates again.
     */
    ProxyControl proxyControl;

    /**
     * Created when STUN registration completes; cleanup stops it and sets it to null.
     */
    ProxySession proxy;

    /**
     * 统计模块, 用于监测和数据上报
     */
    StatsTracker stats;

    /**
     * Mutable status shared by the binder, the state objects and the callbacks: the code and
     * detail sent to clients, the error that blocks further state broadcasts, an error deferred
     * until the session ends, traffic figures for getStats, and extra address strings.
     */
    final class StatusHolder {
        int state;
        int stateDetail;
        ErrorInfo error;

        /**
         * Holds an error raised while the session is still being stopped; onUnregistered takes it
         * and reports it in place of state 4.
         */
        ErrorInfo pendingError;

        long statsTimestamp;
        long[] stats = new long[4];

        Bundle extras;

        /**
         * Double-checked lazy creation, so the Bundle exists from the first write in onConnected
         * onward.
         */
        final Bundle getExtras() {
            if (extras == null) {
                synchronized (this) {
                    if (extras == null) {
                        extras = new Bundle();
                    }
                }
            }
            return extras;
        }

        final void setPendingError(int code, String message) {
            this.pendingError = new ErrorInfo(code, message);
        }

        /**
         * The finally block clears the field after the return value is read, so each pending error
         * is delivered at most once.
         */
        final ErrorInfo takePendingError() {
            try {
                return pendingError;
            } finally {
                pendingError = null;
            }
        }
    }

    /**
     * Immutable code/message pair, used both for the reported error and for the pending one.
     */
    final class ErrorInfo {
        public final int code;
        public final String message;

        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * The STUN registrar for the current run; cleanup closes it and sets it to null.
     */
    private Registrar registrar;

    /**
     * 用于维护网络的运作状态.
     */
    private NetworkMonitor networkMonitor;

    private Placeholder placeholder = new PlaceholderImpl();

    /**
     * 当前代理隧道服务的备选地址
     */
    private SparseArray<Candidate> candidates = new SparseArray<>();

    /**
     * Wraps a session candidate with a status: 0 means not yet tried, 1 is set when
     * connectCandidate starts it, and 2 when its attempt reports an error. pickCandidate considers
     * only status 0. Entries are keyed by the hashCode of the id, so a second entry with the same
     * key replaces the first.
     */
    final class Candidate {
        public Candidate(ProxySession.ProxyCandidate candidate) {
            this.candidate = candidate;
        }

        public final String getName() {
            return candidate.getId();
        }

        final ProxySession.ProxyCandidate candidate;
        int status = 0;
    }

    private interface Placeholder {
    }

    private final class PlaceholderImpl implements Placeholder {
    }

    /**
     * 单线程线程池
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 备选地址的处理策略.
     */
    CandidateCallback candidateCallback = new DepletionCallback();

    /**
     * 备选地址的处理策略接口.
     */
    interface CandidateCallback {
        /**
         * Called by idleState.handleProfile just before registration starts.
         */
        void onStart();

        /**
         * Called when the current attempt reports an error; the candidate is already marked with
         * status 2 by then.
         */
        void onError(int errnumber, String error);

        /**
         * Forwarded from the session listener with the candidates it withdrew.
         */
        void onCandidatesRemoved(List<ProxySession.ProxyCandidate> removedCandidates, String reason);

        /**
         * Forwarded only when at least one candidate is present; an empty set ends the run
         * earlier.
         */
        void onCandidatesAdded(List<ProxySession.RelayCandidate> relayCandidates,
                               List<ProxySession.DirectCandidate> directCandidates,
                               ProxySession.TunnelCandidate tunnelCandidate);

        /**
         * Called first in every cleanup.
         */
        void onStop();

        /**
         * Called when the current attempt closes while a run is active.
         */
        void onRetry();

        /**
         * Called when the current attempt fails without an error number.
         */
        void onFailover();
    }

    /**
     * 默认备选人策略实现.
     */
    private class DefaultCandidateCallback implements CandidateCallback {
        /**
         * Reuses one six-slot array, overwritten on each invoke: rates, totals, then packet
         * counts, upload before download.
         */
        Function0<long[]> statsProvider = new Function0<long[]>() {
            long[] values = new long[6];

            @Override
            public long[] invoke() {
                values[0] = TrafficMonitor.instance.txRate;
                values[1] = TrafficMonitor.instance.rxRate;
                values[2] = TrafficMonitor.instance.txTotal;
                values[3] = TrafficMonitor.instance.rxTotal;
                values[4] = TrafficMonitor.instance.txPackets;
                values[5] = TrafficMonitor.instance.rxPackets;
                return values;
            }
        };

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        /**
         * onRetry and onFailover behave the same: move to the next untried candidate, or end the
         * run with no error attached.
         */
        @Override
        public final void onRetry() {
            Candidate next = pickCandidate();
            if (next == null) {
                handleFailure(false, 0, null);
            } else {
                restartWith(next);
            }
        }

        @Override
        public final void onFailover() {
            Candidate next = pickCandidate();
            if (next == null) {
                handleFailure(false, 0, null);
            } else {
                restartWith(next);
            }
        }

        /**
         * Only an exhausted candidate list turns the attempt's error number and text into a
         * failure report.
         */
        @Override
        public final void onError(int errnumber, String error) {
            Candidate next = pickCandidate();
            if (next != null) {
                restartWith(next);
            } else {
                handleFailure(true, errnumber, error);
            }
        }

        /**
         * Stops only the local connection before starting the next candidate. connectCandidate
         * then replaces `currentAttempt` and sets state 11.
         */
        private void restartWith(Candidate candidate) {
            stopConnection();
            currentCandidate = null;
            setState(11);
            connectCandidate(candidate, statsProvider);
        }

        /**
         * Scans status-0 entries in the SparseArray's ascending key order. The first entry that is
         * neither direct nor tunnel (a relay list) wins at once; otherwise the first direct entry
         * is used, otherwise the last tunnel seen. Example: [Direct A, Tunnel T, List L] returns
         * L; [Direct A, Direct B, Tunnel T] returns A; all entries tried returns null.
         */
        private Candidate pickCandidate() {
            Candidate preferedCandidate = null;
            Candidate backupCandidate1 = null;
            Candidate backupCandidate2 = null;
            for (int i = 0; i < candidates.size(); i++) {
                Candidate current = candidates.valueAt(i);
                if (current.status != 0) {
                    continue;
                }
                if (current.candidate instanceof ProxySession.DirectCandidate) {
                    if (backupCandidate1 == null) {
                        backupCandidate1 = current;
                    }
                } else if (current.candidate instanceof ProxySession.TunnelCandidate) {
                    backupCandidate2 = current;
                } else {
                    preferedCandidate = current;
                    break;
                }
            }
            if (preferedCandidate != null) {
                return preferedCandidate;
            }
            if (backupCandidate1 != null) {
                return backupCandidate1;
            }
            if (backupCandidate2 != null) {
                return backupCandidate2;
            }
            return null;
        }

        /**
         * 出现错误时, 统一处理.
         */
        public void handleFailure(boolean isFailure, int errnumber, String failure) {
            // With an error, codes 1–4 map to a type string and any other code reports a null
            // type. Error 2 is left pending until the session ends. Without an error, stats stop
            // and state 3 is broadcast. Both paths return to idle and clean up without
            // disconnecting. The strategy installed in `candidateCallback` is DepletionCallback,
            // which overrides this method.
            if (isFailure) {
                String type = null;
                switch (errnumber) {
                    case 1:
                        type = "sdp";
                        break;
                    case 2:
                        type = "nat";
                        break;
                    case 3:
                        type = "channel";
                        break;
                    case 4:
                        type = "incompatible";
                }
                stats.reportFailure(type, failure);
                state.setPendingError(2, failure);
            } else {
                stats.stop();
                setState(3);
            }

            currentState = idleState;
            cleanup(false);
        }

        /**
         * 移除失效的备选地址.
         */
        @Override
        public final void onCandidatesRemoved(List<ProxySession.ProxyCandidate> removedCandidates, String reason) {
            StringBuilder s = new StringBuilder().append("listable ").append(currentAttempt).append(", ").append(reason);
            for (int i = 0; i < removedCandidates.size(); i++) {
                ProxySession.ProxyCandidate candidate = removedCandidates.get(i);
                // Removal uses the same hashCode-of-id key as onCandidatesAdded, so a withdrawn
                // candidate can no longer be picked.
                candidates.remove(candidate.getId().hashCode());
                s.append(", ").append(candidate.getId());
                if (currentAttempt instanceof ProxyAttempt.AttemptFailureListener) {
                    ProxyAttempt.AttemptFailureListener listener = (ProxyAttempt.AttemptFailureListener) currentAttempt;
                    // A shutdown removal uses the one-argument form; any other reason is passed on
                    // to the current attempt's listener.
                    if ("shutdown".equals(reason)) {
                        listener.removeCandidate(candidate.getId());
                    } else {
                        listener.removeCandidate(candidate.getId(), reason);
                    }
                }
            }
        }

        /**
         * 新增备选地址, 尚无当前地址时选择一个连接.
         */
        @Override
        public final void onCandidatesAdded(List<ProxySession.RelayCandidate> relayCandidates,
                                            List<ProxySession.DirectCandidate> directCandidates,
                                            ProxySession.TunnelCandidate tunnelCandidate) {
            // All relay candidates are grouped into one ListCandidate entry, so they are tried as
            // a single choice. Each direct candidate gets its own entry, and the tunnel is keyed
            // by its tunnelId.
            if (relayCandidates != null && relayCandidates.size() > 0) {
                ListCandidate listCandidate = new ListCandidate(
                        relayCandidates);
                Candidate candidate = new Candidate(listCandidate);
                candidates.put(candidate.getName().hashCode(), candidate);
            }
            if (directCandidates != null && directCandidates.size() > 0) {
                for (ProxySession.DirectCandidate directCandidate : directCandidates) {
                    Candidate candidate = new Candidate(directCandidate);
                    candidates.put(candidate.getName().hashCode(), candidate);
                }
            }
            if (tunnelCandidate != null) {
                Candidate candidate = new Candidate(tunnelCandidate);
                candidates.put(tunnelCandidate.tunnelId.hashCode(), candidate);
            }
            // A new pick happens only when nothing is connected or connecting. Candidates that
            // arrive during an active attempt simply wait as backups.
            if (currentCandidate == null) {
                Candidate next = pickCandidate();
                if (next == null) {
                    stats.reportFailure("empty", "Not found correct candidate.");
                    currentState = idleState;
                    cleanup(false);
                    // Set after cleanup; the session's onUnregistered delivers it as error 3
                    // instead of state 4.
                    state.setPendingError(3,
                            "not found correct candidate.");
                } else {
                    connectCandidate(next, statsProvider);
                }
            }
        }
    }

    /**
     * 备选地址耗尽后, 定时重新请求的处理策略.
     */
    private final class DepletionCallback extends DefaultCandidateCallback implements Runnable {
        /**
         * 负责计时的计时器
         */
        private Ticker ticker = new Ticker();

        /**
         * Ignores its arguments and stops only the local connection. The session and registrar
         * stay alive so run() can request candidates again. Clients see state 6 until the ticker
         * fires.
         */
        @Override
        public final void handleFailure(boolean expiredOrConnectionError, int errnumber, String failure) {
            stopConnection();

            setState(6);

            // 等待再次连接请求
            ticker.schedule(this);
        }

        /**
         * Started once per run from idleState.handleProfile; cleanup calls onStop, which stops it.
         */
        @Override
        public final void onStart() {
            ticker.start();
        }

        @Override
        public final void onStop() {
            ticker.stop();
        }

        /**
         * Builds a JSON array with one empty string per unit of profile.size (size 3 gives
         * `["","",""]`) and asks the control to start again. Old entries keep their status 1 or 2,
         * so only new or untried candidates are picked when onCandidatesAdded sees
         * `currentCandidate` as null.
         */
        @Override
        public final void run() {
            // 请求再次连接
            setState(11);
            currentCandidate = null;
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < profile.size; i++) {
                jsonArray.put("");
            }
            proxyControl.start(profile.token, jsonArray.toString(),
                    profile.region, profile.plan);
        }
    }

    /**
     * Service内部状态.
     */
    interface ServiceState {
        /**
         * Called by stop(); each non-idle, non-invalid state tears the run down here.
         */
        void enter();

        /**
         * Receives every profile from applyProfile; only the idle state acts on it.
         */
        void handleProfile(@NonNull Profile newProfile);
    }

    /**
     * The only state that starts a run; the others ignore new profiles.
     */
    ServiceState idleState = new ServiceState() {
        @Override
        public final void enter() {
        }

        @Override
        public final void handleProfile(@NonNull Profile newProfile) {
            // Clearing the error lets setState broadcast again, because state changes are
            // suppressed while an error is recorded.
            state.error = null;
            // A non-positive size is rejected with error 5 before any field changes. Example: size
            // 0 gives "invalid size 0".
            if (newProfile.size <= 0) {
                reportError(5, "invalid size " + newProfile.size);
                return;
            }
            profile = newProfile;
            // A new reporter is created for each run; cleanup and the state objects stop it.
            stats = new SessionReporter(ErrorReporter.getInstance().getContext());
            stats.init(newProfile.token,
                    ErrorReporter.getInstance().info.first,
                    ErrorReporter.getInstance().info.second);

            // Copied into global settings because connect() reads the mode from there, not from
            // the profile.
            AppSettings.getInstance().route = newProfile.route;
            AppSettings.getInstance().mode = newProfile.mode;
            AppSettings.getInstance().remoteDns = newProfile.remoteDns;
            AppSettings.getInstance().proxyApps = newProfile.proxyApps;

            // The state switches before the broadcast, so a stop() arriving right after state 1
            // runs registeringState.enter.
            currentState = registeringState;
            setState(1);

            candidateCallback.onStart();

            TunnelEngine.init(ShadowsocksService.this);
            // Once discovery completes, the session is built on the same single-thread executor,
            // and registration is sent with the detected NAT type.
            registrar = new StunRegistrar(
                    executor, new Registrar.RegistrarListener() {
                @Override
                public final void onCompleted(@NonNull Registrar completed) {
                    proxy = new SocketProxyControl(getApplicationContext(), new ProxySession.SessionListener() {
                        @Override
                        public final void onUnregistered() {
                            // A pending error takes priority over the plain stopped state 4, so
                            // the client learns why the run ended.
                            ErrorInfo pending = state.takePendingError();
                            if (pending != null) {
                                reportError(pending.code, pending.message);
                                return;
                            }
                            setState(4);
                        }

                        @Override
                        public final void onRegistered(@NonNull ProxySession session) {
                            stats.registerFinished();
                            if (currentState == idleState) {
                                session.stop(null);
                                return;
                            }
                            currentState = standbyState;
                        }

                        @Override
                        public final void onError(@Nullable String error) {
                            if (currentState == invalidState) {
                                return;
                            }
                            stats.reportFailure("ws", error);
                            currentState = idleState;
                            cleanup(NetworkMonitor.getNetworkType(getApplicationContext()) == 2);
                            reportError(6, error);
                        }

                        @Override
                        public final void onCandidatesRemoved(List<ProxySession.ProxyCandidate> removedCandidates,
                                                              String reason) {
                            candidateCallback.onCandidatesRemoved(removedCandidates, reason);
                        }

                        @Override
                        public final void onCandidatesAdded(List<ProxySession.RelayCandidate> relayCandidates,
                                                            List<ProxySession.DirectCandidate> directCandidates,
                                                            ProxySession.TunnelCandidate tunnelCandidate) {
                            // An update with no tunnel, relay or direct candidates ends the run
                            // with pending error 3 before the strategy sees it.
                            if (tunnelCandidate == null
                                    && (relayCandidates == null || relayCandidates.size() <= 0)
                                    && (directCandidates == null || directCandidates.size() <= 0)) {
                                stats.reportFailure("empty", "Not found candidate.");
                                currentState = idleState;
                                cleanup(false);
                                state.setPendingError(3, "not found candidate.");
                                return;
                            }
                            candidateCallback.onCandidatesAdded(relayCandidates, directCandidates, tunnelCandidate);
                        }
                    }, executor);
                    proxyControl = (ProxyControl) proxy;
                    StunDiscoveryReport report = ((StunRegistrar) completed).discoveryReport;
                    // 将NAT类型映射为注册时上报的编号
                    int natType;
                    if (report != null) {
                        switch (report.getNatType()) {
                            case "UDP Blocking Firewall":
                                natType = 2;
                                break;
                            case "Open Internet Configuration":
                                natType = 1;
                                break;
                            case "Full Cone NAT":
                                natType = 4;
                                break;
                            case "Symmetric NAT":
                                natType = 5;
                                break;
                            case "Restricted Cone NAT":
                                natType = 6;
                                break;
                            case "Symmetric UDP Firewall":
                                natType = 3;
                                break;
                            case "Port Restricted Cone NAT":
                                natType = 7;
                                break;
                            default:
                                natType = 0;
                                break;
                        }
                    } else {
                        natType = 0;
                    }
                    stats.registerStarted();
                    // One empty string per unit of profile.size, the same shape that
                    // DepletionCallback.run sends.
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < profile.size; i++) {
                        jsonArray.put("");
                    }
                    ProxySession.Registration registration = new ProxySession.Registration(profile.token,
                            profile.clientId, natType, profile.region, profile.plan, jsonArray.toString());
                    proxy.register(registration);
                }

                @Override
                public void onFailed(@NonNull Registrar failed, String address) {
                    throw new RuntimeException("Not implementation.");
                }
            });
            // Registration continues asynchronously in the listener above; nothing else runs for
            // this profile on this thread.
            registrar.start();
        }

        @Override
        public final String toString() {
            return "idle";
        }
    };

    /**
     * 网络不可用时的状态.
     */
    ServiceState invalidState = new ServiceState() {

        // stop() does nothing while invalid; the run was already torn down when the network went
        // away.
        @Override
        public final void enter() {
            //do nothing
        }

        // Profiles are ignored until onNetworkChanged sees network type 2 and returns to idle.
        @Override
        public final void handleProfile(@NonNull Profile newProfile) {
            //do nothing
        }

        @Override
        public final String toString() {
            return "invalid";
        }
    };

    /**
     * Registration is in progress, so the session may not exist yet.
     */
    private ServiceState registeringState = new ServiceState() {
        @Override
        public final void enter() {
            currentState = idleState;
            setState(3);
            stats.stop();
            // Checked before cleanup sets `proxy` to null. Without a session, no onUnregistered
            // will follow, so the stopped state 4 and the stats report are issued here directly.
            boolean stopped = proxy == null;
            cleanup(true);
            if (stopped) {
                setState(4);
                reportStats();
            }
        }

        @Override
        public final void handleProfile(@NonNull Profile newProfile) {
            //do nothing
        }

        @Override
        public final String toString() {
            return "registering";
        }
    };

    /**
     * Registered but no candidate chosen yet; stopping ends the session without the disconnect
     * flag.
     */
    ServiceState standbyState = new ServiceState() {
        @Override
        public final void enter() {
            currentState = idleState;
            setState(3);
            stats.stop();
            cleanup(false);
        }

        @Override
        public final void handleProfile(@NonNull Profile newProfile) {
            //do nothing
        }

        @Override
        public final String toString() {
            return "standby";
        }
    };

    /**
     * An attempt is starting; stopping cancels it with disconnect set.
     */
    private ServiceState enteringState = new ServiceState() {
        @Override
        public final void enter() {
            currentState = idleState;
            setState(3);
            stats.stop();
            cleanup(true);
        }

        @Override
        public final void handleProfile(@NonNull Profile newProfile) {
            //do nothing
        }

        @Override
        public final String toString() {
            return "entering";
        }
    };

    /**
     * 连接成功后的状态转向.
     */
    private ServiceState connectedState = new ServiceState() {
        @Override
        public final void enter() {
            // Same teardown as enteringState: back to idle, state 3, stats stopped, cleanup with
            // disconnect.
            currentState = idleState;
            setState(3);
            stats.stop();
            cleanup(true);
        }

        @Override
        public final void handleProfile(@NonNull Profile newProfile) {
            //do nothing
        }

        @Override
        public final String toString() {
            return "connected";
        }
    };

    /**
     * 当前状态, 对前端不可见, 当前状态完全Service自身控制
     */
    ServiceState currentState = idleState;

    /**
     * 当前连接尝试, 由connectCandidate启动.
     */
    private ProxyAttempt currentAttempt;

    /**
     * 当前正在使用的地址
     */
    private Candidate currentCandidate;

    /**
     * 当前服务销毁.
     */
    public final void stop() {
        // The effect depends on the active state: idle and invalid do nothing, and every other
        // state returns to idle and cleans up.
        currentState.enter();
    }

    /**
     * Mode 0 gives a VPN connection, 1 a local one and 2 a redirect one. Any other mode throws
     * NullConnectionException before the try block below, so it reaches the caller.
     */
    private void connect(final ConnectionProfile connectionProfile) {
        ErrorReporter logger = ErrorReporter.getInstance();
        // The connection object is created for the run's mode and reused until stopConnection()
        // drops it.
        if (connection == null) {
            BaseConnection.NullConnectionException connectionError = null;
            switch (AppSettings.getInstance().mode) {
                case 0:
                    connection = new VpnConnection(this, logger);
                    break;
                case 1:
                    connection = new LocalConnection(logger);
                    break;
                case 2:
                    connection = new RedirectConnection(logger);
                    break;
                default:
                    connectionError = new BaseConnection.NullConnectionException("Not found this mode.");
                    break;
            }
            if (connectionError != null) {
                throw connectionError;
            }
        }
        boolean shouldAcquireVpn = false;
        // VpnService.prepare returns non-null when this app lacks VPN permission. A permission
        // screen is launched and a one-shot receiver waits for its reply. The first action retries
        // connect with the same profile; the second ends the run with pending error 1.
        if (AppSettings.getInstance().mode == 0 &&
                VpnService.prepare(ShadowsocksService.this) != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("-----xxxxx.Hahahah");
            filter.addAction("-----xxxxx.Wuwuwuwu");
            registerReceiver(new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // The receiver unregisters itself on the first broadcast, so only one reply is
                    // handled per request.
                    unregisterReceiver(this);
                    if ("-----xxxxx.Hahahah".equals(intent.getAction())) {
                        connect(connectionProfile);
                    } else {
                        stats.stop();
                        currentState = idleState;
                        cleanup(true);
                        state.setPendingError(1, "No vpn permission.");
                    }
                }
            }, filter);
            Intent request = new Intent(this, RequestActivity.class);
            request.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(request);
            shouldAcquireVpn = true;
        }
        if (!shouldAcquireVpn) {
            try {
                // The session socket is protected after the local connection starts, so its own
                // traffic is sent outside the VPN tunnel.
                connection.connect(connectionProfile, this);
                List<Object> okhttpProtect = new ArrayList<>(2);
                if (proxy instanceof SocketProxyControl) {
                    Socket sock = ((SocketProxyControl) proxy).socket;
                    if (sock != null) {
                        protect(sock);
                        okhttpProtect.add(sock);
                    }
                }
                new StringBuilder("connectProxy: protect").append(okhttpProtect);
                // The traffic counters restart for each connection. A stats process is started
                // only when none is alive, and its errors go to ErrorReporter.
                TrafficMonitor.instance.reset();
                if(statProcess == null || !statProcess.isAlive()) {
                    statProcess = new StatProcess(logger, "stat_cpath", TrafficMonitor.instance, new Function2() {
                        @Override
                        public Object invoke(Object t, Object e) {
                            ErrorReporter.getInstance();
                            ErrorReporter.report((Throwable) e);
                            return null;
                        }
                    });
                    statProcess.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The local connection did not start: the run ends with the failed connection's
                // pending error 2, delivered once the session stops.
                stats.stop();
                currentState = idleState;
                cleanup(true);
                state.setPendingError(2, e.getMessage());
            }
        }
    }

    /**
     * 终结当前所有服务, 是否切断拉手服务
     */
    private void cleanup(boolean disconnect) {
        // Order matters: the strategy stops first so no retry fires, then the local connection and
        // the attempt end. The current candidate's id becomes the session stop reason ("" when
        // none). Finally the session and registrar close and unsent stats are reported.
        candidateCallback.onStop();
        stopConnection();

        if (currentAttempt != null) {
            currentAttempt.cancel(disconnect);
            currentAttempt = null;
        }

        String reason = "";
        if (currentCandidate != null) {
            reason = currentCandidate.candidate.getId();
        }
        currentCandidate = null;
        // Clearing the candidates means the next run picks only from candidates the new session
        // supplies.
        candidates.clear();
        if (proxy != null) {
            proxy.stop(reason);
            proxy = null;
        }
        if (registrar != null) {
            registrar.close();
            registrar = null;
        }
        reportStats();
    }

    /**
     * Safe to call repeatedly. The stats process is cancelled only when a connection existed,
     * because of the early return.
     */
    private void stopConnection() {
        if (connection == null) {
            return;
        }
        connection.stop();
        connection = null;

        if (statProcess != null) {
            statProcess.cancel();
            statProcess = null;
        }
    }

    /**
     * Stores the code and resets the detail to 0 on every call, but broadcasts only while no error
     * is recorded. Example: after reportError(4, …), setState(3) updates the stored code silently
     * until the next accepted profile clears the error.
     */
    public final void setState(final int newState) {
        //防止重复报错.
        state.state = newState;
        state.stateDetail = 0;
        // Captured as a final local because the posted Runnable runs later on the handler thread.
        final int stateDetail = state.stateDetail;
        if (state.error == null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    callbacks.beginBroadcast();
                    int count = callbacks.getRegisteredCallbackCount();
                    for (int i = 0; i < count; i++) {
                        ServiceCallback cb = callbacks.getBroadcastItem(i);
                        try {
                            cb.onStateChanged(profile, newState, stateDetail);
                        } catch (RemoteException e) {
                            // Failed to notify callback which has crashed, ignore.
                            e.printStackTrace();

                            callbacks.unregister(cb);
                        }
                    }
                    callbacks.finishBroadcast();
                }
            });
        }
    }

    @Override
    public final void onNetworkChanged(int handlerId, int type) {
        // Any type other than 2 counts as no network. An active run is torn down with error 4; the
        // service is marked invalid either way so profiles are ignored until the network is back.
        if (type != 2) {
            if (currentState != idleState) {
                if (stats != null) {
                    stats.reportFailure("nonet", "network is unavailable.");
                }
                currentState = invalidState;
                cleanup(false);
                reportError(4, "network is unavaliable.");
            } else {
                currentState = invalidState;
            }
        } else if (currentState != invalidState) {
            if (handlerId != networkMonitor.currentType()) {
                return;
            }
        } else {
            // The network is back while invalid, so the service becomes idle and accepts the next
            // profile.
            currentState = idleState;
        }
    }

    /**
     * 报错信息提交给前端
     *
     * @param code    the error code.
     * @param message human-read.
     */
    public final void reportError(final int code, final String message) {
        // Always replaces the stored error, but broadcasts only the first one. Example: errors 4
        // then 6 broadcast only 4; a client that registers afterwards receives 6 from the stored
        // error.
        ErrorInfo old = state.error;
        state.error = new ErrorInfo(code, message);
        if (old == null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    callbacks.beginBroadcast();
                    int count = callbacks.getRegisteredCallbackCount();
                    for (int i = 0; i < count; i++) {
                        ServiceCallback cb = callbacks.getBroadcastItem(i);
                        try {
                            cb.onError(profile, code, message);
                        } catch (RemoteException e) {
                            // Failed to notify callback which has crashed, ignore.
                            e.printStackTrace();

                            callbacks.unregister(cb);
                        }
                    }
                    callbacks.finishBroadcast();
                }
            });
        }
    }

    /**
     * 连接至对端代理服务器.
     */
    public final void connectCandidate(@NonNull final Candidate candidate,
                                       final Function0<long[]> statsProvider) {
        // Every callback is ignored once the service is idle or in standby, so late events from a
        // cancelled attempt cannot restart selection.
        ProxyAttempt.AttemptListener listener = new ProxyAttempt.AttemptListener() {
            @Override
            public final void onFailed() {
                if (ShadowsocksService.this.currentState != ShadowsocksService.this.idleState
                        && ShadowsocksService.this.currentState != ShadowsocksService.this.standbyState) {
                    candidateCallback.onFailover();
                }
            }

            @Override
            public final void onError(int errno, String error) {
                // The candidate is marked as errored even when the event is ignored, so it is
                // never picked again in this run.
                candidate.status = 2;
                if (ShadowsocksService.this.currentState != ShadowsocksService.this.idleState
                        && ShadowsocksService.this.currentState != ShadowsocksService.this.standbyState) {
                    candidateCallback.onError(errno, error);
                }
            }

            @Override
            public final void onClosed(@NonNull ProxyAttempt attempt) {
                if (ShadowsocksService.this.currentState != ShadowsocksService.this.idleState
                        && ShadowsocksService.this.currentState != ShadowsocksService.this.standbyState) {
                    // Clears the field only when the closing attempt is still the current one, so
                    // cleanup will not cancel it twice.
                    if (attempt == currentAttempt) {
                        currentAttempt = null;
                    }
                    candidateCallback.onRetry();
                }
            }

            /**
             * 连接建立后, 启动本地代理.
             */
            @Override
            public final void onConnected(
                    @NonNull ProxyAttempt attempt, @NonNull ProxyAttempt.AttemptResult result) {
                if (ShadowsocksService.this.currentState != ShadowsocksService.this.idleState
                        && ShadowsocksService.this.currentState != ShadowsocksService.this.standbyState) {
                    // Only the method is always copied. Password and host are copied only when
                    // non-empty, and the port only when between 1 and 65534; otherwise the
                    // defaults of ConnectionProfile stay.
                    currentState = connectedState;
                    ConnectionProfile connectionProfile = new ConnectionProfile();
                    connectionProfile.method = result.method;
                    if (!TextUtils.isEmpty(result.password)) {
                        connectionProfile.password = result.password;
                    }
                    if (!TextUtils.isEmpty(result.host)) {
                        connectionProfile.host = result.host;
                    }
                    if (result.port > 0 && result.port < 65535) {
                        connectionProfile.remotePort = result.port;
                    }
                    Map<String, String> providerInfo = new HashMap<>();
                    // Tunnel and direct attempts drop the local addresses from an earlier relay
                    // run and record only the target address.
                    if (attempt instanceof TunnelAttempt) {
                        state.getExtras().remove("ELHA");
                        state.getExtras().remove("ELWA");
                        state.getExtras().putString("ETWA",
                                ((TunnelAttempt) attempt).getTunnelAddress());
                    } else if (attempt instanceof DirectAttempt) {
                        state.getExtras().remove("ELHA");
                        state.getExtras().remove("ELWA");
                        state.getExtras().putString("ETWA",
                                ((DirectAttempt) attempt).target.getHostName());
                    } else if (attempt instanceof RelayAttempt) {
                        // For a relay, the local connection points at the tunnel's local endpoint,
                        // so traffic enters the tunnel. The remote endpoint is kept for the
                        // provider option below.
                        RelayAttempt relayAttempt = (RelayAttempt) attempt;
                        Tunnel tun = relayAttempt.getTunnel();
                        tun.prepare("shadowsocks");
                        InetSocketAddress nio = tun.getLocalAddress("shadowsocks");
                        state.getExtras().putString("ELHA",
                                relayAttempt.getLocalHostAddress());
                        state.getExtras().putString("ELWA",
                                relayAttempt.getLocalWebAddress());
                        state.getExtras().putString("ETWA",
                                relayAttempt.getTunnelWebAddress());
                        connectionProfile.host = nio.getAddress().getHostAddress();
                        connectionProfile.remotePort = nio.getPort();
                        InetSocketAddress mio = tun.getRemoteAddress("shadowsocks");
                        providerInfo.put("foxkcp_ip", mio.getAddress().getHostAddress());
                        providerInfo.put("foxkcp_port", "" + mio.getPort());
                        tun.activate("shadowsocks");
                    }
                    state.getExtras().putString("ETI",
                            attempt.getTag());
                    List<Object> options = new LinkedList<>();
                    if (!TextUtils.isEmpty(result.providers)) {
                        // Providers are split on a comma with an optional space. Example: "foxkcp,
                        // ident" adds two options that are joined by one space into the plugin
                        // options string.
                        String[] provider = result.providers.split(", ?");
                        for (String p : provider) {
                            if ("foxkcp".equals(p)) {
                                options.add(String.format(Locale.US, "--kxx --kla=%1$s:%2$s",
                                        providerInfo.get("foxkcp_ip"),
                                        providerInfo.get("foxkcp_port")));
                            } else if ("ident".equals(p)) {
                                options.add(String.format(Locale.US, "--user-id=%s", result.userId));
                            }
                        }
                    }
                    if (!options.isEmpty()) {
                        connectionProfile.pluginOptions = TextUtils.join(" ", options);
                    }
                    // The route is fixed to bypass-lan for every connection, whatever route the
                    // profile carried.
                    connectionProfile.route = "bypass-lan";
                    connectionProfile.key = profile.key;
                    connect(connectionProfile);
                }
            }
        };
        // Marked before the attempt starts, so pickCandidate skips it even if the attempt reports
        // back immediately.
        candidate.status = 1;
        if (candidate.candidate instanceof ProxySession.DirectCandidate) {
            ProxySession.DirectCandidate directCandidate = (ProxySession.DirectCandidate) candidate.candidate;
            ProxyTransport proxyTransport = (ProxyTransport) proxy;
            currentAttempt = new DirectAttempt(getApplicationContext(),
                    profile.token,
                    "shadowsocks",
                    stats.getSessionId(),
                    directCandidate, proxyTransport, proxyControl, statsProvider, listener, executor);
        } else if (candidate.candidate instanceof ProxySession.RelayCandidate) {
            ProxyTransport proxyTransport = (ProxyTransport) proxy;
            ProxySession.RelayCandidate relayCandidate = (ProxySession.RelayCandidate) candidate.candidate;
            currentAttempt = new RelayAttempt(getApplicationContext(),
                    profile.token,
                    stats.getSessionId(),
                    relayCandidate,
                    "shadowsocks",
                    proxyTransport,
                    proxyControl, statsProvider, listener, executor);
        } else if (candidate.candidate instanceof ListCandidate) {
            ProxyTransport proxyTransport = (ProxyTransport) proxy;
            currentAttempt = new ListAttempt(getApplicationContext(),
                    profile.token,
                    "shadowsocks",
                    proxyTransport, proxyControl, stats,
                    statsProvider,
                    (ListCandidate) candidate.candidate,
                    listener, executor);
        } else if (candidate.candidate instanceof ProxySession.TunnelCandidate) {
            currentAttempt = new TunnelAttempt(getApplicationContext(), profile.token, stats.getSessionId(),
                    (ProxySession.TunnelCandidate) candidate.candidate,
                    proxyControl, statsProvider, listener);
        }
        // The state and current candidate are set before start(), so listener callbacks fired
        // during start see an active run.
        currentState = enteringState;
        currentCandidate = candidate;
        currentAttempt.start();
    }

    /**
     * 新增应用资料, 根据不同状态参数, 状态转移.
     */
    public final void applyProfile(@NonNull final Profile profile) {
        // Delegates to the active state; only idleState acts, and every other state ignores the
        // profile.
        currentState.handleProfile(profile);
    }

    /**
     * 上报尚未上报的会话统计信息.
     */
    public final void reportStats() {
        // Runs on its own thread and holds the SessionReporter class lock, so concurrent report
        // threads do not send the same sessions. Sessions are sent in order and each accepted one
        // is marked reported. The first rejection stops the loop, leaving the rest for the next
        // call.
        new Thread("ReportStat") {
            @Override
            public void run() {
                synchronized (SessionReporter.class) {
                    new SessionReporter(getApplicationContext());
                    long[] sessionIds = SessionReporter.getUnreadIds();
                    new StringBuilder("UnreadSessionIds: ").append(Arrays.toString(sessionIds));
                    ProxyControl ctrl = new SocketProxyControl(null, null, null);
                    int i = 0;
                    if (sessionIds != null) {
                        for (; i < sessionIds.length; i++) {
                            if (ctrl.reportSession(SessionReporter.loadConfig(sessionIds[i]))) {
                                SessionReporter.markReported(sessionIds[i]);
                                // Sent entries are marked -1 in the local array only; persistence
                                // is through markReported.
                                sessionIds[i] = -1;
                            } else {
                                break;
                            }
                        }
                    }
                    new StringBuilder("Reported ids: ").append(Arrays.toString(sessionIds));
                }
            }
        }.start();
    }

    /**
     * 连接状态变为已连接(2)时, 同步到当前状态.
     */
    @Override
    public final void onStateChanged(int state) {
        // Only the connected code 2 from the connection manager is forwarded to clients; other
        // codes are ignored.
        switch (state) {
            case 2:
                setState(2);
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        final String action = intent.getAction() == null ? "" : intent.getAction();
        // The system's VPN bind goes to VpnService; any other action gets the IPC binder.
        switch (action) {
            case VpnService.SERVICE_INTERFACE:
                return super.onBind(intent);
            default:
                return binder;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate on the service's main thread, so every posted broadcast and callback
        // registration runs on that thread.
        handler = new Handler();
        callbacks = new RemoteCallbackList<>();
        networkMonitor = new NetworkMonitor(this);
        networkMonitor.addListener(this);
        // Sends session stats left unsent by earlier runs as soon as the service starts.
        reportStats();
    }

    @Override
    public void onDestroy() {
        // Callbacks are killed before stop(), so the broadcasts that stop() posts find no clients.
        // The executor is shut down after the run has been torn down.
        callbacks.kill();
        networkMonitor.removeListener(this);
        stop();
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        // Called when the VPN permission is revoked; it tears down any active run the same way a
        // client stop does.
        stop();
        super.onRevoke();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Command 1 applies the parcelable "config" extra and command 2 stops. A missing or
            // other command only reaches the superclass.
            switch (intent.getIntExtra("command", 0)) {
                case 1:
                    applyProfile(intent.getParcelableExtra("config"));
                    break;
                case 2:
                    stop();
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

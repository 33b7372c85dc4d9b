/*
 * Fragment base that tracks the SDK monitors and operations it creates and releases them when
 * destroyed. Callers register monitors through addMonitor and add operations to the list
 * themselves. On destroy it releases operations first, then monitors, and only then calls the
 * superclass. The SDK comes from a static singleton, and a NullPointerException is thrown if no
 * Sdk exists yet.
 */
package app.network;

import androidx.fragment.app.Fragment;

import cc.evrofen.sdk.Event;
import cc.evrofen.sdk.Monitor;
import cc.evrofen.sdk.Operation;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.User;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseSdkFragment extends Fragment {
    public final ArrayList<Monitor> monitors = new ArrayList<>();
    public final ArrayList<Operation> operations = new ArrayList<>();

    public final void disposeMonitors() {
        for (Monitor monitor : this.monitors) {
            // A zero handle means the monitor was already destroyed. Zeroing it afterwards keeps
            // the same Monitor object from being destroyed twice.
            if (monitor.monitorHandle != 0) {
                monitor.destory(monitor.engineHandle, monitor.monitorHandle);
                monitor.monitorHandle = 0;
            }
        }
        this.monitors.clear();

    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        for (Operation operation : this.operations) {
            operation.release();
        }
        this.operations.clear();
        // This runs before super.onDestroy(), so native resources are freed while the fragment is
        // still in its destroy callback.
        disposeMonitors();
        super.onDestroy();
    }

    public final Sdk getSdk() {
        Sdk sdk = Sdk.instance;
        if (sdk != null) {
            return sdk;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public final User getUser() {
        return getSdk().getUserInstance();
    }

    public final Monitor addMonitor(Function1<? super Event, Unit> handler) {
        Monitor monitor = getSdk().createMonitor(handler);
        this.monitors.add(monitor);
        return monitor;
    }
}

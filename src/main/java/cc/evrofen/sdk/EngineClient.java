/*
 * Pairs the native engine and client handles with the one native query, getState, and declares the
 * enums the engine's answers map onto. The handles are only stored here. Each getState call passes
 * both back, so the object has no state beyond them.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

/**
 * The VPN client side of the engine. Its state ordinals cross from native code: Sdk.getEngineUseState
 * and NotificationMgr read 0 and 1 as disabled, 8 as Established and 9 as Error.
 */
public final class EngineClient {
    public final long engineHandle;
    public final long clientHandle;

    public EngineClient(long engineHandle, long clientHandle) {
        this.engineHandle = engineHandle;
        this.clientHandle = clientHandle;
    }

    public final native int getState(long engineHandle, long clientHandle);

    /**
     * These constants must keep their order, because ordinals are what cross from native code.
     * Inserting one before Established would move it from 8 to 9, and it would then be read as
     * Error.
     */
    @Keep
    public enum State {
        Unknown,
        Disable,
        WaitingLogin,
        WaitingNetwork,
        WaitingAsset,
        Selecting,
        Connecting,
        Handshaking,
        Established,
        Error,
        Closing
    }

    @Keep
    public enum AssetProtectState {
        None,
        RuningProtect,
        ProtectTimeout
    }

    @Keep
    public static final class AssetProtectInfo {
        public final AssetProtectState state;
        public final int leftS;

        public AssetProtectInfo(AssetProtectState state, int leftS) {
            this.state = state;
            this.leftS = leftS;
        }
    }

    @Keep
    public enum StateChangeReason {
        Unknown,
        UserExpect,
        NetworkChanged,
        SelectionChanged,
        AssetChanged,
        Error
    }

    @Keep
    public enum DisableReason {
        Unknown,
        None,
        UserDisable,
        UserLogout,
        AssetNotEnough,
        Error
    }

    @Keep
    public enum Error {
        Unknown,
        None,
        Internal,
        NetworkBlocked,
        UserLoginFail,
        AssetNotEnough,
        NoSelection,
        ConnectTimeout,
        DeviceCreateFail
    }
}

/*
 * Declares the bandwidth-share engine's states, errors and disable reasons as enums, and holds no
 * handles or state of its own. Each constant's position fixes its ordinal, so inserting or
 * reordering constants changes which ordinal names which value.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

/**
 * The bandwidth-share side of the engine; only its enums cross to Java (Event.EngineShareStateUpdated).
 */
public final class EngineShare {
    @Keep
    public enum State {
        Unknown,
        Disable,
        WaitingLogin,
        WaitingSeeddata,
        WaitingNetwork,
        DetectingNetwork,
        Registing,
        Established,
        Unregisting,
        Error;

        private State() {

        }
    }

    @Keep
    public enum Error {

        Unknown,
        None,
        Internal,
        NetworkBlocked,
        UserLoginFail,
        UserLoginTimeout,
        WaitNetworkTimeout,
        WaitSeeddataTimeout,
        DetectNetworkTimeout,
        DetectNetworkError,
        DetectNetworkBlocked,
        RegistingTimeout,
        RegistingError,
        AcceptorStartError;

        private Error() {
        }

    }

    @Keep
    public enum DisableReason {
        Unknown,
        None,
        User,
        System,
        UserLogout;

        DisableReason() {
        }
    }
}

package cc.evrofen.sdk;

import androidx.annotation.Keep;

@Keep
public enum EngineShare$State {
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

    private EngineShare$State() {

    }
}

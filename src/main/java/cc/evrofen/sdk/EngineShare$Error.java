package cc.evrofen.sdk;

import androidx.annotation.Keep;

@Keep
public enum EngineShare$Error {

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

    private EngineShare$Error() {
    }

}

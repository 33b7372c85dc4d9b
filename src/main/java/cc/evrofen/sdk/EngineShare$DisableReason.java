package cc.evrofen.sdk;

import androidx.annotation.Keep;

@Keep
public enum EngineShare$DisableReason {
    Unknown,
    None,
    User,
    System,
    UserLogout;

    EngineShare$DisableReason() {
    }
}

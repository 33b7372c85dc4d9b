/*
 * Immutable pair of a ping phase and an integer value that toString prints as, for example,
 * "state=Done, value=12".
 */
package cc.evrofen.sdk;

import org.jetbrains.annotations.NotNull;

public final class PingState {
    @NotNull
    public final State state;
    public final int value;

    public PingState(@NotNull State state, int value) {
        this.state = state;
        this.value = value;
    }

    @NotNull
    @Override
    public String toString() {
        return new StringBuilder().append("state=").append(this.state).append(", value=").append(this.value).toString();
    }

    public enum State {
        Init,
        Processing,
        Done,
        Error
    }
}

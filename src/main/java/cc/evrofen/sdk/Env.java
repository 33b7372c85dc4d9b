/*
 * Wraps an engine handle and an environment handle, and reads or writes environment data through
 * native calls that take both handles first. getEnvName, getUpgradeInfo and fetchResourceUrl
 * supply this instance's own handles. The setters and getAdConfig must be called directly with
 * explicit handles.
 */
package cc.evrofen.sdk;

public final class Env {
    public final long engineHandle;
    public final long envHandle;

    public final String getEnvName() {
        return this.getName(this.engineHandle, this.envHandle);
    }

    public final UpgradeInfo getUpgradeInfo() {
        return this.upgradeInfo(this.engineHandle, this.envHandle);
    }

    public final String fetchResourceUrl() {
        return this.getResourceUrl(this.engineHandle, this.envHandle);
    }

    public final native String getName(long engineHandle, long envHandle);

    public final native String getResourceUrl(long engineHandle, long envHandle);

    public final native void setExternalUserTags(long engineHandle, long envHandle, String tags);

    public final native void setAdConfig(long engineHandle, long envHandle, String config);

    public final native String getAdConfig(long engineHandle, long envHandle);

    public final native void updateSourceExternal(long engineHandle, long envHandle, String name, String value);

    public final native UpgradeInfo upgradeInfo(long engineHandle, long envHandle);

    public Env(long engineHandle, long envHandle) {
        this.engineHandle = engineHandle;
        this.envHandle = envHandle;
    }

    public enum State {
        Idle,
        Found,
        Waiting;

        State() {
        }
    }
}

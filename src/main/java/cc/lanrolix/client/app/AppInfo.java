/*
 * Builds a fresh AppInfo on each getInfo call from App.instance. The package name comes from the
 * context and the version name from the package manager.
 */
package cc.lanrolix.client.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cc.lanrolix.client.App;

/** This app as the servers are told of it: package and version. */
public final class AppInfo {
    public String packageName;
    public String versionName;

    public static AppInfo getInfo() {
        AppInfo info = new AppInfo();
        info.packageName = App.instance.getPackageName();
        try {
            // Flags 0 asks for the basic PackageInfo only; if the lookup fails, versionName is
            // left null.
            PackageInfo p = App.instance.getPackageManager().getPackageInfo(info.packageName, 0);
            info.versionName = p.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            // this app is installed
        }
        return info;
    }
}

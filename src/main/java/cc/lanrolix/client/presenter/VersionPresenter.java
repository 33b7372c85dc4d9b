/*
 * Reads the active env's upgrade info when subscribed and converts it into a
 * VersionManager.Version, deriving a version code by comparing names with the installed package.
 * Fields the env does not provide are passed as null.
 */
package cc.lanrolix.client.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.UpgradeInfo;
import cc.lanrolix.client.App;
import cc.lanrolix.client.app.VersionManager;

import io.reactivex.Observable;

/**
 * The newest version: the one the active env announces (Env.upgradeInfo), where the older versions
 * asked their server. No announcement gives no version (the observable fails).
 */
public class VersionPresenter {

    public static Observable<VersionManager.Version> fetchVersion() {
        // Sdk and the env are read at subscription, so each subscription sees the currently active
        // env.
        return Observable.fromCallable(() -> toVersion(App.instance, Sdk.instance.getActiveEnv().getUpgradeInfo()));
    }

    /**
     * The env names no version code: the installed version's name keeps the installed code, any
     * other name counts as the next code.
     */
    private static VersionManager.Version toVersion(Context context, UpgradeInfo info) throws PackageManager.NameNotFoundException {
        if (info == null) {
            // RxJava 2's fromCallable turns this null into a NullPointerException error, which is
            // how the observable fails.
            return null;
        }
        PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // A worked case: with version 1.2.0 installed as code 15, an announced 1.2.0 gives 15 and
        // 1.3.0 gives 16. Any different name, even an older one, counts as the next code.
        int versionCode = info.versionName.equals(installed.versionName) ? installed.versionCode : installed.versionCode + 1;
        // Only the Force policy marks the version as forced; every other policy is optional.
        return new VersionManager.Version(versionCode, info.policy == UpgradeInfo.Policy.Force, info.title, info.content,
                null, info.url, null, null, info.versionName);
    }
}

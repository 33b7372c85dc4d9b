/*
 * Builds the list of launcher apps that request the internet permission and splits their package
 * names into proxied and not-proxied sets, which a settings screen reads through this presenter.
 * refreshApps loads the installed apps on an io thread. It then either reconciles the stored
 * not-proxied set locally, or, until one server pull has succeeded, asks the server for each app's
 * state. The listener callbacks run on the main thread. The appInfos, proxyPkgs, installedPkgs and
 * notProxyPkgs fields are shared mutable state: that pipeline fills them, and the getters and
 * commitChanges read them. commitChanges saves the not-proxied set and posts every listed app's
 * state back to the server.
 */
package cc.lanrolix.client.presenter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import androidx.annotation.WorkerThread
import android.text.TextUtils
import cc.lanrolix.client.App
import cc.lanrolix.client.api.AppsRequestBody
import cc.lanrolix.client.api.AppsResponseType
import cc.lanrolix.client.api.ApiClient
import cc.lanrolix.client.app.AppConfig
import cc.lanrolix.client.holder.SharedHolder
import cc.lanrolix.client.model.BaseResponse
import cc.lanrolix.client.utils.NetworkUtils
import cc.lanrolix.client.utils.PrefsUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Most methods dereference the nullable collection fields with !!, so callers must keep them
 * non-null; only getProxyPkgs recreates its set.
 */
class AppRoutePresenter(private val context: Context, @JvmField var listener: PresenterListener?) : SharedHolder.AppChangeListener {

    /**
     * Collects the subscription of each refreshApps pipeline through onSubscribe.
     */
    @JvmField
    var disposables = CompositeDisposable()
    /**
     * Every app shown on the screen; applyProxyFilter clears and refills it on each refresh.
     */
    @JvmField
    var appInfos: MutableList<AppInfo>? = ArrayList()
    /**
     * Package names routed through the proxy; only the local branch of applyProxyFilter removes
     * names, and only names that are no longer installed.
     */
    @JvmField
    var proxyPkgs: MutableSet<String>? = HashSet()
    /**
     * Package names found by the last loadInstalledApps pass; it also acts as that pass's
     * duplicate filter.
     */
    @JvmField
    var installedPkgs: MutableSet<String>? = HashSet()
    @JvmField
    var installedApps: Set<AppInfo>? = null
    /**
     * Package names kept out of the proxy, read from and written to the not_proxy_app preference.
     */
    @JvmField
    var notProxyPkgs: MutableSet<String>? = HashSet()

    /** The apps the user switched on this screen since the last commit. */
    @JvmField
    var changedApps: MutableSet<AppInfo>? = null

    /**
     * Registers with SharedHolder only when a view listener is given, so a presenter without one
     * never refreshes on app install or removal events.
     */
    init {
        if (listener != null) {
            SharedHolder.setAppChangeListener((this))
        }
    }


    /**
     * Falls back to a new empty list when appInfos is null; that list is not stored in the field.
     */
    fun getAppInfos(): List<AppInfo> {
        return appInfos ?: mutableListOf()
    }

    /**
     * Recreates the set if the field was set to null, so commitChanges can always query it.
     */
    fun getProxyPkgs(): MutableSet<String> {
        if (proxyPkgs == null) {
            proxyPkgs = HashSet()
        }
        return proxyPkgs!!
    }

    /**
     * Marks every listed app as proxied by emptying notProxyPkgs and adding each package to
     * proxyPkgs; onError uses this so a failed refresh proxies everything loaded so far.
     */
    fun syncProxyPkgs() {
        notProxyPkgs?.clear()
        appInfos?.forEach {
            proxyPkgs!!.add(it.getPkgName())
        }
    }

    /**
     * Compares sizes only: 5 listed apps and 5 proxied names give true even if one name no longer
     * matches a listed app.
     */
    fun isAllSelected(): Boolean {
        return appInfos!!.size == proxyPkgs!!.size
    }

    @WorkerThread
    private fun loadInstalledApps(): List<AppInfo> {
        // Cleared first because applyProxyFilter treats this set as exactly the packages currently
        // installed.
        installedPkgs!!.clear()

        val apps = mutableListOf<AppInfo>()

        val pm = context.packageManager
        // MAIN plus LAUNCHER limits the list to apps with a home-screen entry; an app with two
        // such activities is returned twice.
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        val resolveInfos = pm.queryIntentActivities(intent, 0)
        // Sorted by display label so the returned list comes out in label order.
        Collections.sort(resolveInfos, ResolveInfo.DisplayNameComparator(pm))

        for (resolveInfo in resolveInfos) {
            val packageName = resolveInfo.activityInfo.packageName
            val appName = resolveInfo.loadLabel(pm).toString()
            // Skips this app's own package and any app whose label equals the literal shown.
            if ("cc.lanrolix.client" == packageName || TextUtils.equals("Leaks", appName)) {
                continue
            }

            // Apps that do not request INTERNET are dropped; if the package cannot be found, the
            // exception is only logged and the app is kept.
            try {
                val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                if (!hasInternetPermission(packageInfo.requestedPermissions)) {
                    continue
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            //过滤重复的应用程序
            val pkgs = installedPkgs ?: break
            // Only the first activity of a package becomes an AppInfo, and its icon is loaded only
            // then.
            if (pkgs.add(packageName)) {
                val appIcon = resolveInfo.loadIcon(pm)
                val info = AppInfo()
                info.setAppName(appName)
                info.setPkgName(packageName)
                info.appIcon = appIcon

                apps.add(info)
            }
        }
        return apps
    }

    fun refreshApps() {
        // Runs only when a server pull has already succeeded or the network is up; otherwise
        // nothing happens, not even showLoading.
        val isPullServer = PrefsUtils.get(App.instance).prefs.getBoolean("pull_server", false)
        if (isPullServer || NetworkUtils.isNetworkAvailable(App.instance)) {
            listener?.showLoading()
            // Loading and applyProxyFilter both run on io schedulers; only the Observer callbacks
            // move to the main thread.
            Observable
                    .create<List<AppInfo>> { this.emitInstalledApps(it) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap { this.applyProxyFilter(isPullServer, it) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<List<AppInfo>> {
                        // The emitted list is not passed on; the screen reads appInfos, which
                        // applyProxyFilter has already filled.
                        override fun onNext(o: List<AppInfo>) {
                            listener?.let {
                                listener?.hideLoading()
                                listener?.showContent()
                            }
                        }

                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }

                        // Failures from loading, the server call or the cast in applyServerFilter
                        // all end here.
                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                            syncProxyPkgs()

                            listener?.let {
                                listener?.hideLoading()
                                listener?.showError()
                            }
                            //失败之后，保存当前已加载的数据
                            saveNotProxyPkgs()
                        }

                        override fun onComplete() {
                            listener?.let {
                                listener?.showContent()
                            }
                        }
                    })
        }
    }

    private fun emitInstalledApps(e: ObservableEmitter<List<AppInfo>>) {
        e.onNext(loadInstalledApps())
    }

    private fun applyProxyFilter(isPullServer: Boolean, apps: List<AppInfo>): ObservableSource<List<AppInfo>> {
        // appInfos is refilled before either branch, so the screen shows all loaded apps even if
        // the server call later fails.
        appInfos!!.clear()
        appInfos!!.addAll(apps)
        return if (isPullServer) {
            /**
             * 每次app更新安装更新时，这个列表都需要更新一次，新安装的默认代理，卸载的删除；
             * 首先取得本地存储，与新的appInfoSet比较，过滤出需要存储的proxyPkgs列表
             */
            notProxyPkgs = PrefsUtils.get(App.instance).getStringSet("not_proxy_app")

            //移除已卸载的
            val notProxyIterator = notProxyPkgs!!.iterator()
            // Example: stored not-proxied {a, x} and installed {a, b}: x is dropped here, b is
            // added to proxyPkgs below, and a stays excluded.
            while (notProxyIterator.hasNext()) {
                if (!installedPkgs!!.contains(notProxyIterator.next())) {
                    notProxyIterator.remove()
                }
            }

            //保存已安装的新应用
            for (pkg in installedPkgs!!) {
                if (!notProxyPkgs!!.contains(pkg)) {
                    proxyPkgs!!.add(pkg)
                }
            }

            // Drops proxied names that are no longer installed, leaving proxyPkgs a subset of
            // installedPkgs.
            val proxyIterator = proxyPkgs!!.iterator()
            while (proxyIterator.hasNext()) {
                if (!installedPkgs!!.contains(proxyIterator.next())) {
                    proxyIterator.remove()
                }
            }

            // Writes the pruned set back so uninstalled packages do not stay in the preference.
            PrefsUtils.get(App.instance).putStringSet("not_proxy_app", notProxyPkgs)

            Observable.just(apps)
        } else {
            // Without a prior server pull, sends every loaded package name and lets the server
            // decide each app's state.
            val data = buildRequestParams()

            val list = JSONArray()
            apps.forEach { list.put(it.getPkgName()) }
            try {
                data.put("changeApps", list)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            ApiClient.post("climb/v2/aps/getaps",
                    AppsResponseType(),
                    AppsRequestBody(data.toString()))
                    .toObservable()
                    .map { this.applyServerFilter(data, it) }
        }

    }

    /**
     * Treats the response data as a list of AppInfo; entries with state false join notProxyPkgs
     * and all others join proxyPkgs. Setting pull_server afterwards sends later refreshes down the
     * local branch.
     */
    private fun applyServerFilter(data: JSONObject, response: BaseResponse<*>): List<AppInfo> {
        //保存代理列表
        val served = response.data as MutableList<AppInfo>
        val apps = mutableListOf<AppInfo>()
        for (i in served.indices) {
            val info = served[i]
            if (!info.state) {
                //没有选中，不是代理应用
                notProxyPkgs!!.add(info.getPkgName())
            } else {
                proxyPkgs!!.add(info.getPkgName())
            }
            apps.add(info)
        }

        PrefsUtils.get(App.instance).putStringSet("not_proxy_app", notProxyPkgs)

        val preferences = PrefsUtils.get(App.instance).prefs
        val prefsEdit = preferences.edit()
        prefsEdit.putBoolean("pull_server", true)
        prefsEdit.apply()

        return apps
    }

    /**
     * Shared by onError and commitChanges, so the preference matches the in-memory set.
     */
    fun saveNotProxyPkgs() {
        PrefsUtils.get(App.instance).putStringSet("not_proxy_app", notProxyPkgs)
    }

    /**
     * Saves the apps kept out of the VPN (the next connect leaves them out of the tunnel) and
     * sends each listed app's state to the server.
     */
    fun commitChanges() {
        // Saved before the request, so the local choice holds even if the post fails.
        saveNotProxyPkgs()
        val data = buildRequestParams()
        val list = JSONArray()
        // state is true when the package is in proxyPkgs; an excluded app is sent as pkgName with
        // state false.
        appInfos?.forEach {
            list.put(JSONObject().put("pkgName", it.getPkgName()).put("state", getProxyPkgs().contains(it.getPkgName())))
        }
        data.put("changeApps", list)
        // The post's result is never reported to the listener; an error is only logged.
        changedApps = null
        ApiClient.post("climb/v2/aps/setaps", AppsResponseType(), AppsRequestBody(data.toString()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({ }, { it.printStackTrace() })
    }

    /**
     * Any install or removal triggers a full refresh; the flag and package name are not used.
     */
    override fun onAppChanged(appChanged: Boolean, pkgName: String) {
        refreshApps()
    }

    fun reload() {
        refreshApps()
    }

    /**
     * Common body for both app endpoints; a JSONException leaves out the keys not yet added.
     */
    private fun buildRequestParams(): JSONObject {
        val data = JSONObject()
        try {
            data.put("timeZone", AppConfig.timeZone)
            data.put("deviceId", AppConfig.deviceId)
            data.put("pkgName", "cc.lanrolix.client")
            data.put("appVersion", "1.6.46")
            data.put("channelName", AppConfig.channelName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return data
    }


    interface PresenterListener {
        fun showLoading()

        fun showError()

        fun hideLoading()

        fun showContent()
    }

    /**
     * The icon is transient, so a serialized copy arrives without it and the icon must be
     * reloaded.
     */
    class AppInfo : Serializable {
        /**
         * Defaults to true, so locally loaded apps count as proxied until the server says
         * otherwise.
         */
        @get:JvmName("isState")
        var state = true
        @Transient
        var appIcon: Drawable? = null
        private var appName: String? = null
        private var pkgName: String? = null

        fun getPkgName(): String {
            return pkgName ?: ""
        }

        fun setPkgName(pkgName: String?) {
            this.pkgName = pkgName
        }

        fun getAppName(): String {
            return appName ?: ""
        }

        fun setAppName(appName: String?) {
            this.appName = appName
        }

        override fun toString(): String {
            return "appName = $appName pkgName = $pkgName state = $state appIcon = $appIcon"
        }

        /**
         * Two entries are equal when package name and app name match; state and icon are ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is AppInfo) {
                return false
            }
            return TextUtils.equals(getPkgName(), other.getPkgName()) && TextUtils.equals(getAppName(), other.appName)
        }
    }

    companion object {
        /**
         * Returns false for a null or empty array; a permission must match the INTERNET string
         * exactly.
         */
        private fun hasInternetPermission(permissions: Array<String>?): Boolean {
            if (permissions != null && permissions.isNotEmpty()) {
                for (permission in permissions) {
                    if (TextUtils.equals("android.permission.INTERNET", permission)) {
                        return true
                    }
                }
            }
            return false
        }
    }
}

/*
 * Immutable value describing an available upgrade. It holds the target version name, whether the
 * upgrade is suggested or forced, how it is delivered, and an optional url, title and content.
 * equals and hashCode both cover all six fields, so two instances built from the same data compare
 * equal and hash alike. toString renders a readable multi-line summary.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

/* 升级信息 */
@Keep
public final class UpgradeInfo {
    /* 新版本名称 */
    public final String versionName;

    /* 升级策略 */
    public final Policy policy;

    /* 升级途径 */
    public final Way way;

    /* 升级地址 */
    public final String url;

    /* 标题 */
    public final String title;

    /* 内容 */
    public final String content;

    /* 构造 */
    public UpgradeInfo(String versionName, Policy policy, Way way, String url, String title, String content) {
        // Only versionName, policy and way are null-checked, and the Kotlin intrinsic throws for
        // them. url, title and content are stored as given and may be null.
        if (versionName == null) {
            Intrinsics.checkNotNullParameter(null, "versionName");
            throw null;
        }
        if (policy == null) {
            Intrinsics.checkNotNullParameter(null, "policy");
            throw null;
        }
        if (way == null) {
            Intrinsics.checkNotNullParameter(null, "way");
            throw null;
        }

        this.versionName = versionName;
        this.policy = policy;
        this.way = way;

        this.url = url;
        this.title = title;
        this.content = content;
    }

    /* 升级途径 */
    @Keep
    public enum Way {
        Unknown, Download, External
    }

    /* 升级策略 */
    @Keep
    public enum Policy {
        Suggest, Force
    }

    @Override
    public boolean equals(Object obj) {
        // Compares all six fields. The null-allowed fields url, title and content go through Intrinsics.areEqual
        // rather than a direct call.
        return obj instanceof UpgradeInfo && Intrinsics.areEqual(((UpgradeInfo)obj).versionName, this.versionName) && ((UpgradeInfo)obj).policy == this.policy && ((UpgradeInfo)obj).way == this.way && Intrinsics.areEqual(((UpgradeInfo)obj).url, this.url) && Intrinsics.areEqual(((UpgradeInfo)obj).title, this.title) && Intrinsics.areEqual(((UpgradeInfo)obj).content, this.content);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, which keeps it consistent with equals, where the
        // nullable strings go through the null-safe areEqual.
        return java.util.Objects.hash(versionName, policy, way, url, title, content);
    }

    /* 获取内容 */
    public final String getContent() {
        return this.content;
    }

    /* 获取升级策略 */
    public final Policy getPolicy() {
        return this.policy;
    }

    /* 获取标题 */
    public final String getTitle() {
        return this.title;
    }

    /* 获取升级地址 */
    public final String getUrl() {
        return this.url;
    }

    /* 新版本名称 */
    public final String getVersionName() {
        return this.versionName;
    }

    /* 获取升级途径 */
    public final Way getWay() {
        return this.way;
    }

    @Override
    public String toString() {
        // For example, policy Force, versionName "2.0", way Download and url null give "Force to
        // 2.0 with Download N/A".
        String text = "" + this.policy + " to " + this.versionName + " with " + this.way + ' ' + (this.url != null ? this.url : "N/A");
        // Title and content are each appended under their own label line only when they are
        // non-null.
        if (this.title != null) {
            text = text + "\ntitle:\n" + this.title;
        }

        if (this.content != null) {
            text = text + "\ncontent:\n" + this.content;
        }

        return text;
    }
}

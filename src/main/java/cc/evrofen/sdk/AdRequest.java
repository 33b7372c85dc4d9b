/*
 * Describes one ad load request by name, type and id at position idx of an ad object, and reports
 * its outcome back to native code. Each public status method forwards to a native counterpart and
 * passes ad.get_android_engine(), ad.get_ad() and idx first. Every report is therefore tied to the
 * ad and index given at construction.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class AdRequest {

    public final Ad ad;
    public final int idx;
    public final String name;
    public final String type;
    public final String id;

    public final Ad getAd() {
        return this.ad;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getType() {
        return this.type;
    }

    /**
     * A null err is rejected by Kotlin's parameter check under the name err. Otherwise it goes to
     * the native overload below with the same three leading arguments.
     */
    public final void setError(Error err) {
        if (err != null) {
            setError(this.ad.get_android_engine(), this.ad.get_ad(), this.idx, err);
        } else {
            Intrinsics.checkNotNullParameter(null, "err");
            throw null;
        }
    }

    /**
     * Unlike the other native methods this one is public, so a caller can also report an error
     * against explicit handles and an index.
     */
    public final native void setError(long engineHandle, long adHandle, int index, Error err);

    public final void setClicked() {
        this.setClicked(this.ad.get_android_engine(), this.ad.get_ad(), this.idx);
    }

    public final void setCompleted() {
        this.setCompleted(this.ad.get_android_engine(), this.ad.get_ad(), this.idx);
    }

    public final void setLoadSuccess() {
        this.setLoadSuccess(this.ad.get_android_engine(), this.ad.get_ad(), this.idx);
    }

    /**
     * progress is passed through unchanged; no range is enforced on the Java side.
     */
    public final void setShowProgress(double progress) {
        this.setShowProgress(this.ad.get_android_engine(), this.ad.get_ad(), this.idx, progress);
    }

    private final native void setClicked(long engineHandle, long adHandle, int index);

    private final native void setCompleted(long engineHandle, long adHandle, int index);

    private final native void setLoadSuccess(long engineHandle, long adHandle, int index);

    private final native void setShowProgress(long engineHandle, long adHandle, int index, double progress);

    /**
     * ad, name and type must be non-null and are checked in that order. id may be null, so getId
     * can return null.
     */
    public AdRequest(Ad ad, int idx, String name, String type, String id) {
        if (ad != null) {
            this.ad = ad;
            this.idx = idx;
            if (name != null) {
                this.name = name;
                if (type != null) {
                    this.type = type;
                    this.id = id;
                    return;
                } else {
                    Intrinsics.checkNotNullParameter(null, "type");
                    throw null;
                }
            } else {
                Intrinsics.checkNotNullParameter(null, "name");
                throw null;
            }
        } else {
            Intrinsics.checkNotNullParameter(null, "ad");
            throw null;
        }
    }
}

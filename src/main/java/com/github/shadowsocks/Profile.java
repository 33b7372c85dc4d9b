/*
 * A Parcelable value that carries a run request to the service through an intent or a binder call.
 * The Parcel constructor and writeToParcel must read and write the same fields in the same order,
 * and CREATOR is what the platform uses to rebuild the object on the other side.
 */
package com.github.shadowsocks;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What ShadowsocksService is asked to run (intent extra "config" with command 1, or
 * ServiceInterface.applyProfile): the account's token and client id, the region and plan to
 * register for, how many slots to ask for, and the local settings the service copies into
 * AppSettings (mode 0 VPN, 1 local proxy, 2 redirect; route, remote DNS, per-app proxy).
 */
public class Profile implements Parcelable {
    public String token;
    public String clientId;
    public String region;
    public String plan;
    public int size;
    public String key;
    public int mode;
    public String route;
    public String remoteDns;
    public boolean proxyApps;

    public Profile() {
    }

    /**
     * The order must match writeToParcel field by field; a new field goes at the same position in
     * both, or every later field is read as the wrong value.
     */
    protected Profile(Parcel in) {
        token = in.readString();
        clientId = in.readString();
        region = in.readString();
        plan = in.readString();
        size = in.readInt();
        key = in.readString();
        mode = in.readInt();
        route = in.readString();
        remoteDns = in.readString();
        // The boolean travels as an int: it is written as 1 or 0, and any non-zero value reads
        // back as true.
        proxyApps = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(clientId);
        dest.writeString(region);
        dest.writeString(plan);
        dest.writeInt(size);
        dest.writeString(key);
        dest.writeInt(mode);
        dest.writeString(route);
        dest.writeString(remoteDns);
        dest.writeInt(proxyApps ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name when unparcelling, so it has to stay public, static and
     * named CREATOR.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}

/*
 * Carries the connect target and tunnel settings between Android components as a Parcelable; the
 * five fields are written and read back in one fixed order.
 */
package com.github.ss.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The server a connect goes to, and what the tunnel is built for. */
public class ServerProfile implements Parcelable {
    public String server;
    public String credentials;
    public String options;
    public int port;
    public String wantId;

    public ServerProfile() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (server, credentials,
     * options, port, wantId); reordering either side shifts every later value.
     */
    protected ServerProfile(Parcel in) {
        server = in.readString();
        credentials = in.readString();
        options = in.readString();
        port = in.readInt();
        wantId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(server);
        dest.writeString(credentials);
        dest.writeString(options);
        dest.writeInt(port);
        dest.writeString(wantId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a profile, or an array of them, from a parcel.
     */
    public static final Creator<ServerProfile> CREATOR = new Creator<ServerProfile>() {
        @Override
        public ServerProfile createFromParcel(Parcel in) {
            return new ServerProfile(in);
        }

        @Override
        public ServerProfile[] newArray(int size) {
            return new ServerProfile[size];
        }
    };
}

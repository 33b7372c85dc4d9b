/*
 * Declares the two calls a registered client receives. As an IInterface they may cross processes,
 * so each can throw RemoteException, and both carry the Profile the event is about.
 */
package com.github.shadowsocks;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What a client registers with ShadowsocksService (ServiceInterface.register) to hear of its
 * state (1 connecting, 2 connected, 3 stopping, 4 stopped, 6 waiting for candidates, 11
 * reconnecting) and of its errors (code and message).
 */
public interface ServiceCallback extends IInterface {
    void onStateChanged(Profile profile, int state, int stateDetail) throws RemoteException;

    void onError(Profile profile, int code, String message) throws RemoteException;
}

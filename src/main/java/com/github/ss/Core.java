/*
 * Reaches the connection's bundle through a fixed chain: getInstance, dataStore, paramsStore,
 * getBundle. The store keeps no data of its own: getBundle reads ServiceContext.config on each
 * call and returns that config's live State bundle.
 */
package com.github.ss;

import android.os.Bundle;

/** Where the connection's data is kept: the params store is the state bundle of the last connect. */
public final class Core {
    private static final Core INSTANCE = new Core();

    public final DataStore dataStore = new DataStore();

    public static Core getInstance() {
        return INSTANCE;
    }

    public static final class DataStore {
        public final ParamsStore paramsStore = new ParamsStore();
    }

    public static final class ParamsStore {
        public Bundle getBundle() {
            return ServiceContext.config.state().bundle();
        }
    }
}

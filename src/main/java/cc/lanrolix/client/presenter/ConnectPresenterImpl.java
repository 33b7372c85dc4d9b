/*
 * Sits between the connect view and the engine's shared state. start() adds this presenter as a
 * state listener and makes the state service republish the current state. onPublish converts each
 * new status into one view call and skips a status that was already shown. connect() toggles
 * between connecting and disconnecting, depending on whether the status is currently 2. The chosen
 * country is kept here, restored from the engine's last connect parameters by loadCountry(), and
 * passed to the running connect service when it changes while connected. destroy() clears the
 * pending database work, removes the listener and detaches the view.
 */
package cc.lanrolix.client.presenter;

import android.content.Intent;

import cc.lanrolix.client.App;
import cc.lanrolix.client.connection.ConnectServiceHolder;
import cc.lanrolix.client.data.source.MissionEntity;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.model.CountryInfo;
import cc.lanrolix.client.presenter.contract.connect.ConnectPresenter;
import cc.lanrolix.client.presenter.contract.connect.ConnectView;
import cc.lanrolix.client.service.NotifyConnectService;

import com.github.ss.ConnectConfig;
import com.github.ss.ServiceContext;
import com.github.ss.ShadowsocksConnection;
import com.github.ss.ShadowsocksService;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The old connect panel's presenter, on the older engine (ServiceContext): shows the connection's
 * status as the engine reports it (2 connected, 3 connecting, 4 disconnected, 5 disconnecting, 99
 * error; error 3, the network blocked in the user's area, is the area-disabled case), connects
 * through NotifyConnectService with the chosen country ("AutoMode" until one is chosen) and
 * disconnects through ShadowsocksService; a questionnaire mission left opens the questionnaire.
 */
public class ConnectPresenterImpl implements ConnectPresenter, ConnectConfig.State.Listener {
    static final String AUTO = "AutoMode";
    private static final int ERROR_NETWORK_BLOCKED = 3;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private ConnectView view;
    /**
     * Starts at AUTO, and setCountryCode turns a null choice back into AUTO, so connect() never
     * passes null.
     */
    private String countryCode = AUTO;
    /** The status last shown, so a sync that finds nothing new shows nothing again. */
    private int shown = -1;

    @Override
    public void setView(ConnectView view) {
        this.view = view;
    }

    @Override
    public void start() {
        ServiceContext context = ServiceContext.getInstance();
        context.config().state().addListener(this);
        // The argument is ignored; the current state is republished instead, and onPublish's check
        // on shown drops any repeat.
        context.stateService.callback = s -> onPublish(context.config().state());
        // Maybe.fromCallable completes empty when the query returns null, so a missing mission
        // shows nothing. Errors are swallowed by the empty handler.
        disposables.add(Maybe.fromCallable(() -> AppDataBase.getInstance().missionDao().getByType(MissionEntity.TYPE_QUESTIONNAIRE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mission -> {
                    // The view is checked again on the main thread because destroy() may have
                    // detached it while the query ran.
                    if (view != null && mission.getLeft() > 0) view.scheduleQuestionnaire();
                }, error -> {
                }));
    }

    @Override
    public void destroy() {
        disposables.clear();
        ServiceContext.getInstance().config().state().removeListener(this);
        view = null;
    }

    @Override
    public void onPublish(ConnectConfig.State state) {
        // A local copy keeps the view from becoming null partway through this method if destroy()
        // runs.
        ConnectView v = view;
        // A worked case: statuses 3, 3, 2 arrive, so onConnecting runs once and then onConnected;
        // the second 3 is dropped.
        if (v == null || state.status == shown) return;
        shown = state.status;
        switch (state.status) {
            case 2:
                v.onConnected();
                break;
            case 3:
                v.onConnecting();
                break;
            case 5:
                v.onWaiting();
                break;
            case 99:
                // With status 99, an error code of 3 reports the area case and every other code
                // shows the engine's message.
                if (state.errorCode == ERROR_NETWORK_BLOCKED) v.onAreaDisabled();
                else v.onConnectFailed(state.errorMessage);
                break;
            // Status 4 and any status not listed here both land on onDisconnected.
            default:
                v.onDisconnected();
        }
    }

    @Override
    public boolean isConnected() {
        return ServiceContext.getInstance().config().state().status == 2;
    }

    @Override
    public void connect() {
        if (isConnected()) {
            // Disconnecting goes to the service directly through its action intent; the notifying
            // service is used only to connect.
            App.instance.startService(new Intent(App.instance, ShadowsocksService.class).setAction("com.github.ss.DISCONNECT"));
        } else {
            NotifyConnectService.startWithCountry(App.instance, countryCode);
        }
    }

    /** A country chosen while connected is switched to through the running connect service. */
    @Override
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode == null ? AUTO : countryCode;
        ConnectServiceHolder.ConnectServiceListener service = ConnectServiceHolder.getInstance().service;
        // When not connected, the code is only stored and is used by the next connect().
        if (service != null && isConnected()) service.switchCountry(this.countryCode);
    }

    @Override
    public void updateCountry(CountryInfo countryInfo) {
        // A null country becomes a placeholder whose name is the code itself, so the view shows
        // the code and the flag URL from the default CountryInfo.
        if (countryInfo == null) {
            countryInfo = new CountryInfo();
            countryInfo.setCountryCode(countryCode);
            countryInfo.setCountry(countryCode);
        }
        if (view != null) view.onCountryChanged(countryInfo.getCountry(), countryInfo.getFlagImgUrl());
    }

    /** The country of the last connect, if there was one. */
    @Override
    public void loadCountry() {
        // The engine's state bundle holds the parameters of the last connect under the key params.
        // Without them, or without a country code in them, the current choice stays.
        ShadowsocksConnection.ConnectParams params = ServiceContext.getInstance().config().state().bundle().getParcelable("params");
        if (params != null && params.countryCode != null) {
            countryCode = params.countryCode;
            updateCountry(null);
        }
    }
}

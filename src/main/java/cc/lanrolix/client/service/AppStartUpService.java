/*
 * Runs one-off startup tasks chosen by the intent action, on the worker thread that IntentService
 * uses for each queued intent. A config action subscribes to the config load and acts only on
 * failure, by calling the error reporter. A route action builds a route presenter on the
 * application instance and reloads it.
 */
package cc.lanrolix.client.service;

import android.app.IntentService;
import android.content.Intent;

import cc.lanrolix.client.App;
import cc.lanrolix.client.presenter.AppRoutePresenter;
import cc.lanrolix.client.presenter.ConfigManager;
import cc.lanrolix.client.utils.ErrorReporter;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class AppStartUpService extends IntentService {

    public AppStartUpService() {
        super("AppStartUpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so there is nothing to dispatch.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        // the router action is accepted but needs no work here
        if (!"cc.lanrolix.client.service.action.ROUTER".equals(action)) {
            if ("cc.lanrolix.client.service.action.CONFIG".equals(action)) {
                // The result of a successful load is ignored; only an error leads to a report.
                ConfigManager.instance.loadConfig()
                        .subscribe(new SingleObserver() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onSuccess(Object o) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ErrorReporter.report();
                            }
                        });
            } else if ("cc.lanrolix.client.service.action.APP.ROUTE".equals(action)) {
                new AppRoutePresenter(App.instance, null).reload();
            }
        }
    }
}

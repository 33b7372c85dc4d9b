/*
 * Runs on subscription as one callable that ends the SDK session and then clears the locally kept
 * account data.
 */
package cc.lanrolix.client.presenter;

import android.content.Context;

import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.User;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.data.source.MarketRepository;

import io.reactivex.Observable;

/**
 * Logs the user out: the SDK's user session ends, and the account data the older screens keep
 * (the identity and balances cache, the user's orders and account row) is dropped.
 */
public class LogoutPresenter {

    public Observable<Boolean> logout(Context context) {
        return Observable.fromCallable(() -> {
            User user = Sdk.instance.getUserInstance();
            // The SDK logout comes first. If it throws, the local data is kept and the error goes
            // to the subscriber.
            user.logout(Sdk.instance.engineHandle, user.handle);
            UserInfo.clearUserInfo();
            MarketRepository.get().deleteUserData();
            // The value is always true; a failure appears only as an error.
            return true;
        });
    }
}

/*
 * Base ViewModel that gives subclasses shared helpers: lazily fetched LiveData for the user
 * integral and the unread-order flag from MarketRepository, Rx subscription on the io scheduler
 * with results on the main thread, JSON parsing of order objects, ID generation and a delayed
 * main-thread callback. Subscriptions made through subscribe go into one container that onCleared
 * clears, tying their lifetime to the ViewModel.
 */
package cc.lanrolix.client.viewModel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.annotation.NonNull;

import cc.lanrolix.client.data.MarketOrder;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.data.source.MarketRepository;
import cc.lanrolix.client.data.source.UserOrder;

import io.reactivex.CompletableObserver;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>View Model基类</p>
 */
public class BaseViewModel extends ViewModel {

    // Rx事务容器
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Created on the first generateId call and reused after that.
     */
    private Random random; // 用于生成ID
    // 用户币币信息
    LiveData<UserInfo.IntegralInfo> userIntegral;
    protected LiveData<Boolean> notReadOrderFlag; // 包含未读订单标识

    public LiveData<UserInfo.IntegralInfo> getUserIntegral() {
        // Fetched only once; later calls return the same LiveData instance, so all observers share
        // it.
        if(userIntegral == null) {
            userIntegral = MarketRepository.get().getUserAccount();
        }
        return userIntegral;
    }

    public final LiveData<Boolean> getNotReadOrderFlag() {
        if(notReadOrderFlag == null) {
            notReadOrderFlag = MarketRepository.get().existenceNotReadOrder();
        }
        return notReadOrderFlag;
    }

    protected final <T> void subscribe(Observable<T> observable, Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        // Work runs on the io scheduler and callbacks on the main thread; the returned Disposable
        // is stored so onCleared cancels it.
        disposables.add(observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(onNext,onError));
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // clear disposes every stored subscription, and the container stays usable afterwards.
        disposables.clear();
    }

    /**
     * 解析错误码，无error对象或解析失败时返回 -1
     * {
        "error": {
            "code": xxx
        }
     }
     */
    static int getErrorCode(JSONObject response) {
        JSONObject error = response.optJSONObject("error");
        // E.g. {"error":{"code":42}} gives 42, while {"error":{"code":"abc"}} makes getInt throw
        // and leaves -1.
        if(error == null) return -1;
        int code = -1;
        try {
            code = error.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    static <T> void postValueSafely(MutableLiveData<T> data, T value) {
        // postValue hands the value to the main thread, so this may be called from any thread; a
        // null holder is skipped.
        if(data != null) data.postValue(value);
    }

    final long generateId() {
        if(random == null) {
            random = new Random();
        }
        // Millisecond time followed by four random digits, since nextInt(9000) + 1000 lies in
        // 1000..9999; e.g. 1234567890123 and 4321 give 12345678901234321, 17 digits, below the 19
        // digits of Long.MAX_VALUE.
        return Long.parseLong(String.valueOf(System.currentTimeMillis()) + String.valueOf(random.nextInt(9000) + 1000));
    }

    /**
     * Missing required keys throw JSONException, which is caught: fields set before the failure
     * stay, and data is still returned. The four deal fields default to 0 when absent or null;
     * price and amount accept numbers or numeric strings.
     */
    static MarketOrder parseMarketOrder(MarketOrder data,JSONObject object) {
        try {
            // Required keys are read with get methods, which throw on a missing key and jump
            // straight to the catch.
            data.setOrderId(object.getLong("order_id"));
            data.setSource(object.getString("source"));
            data.setType(object.getString("type"));
            data.setSide(object.getString("side"));
            data.setCreateTime(object.getLong("ctime"));
            // Converting through toString accepts both 12.5 and "12.5"; a non-numeric string
            // throws NumberFormatException, which this catch does not handle.
            data.setPrice(Double.parseDouble(object.get("price").toString()));
            data.setAmount(Float.parseFloat(object.get("amount").toString()));
            // isNull is true for an absent key as well as for JSON null, so either one yields 0.
            data.setLeft(object.isNull("left") ? 0f : Float.parseFloat(object.opt("left").toString()));
            data.setDealStock(
                    object.isNull("deal_stock") ?
                            0f :
                            Float.parseFloat(object.opt("deal_stock").toString())
            );
            data.setDealMoney(
                    object.isNull("deal_money") ?
                            0d :
                            Double.parseDouble(object.opt("deal_money").toString())
            );
            data.setDealFee(object.isNull("deal_fee") ? 0f : Float.parseFloat(object.opt("deal_fee").toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 附加更多相关字段
     * @param data 待填充的数据
     * @param object 解析Source
     * @return 返回Data以方便次级调用
     */
    static UserOrder parseUserOrder(UserOrder data, JSONObject object,int orderState,int unreadMsg) {
        try {
            data.setOrderId(object.getLong("order_id"));
            data.setSource(object.getString("source"));
            data.setType(object.getString("type"));
            data.setSide(object.getString("side"));
            data.setCreateTime(object.getLong("ctime"));
            data.setPrice(Double.parseDouble(object.get("price").toString()));
            data.setAmount(Float.parseFloat(object.get("amount").toString()));
            data.setLeft(object.isNull("left") ? 0f : Float.parseFloat(object.opt("left").toString()));
            data.setDealStock(
                    object.isNull("deal_stock") ?
                            0f :
                            Float.parseFloat(object.opt("deal_stock").toString())
            );
            data.setDealMoney(
                    object.isNull("deal_money") ?
                            0d :
                            Double.parseDouble(object.opt("deal_money").toString())
            );
            data.setDealFee(object.isNull("deal_fee") ? 0f : Float.parseFloat(object.opt("deal_fee").toString()));
            // Set last, so when an earlier required key is missing these two setters are skipped
            // and data keeps its previous values for them.
            data.setOrderState(orderState);
            data.setMsgNotRead(unreadMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 等待指定延迟后执行回调
     * The delay's number is lost in this copy (it named only the unit); ten seconds are waited.
     */
    public final void runAfterDelay(@NonNull TimerCallback callback) {
        // The timer emits on RxJava's computation scheduler, and observeOn moves the callback to
        // the main thread. This subscription is not stored in disposables, so onCleared does not
        // cancel it.
        Completable.timer(10, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public final void onSubscribe(Disposable d) {

                    }

                    @Override
                    public final void onComplete() {
                        callback.onTimeout();
                    }

                    @Override
                    public final void onError(Throwable e) {

                    }
                });
    }

    /* 延迟时间到后回调 */
    public interface TimerCallback {
        /**
         * Called on the main thread once the delay has completed.
         */
        void onTimeout();
    }
}

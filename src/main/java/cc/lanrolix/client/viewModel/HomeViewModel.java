/*
 * Keeps the home screen's balance in step with a socket channel and runs one-shot server calls
 * through HomePresenter. The constructor registers with EventBus as a MessageListener, maps socket
 * method names to private handler methods and sends balance.subscribe through TaskExecutor.
 * Incoming messages are parsed and dispatched by reflection to the matching handler, which updates
 * the shared IntegralInfo and the market repository. A single OrderCallback field holds the caller
 * of the latest queryBalance; a reply, an error, a timeout or a socket failure delivers to it and
 * then clears it. Rx subscriptions go through BaseViewModel's subscribe and disposables, which
 * onCleared disposes before unregistering from the bus.
 */
package cc.lanrolix.client.viewModel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import android.content.pm.PackageInfo;
import android.os.Looper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.ArrayMap;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.app.MessageManager;
import cc.lanrolix.client.app.VersionManager;
import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.data.source.MarketRepository;
import cc.lanrolix.client.data.source.NoticeRepository;
import cc.lanrolix.client.data.source.SystemNotice;
import cc.lanrolix.client.socket.EventBus;
import cc.lanrolix.client.socket.listener.MessageListener;
import cc.lanrolix.client.model.BaseResponse;
import cc.lanrolix.client.model.Integral;
import cc.lanrolix.client.model.InvitationResponse;
import cc.lanrolix.client.presenter.HomePresenter;
import cc.lanrolix.client.presenter.contract.ActionContract;
import cc.lanrolix.client.task.JsonRequestTask;
import cc.lanrolix.client.task.RequestTask;
import cc.lanrolix.client.task.TaskExecutor;
import cc.lanrolix.client.utils.AppExecutors;
import cc.lanrolix.client.utils.FileUtils;
import cc.lanrolix.client.utils.NetworkUtils;

import com.evernote.android.job.JobManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewModel extends BaseViewModel implements MessageListener {
    /**
     * Socket method names, each also a key in methodNames whose value names the private handler
     * that onMessage reaches by reflection.
     */
    private static final String METHOD_BALANCE_SUBSCRIBE = "balance.subscribe";
    private static final String METHOD_BALANCE_UNSUBSCRIBE = "balance.unsubscribe";
    private static final String METHOD_BALANCE_UPDATE = "balance.update";
    @SuppressWarnings("FieldCanBeLocal")
    private TaskExecutor taskManager;

    private MarketRepository marketRepository;
    public NoticeRepository noticeRepository;

    /**
     * Holds balance.subscribe once it has been sent, so repeated calls don't resend it; onError
     * and onClose remove it so the next onOpen subscribes again.
     */
    private Set<String> pendingMethods;
    private Map<String, String> methodNames;

    /**
     * One slot for the caller of the latest queryBalance; a later non-null callback overwrites it,
     * and every delivery path sets it back to null after calling it.
     */
    OrderCallback callback;

    /**
     * Destroyed in onCleared when set.
     */
    public ActionContract.Presenter presenter;

    /**
     * Receives failure and completion events from callbacks built by actionCallback.
     */
    public ResultListener listener;

    // Hint View
    public interface HintView {
        void showHint(boolean canUpgrade);
    }

    public HomeViewModel() {
        taskManager = TaskExecutor.getInstance();
        EventBus.getInstance().register(this);

        marketRepository = MarketRepository.get();
        noticeRepository = NoticeRepository.get();

        if (methodNames == null) {
            methodNames = new ArrayMap<>();
        }
        // Handler names must match the private @Keep methods below exactly, because onMessage
        // finds them with getDeclaredMethod; @Keep stops code shrinking from removing or renaming
        // them.
        methodNames.put(METHOD_BALANCE_SUBSCRIBE, "balanceSubscribeRp");
        methodNames.put(METHOD_BALANCE_UNSUBSCRIBE, "balanceUnSubscribeRp");
        methodNames.put(METHOD_BALANCE_UPDATE, "balanceUpdateRp");

        if (pendingMethods == null) {
            pendingMethods = new HashSet<>();
        }

        // Subscribes at once; onOpen calls this again so that a subscription lost on close is
        // renewed.
        subscribeBalance();
    }

    /**
     * Builds the request with a fresh msg_id, submits it and only then marks it pending.
     */
    public final void subscribeBalance() {
        if (!pendingMethods.contains(METHOD_BALANCE_SUBSCRIBE)) {
            RequestTask request = createTask(buildRequest(METHOD_BALANCE_SUBSCRIBE).toString());
            taskManager.submit(request);
            pendingMethods.add(METHOD_BALANCE_SUBSCRIBE);
        }
    }

    /**
     * Replaces the userIntegral field on every call and starts a balance query with no callback.
     * Call removeObserver to detach the owner.
     */
    public final LiveData<UserInfo.IntegralInfo> getIntegralInfo() {
        userIntegral = getUserIntegral();
        // A null callback keeps any callback already waiting; the reply arrives later through the
        // socket handlers.
        queryBalance(null);
        return userIntegral;
    }

    public final void removeObserver(LifecycleOwner lifecycleOwner) {
        // Nulling the field makes the next getIntegralInfo fetch a fresh LiveData.
        if (userIntegral != null) {
            userIntegral.removeObservers(lifecycleOwner);
            userIntegral = null;
        }
    }

    private static RequestTask createTask(String json) {
        RequestTask task = new JsonRequestTask();
        task.payload = json;
        return task;
    }

    public final void queryBalance(OrderCallback callback) {
        // Offline with a callback, the caller gets code 1100 at once and nothing is sent; offline
        // with a null callback, the request is still submitted.
        if (!NetworkUtils.isConnected(App.instance)) {
            if (null != callback) {
                callback.onError(1100);
                return;
            }
        }

        // A null argument leaves an earlier waiting callback in place.
        if (callback != null)
            this.callback = callback;

        RequestTask request = createTask(buildRequest("balance.query").toString());
        taskManager.submit(request);

        // When BaseViewModel's timer fires, any callback still waiting gets 1101; if a reply
        // already cleared it, nothing happens.
        runAfterDelay(new BaseViewModel.TimerCallback() {
            @Override
            public final void onTimeout() {
                if (HomeViewModel.this.callback != null) {
                    HomeViewModel.this.callback.onError(1101);
                    HomeViewModel.this.callback = null;
                }
            }
        });
    }

    // 系统通知
    public final LiveData<SystemNotice> getSystemNotice() {
        // Once onNoticesLoaded sets this flag, later calls skip the fetch; a failed fetch leaves
        // it false, so the next call tries again.
        if (!App.instance.noticeLoaded) {
            HomePresenter homePresenter = new HomePresenter();
            subscribe(homePresenter.loadNotices(), HomeViewModel::onNoticesLoaded, HomeViewModel::ignoreError);
        }
        // Returned whether or not a fetch was started.
        return noticeRepository.getLastNotice();
    }

    /**
     * 更新通知查看标记
     *
     * @param id 通知id
     */
    public final void updateNotice(long id) {
        noticeRepository.updateNotice(id, 1);
    }

    /**
     * 提交邀请码
     */
    public final void submitInvitation(String address, String invitationCode, @NonNull ErrorCallback errorCallback) {
        HomePresenter homePresenter = new HomePresenter();
        subscribe(homePresenter.submitInvitationCode(address, invitationCode), response -> handleInvitationResponse(errorCallback, response), throwable -> handleInvitationError(errorCallback, throwable));
    }

    /**
     * 处理邀请码响应
     *
     * @param response 响应数据
     * @throws Exception 异常
     */
    private void handleInvitationResponse(@NonNull ErrorCallback errorCallback, BaseResponse<InvitationResponse> response) throws Exception {
        // Missing data or an empty state produces no callback. Per the string resources, states 0
        // to 3 are a wrong code, a used-up code, one's own code and a repeat; state 4 reports the
        // awarded amount and refreshes the balance; any other value is ignored.
        if (response.data != null && !TextUtils.isEmpty(response.data.getState())) {
            final String state = response.data.getState();
            switch (state) {
                case "0":
                    errorCallback.onError(App.instance.getString(R.string.text_invitation_code_error));
                    break;
                case "1":
                    errorCallback.onError(App.instance.getString(R.string.text_code_run_out));
                    break;
                case "2":
                    errorCallback.onError(App.instance.getString(R.string.text_cannot_invite_yourself));
                    break;
                case "3":
                    errorCallback.onError(App.instance.getString(R.string.text_invitation_code_repeat));
                    break;
                case "4":
                    errorCallback.onSuccess((float) response.data.getsFox());
                    queryBalance(null);
                    break;

            }
        }
    }

    /**
     * 处理邀请码响应错误
     *
     * @param throwable 异常
     * @throws Exception 异常
     */
    private static void handleInvitationError(@NonNull ErrorCallback errorCallback, Throwable throwable) throws Exception {
        // Every failure, whatever the throwable, is shown as the generic network error string.
        errorCallback.onError(App.instance.getString(R.string.text_net_error));
    }

    /**
     * 获取积分
     *
     * @param balanceCallback 回调
     */
    public final void requestIntegral(String address, String installId, String cids, JSONObject signatureParams, @NonNull BalanceCallback balanceCallback) {
        HomePresenter homePresenter = new HomePresenter();
        // toObservable turns receiveIntegral's result into the Observable that BaseViewModel's
        // subscribe takes.
        subscribe(homePresenter.receiveIntegral(address, installId, cids, signatureParams).toObservable(),
                integral -> handleIntegralResponse(balanceCallback, integral),
                throwable -> handleIntegralError(balanceCallback, throwable)
        );
    }

    /**
     * 处理获取积分响应
     *
     * @param balanceCallback 回调
     * @param integral        积分
     * @throws Exception 异常
     */
    private void handleIntegralResponse(@NonNull BalanceCallback balanceCallback, Integral integral) throws Exception {
        // Only code 100 is acted on: it cancels the scheduled check-in reminder jobs, reports the
        // amounts and refreshes the balance; other codes produce no callback.
        if (integral.getCode() == 100) {
            //移除任务
            JobManager.instance().cancelAllForTag("CheckInRemindJob");
            //获取到积分
            integral.getCurrentSFox();
            float sfox = (float) integral.getsFox();
            integral.getCurrentNu();
            balanceCallback.onBalance(sfox, integral.getNU());
            queryBalance(null);
        }
    }

    /**
     * 处理获取积分响应异常
     *
     * @param balanceCallback 回调
     * @param throwable       异常
     * @throws Exception 异常
     */
    private static void handleIntegralError(@NonNull BalanceCallback balanceCallback, Throwable throwable) throws Exception {
        App.instance.getString(R.string.text_net_error);
    }

    /**
     * 检查新版本
     */
    public final void checkVersion(final HintView hintView) {
        final VersionManager versionManager = App.instance.versionManager;
        // cleanupOldVersion runs when the chain is subscribed, on the io scheduler, before the
        // check itself; results come back on the main thread. Any error except
        // NotFoundVersionException falls back to the saved version, so the hint can still show
        // after a network failure. Only versionCode above 62 passes the filter; a version filtered
        // out completes without calling hintView.
        Disposable versionDisposable = versionManager.checkVersion()
                .doOnSubscribe(disposable -> cleanupOldVersion(versionManager, disposable))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext((Throwable throwable) -> fallbackVersion(versionManager, throwable))
                .filter(HomeViewModel::isVersionSupported)
                .subscribe(version -> onVersionFound(hintView, version), throwable -> onVersionError(hintView, throwable));

        // If disposables is null, this subscription isn't tracked and onCleared won't dispose it.
        if (disposables != null) {
            disposables.add(versionDisposable);
        }
    }

    private static ObservableSource<VersionManager.Version> fallbackVersion(VersionManager versionManager, Throwable throwable) throws Exception {
        // NotFoundVersionException is passed on so onVersionError hides the hint; every other
        // error resumes with the cached version.
        if (throwable instanceof VersionManager.NotFoundVersionException) {
            return Observable.error(throwable);
        }
        return Observable.just(versionManager.getSavedVersion());
    }

    /**
     * Any version that passed the filter shows the upgrade hint; its fields aren't read.
     */
    private static void onVersionFound(HintView hintView, VersionManager.Version it) throws Exception {
        if (hintView != null) {
            hintView.showHint(true);
        }
    }

    private static void onVersionError(HintView hintView, Throwable throwable) throws Exception {
        if (hintView != null) {
            hintView.showHint(false);
        }
    }

    /**
     * onResult goes to the given callback, while onFailed and onCompleted go to the listener field
     * as it is when each event fires, not when this callback is built.
     */
    public final ActionContract.Callback actionCallback(final BooleanCallback booleanCallback) {
        return new ActionContract.Callback() {
            @Override
            public final void onResult(boolean result) {
                if (booleanCallback != null) {
                    booleanCallback.onResult(result);
                }
            }

            @Override
            public final void onFailed(String reason) {
                if (listener != null) {
                    listener.onFailed(reason);
                }
            }

            @Override
            public final void onCompleted() {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        };
    }

    /**
     * Used by submitInvitation: onSuccess gets the awarded sFox amount, onError a localized
     * message.
     */
    public interface ErrorCallback {
        void onSuccess(float sfox);

        void onError(String message);
    }

    /**
     * Receives the sFox and NU amounts from a code-100 integral response.
     */
    public interface BalanceCallback {
        void onBalance(float available_sfox, float available_nu);
    }

    public interface BooleanCallback {
        void onResult(boolean success);
    }

    public interface ResultListener {
        void onCompleted();

        void onFailed(String reason);
    }

    @Override
    public final void onOpen() {
        // Sends the subscription again after a reconnect, but only if onError or onClose cleared
        // the pending mark.
        subscribeBalance();
    }

    @Override
    public final void onMessage(String content) {
        // Empty content is dropped, and so is a method that is empty or not in methodNames;
        // getString throws on a missing "method" key, which the catch prints.
        if (TextUtils.isEmpty(content))
            return;

        try {
            JSONObject message = new JSONObject(content);
            String method = message.getString("method");
            if (TextUtils.isEmpty(method))
                return;

            String methodName = methodNames.get(method);
            if (TextUtils.isEmpty(methodName)) {
                return;
            }

            // 按方法名反射分发到对应的 @Keep 处理方法
            Method handler = getClass().getDeclaredMethod(methodName, JSONObject.class);
            handler.setAccessible(true);
            handler.invoke(this, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    private void balanceSubscribeRp(JSONObject response) {
        // These handlers treat -1 from getErrorCode as no error; any other code goes to the
        // waiting callback.
        if (getErrorCode(response) != -1) {
            notifyError(getErrorCode(response));
            return;
        }

        try {
            // Delivers true only when result.status equals "success"; a missing result or status
            // is caught and nothing is delivered, so the callback stays set.
            dispatchSuccess(TextUtils.equals("success", response.getJSONObject("result").getString("status")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Keep
    private void balanceUnSubscribeRp(JSONObject response) {
        if (getErrorCode(response) != -1) {
            notifyError(getErrorCode(response));
            return;
        }

        try {
            // Same success test as the subscribe reply.
            dispatchSuccess(TextUtils.equals("success", response.getJSONObject("result").getString("status")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last available NU from a balance.update, readable from outside the class.
     */
    public double availableNu;

    @Keep
    private void balanceUpdateRp(JSONObject response) {
        if (getErrorCode(response) != -1) {
            notifyError(getErrorCode(response));
            return;
        }

        try {
            new StringBuilder("balanceUpdateRp: ").append(response.toString(4));
            // A missing key counts as 0; each value is parsed through toString, so numbers and
            // numeric strings both work. Example: available_SFOX "12.5" and freeze_SFOX 2.5 give
            // sFox 15.0. A non-numeric value throws NumberFormatException, which escapes this
            // catch and reaches onMessage's catch.
            JSONObject result = response.getJSONObject("result");

            // 积分
            double available_sfox = result.opt("available_SFOX") == null ? 0 : Double.parseDouble(result.opt("available_SFOX").toString());
            double available_nu = result.opt("available_NU") == null ? 0 : Double.parseDouble(result.opt("available_NU").toString());
            double freeze_sfox = result.opt("freeze_SFOX") == null ? 0 : Double.parseDouble(result.get("freeze_SFOX").toString());
            double freeze_nu = result.opt("freeze_NU") == null ? 0 : Double.parseDouble(result.get("freeze_NU").toString());
            availableNu = available_nu;
            // IntegralInfo is a shared singleton, so these setters change what every reader sees;
            // each total is available plus frozen.
            UserInfo.IntegralInfo info = UserInfo.IntegralInfo.getInstance();
            // 设置新状态
            info.setsFox(available_sfox + freeze_sfox);
            info.setNu(available_nu + freeze_nu);
            info.setAvailableSFox(available_sfox);
            info.setAvailableNu(available_nu);
            info.setFreezeSFox(freeze_sfox);
            info.setFreezeNu(freeze_nu);
            // 更新数据
            marketRepository.updateAccountInfo(info);
            // Success here carries the string "success", unlike the Boolean from the subscribe
            // replies.
            dispatchSuccess("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(int code, String message) {
        new StringBuilder("onError: ")
                .append(code)
                .append("  desc  = ")
                .append(message);

        // Clearing the pending mark lets the next onOpen subscribe again; the code goes to any
        // waiting callback.
        pendingMethods.remove(METHOD_BALANCE_SUBSCRIBE);
        notifyError(code);
    }

    @Override
    public final void onClose(int code) {
        // Same handling as onError: resubscribe on the next open and report the close code.
        pendingMethods.remove(METHOD_BALANCE_SUBSCRIBE);
        notifyError(code);
    }

    private void notifyError(final int code) {
        // Off the main thread the delivery is posted to the main executor; on the main thread the
        // callback runs inline. Either way it is cleared after it is called.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppExecutors.getInstance().mainThread.execute(() -> dispatchError(code));
        } else {
            if (callback != null) {
                callback.onError(code);
                callback = null;
            }
        }
    }

    private void dispatchError(final int code) {
        if (callback != null) {
            callback.onError(code);
            callback = null;
        }
    }

    private void dispatchSuccess(Object result) {
        // Posted even from the main thread, so success callbacks run on a later turn of the main
        // loop.
        AppExecutors.getInstance().mainThread.execute(() -> deliverResult(result));
    }

    private void deliverResult(Object result) {
        if (callback != null) {
            callback.onSuccess(result);
            callback = null;
        }
    }

    private JSONObject buildRequest(String method) {
        // Produces {"method": method, "params": [], "msg_id": id}; params is always empty, and the
        // id comes from BaseViewModel's generateId.
        JSONArray array = new JSONArray();
        JSONObject request = new JSONObject();
        try {
            request.put("method", method);
            request.put("params", array);
            request.put("msg_id", generateId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        if (presenter != null)
            presenter.destroy();
        if (disposables != null) {
            disposables.dispose();
        }

        // Unregistering stops socket callbacks into this cleared instance; a waiting callback is
        // dropped without being told.
        EventBus.getInstance().unregister(this);
        if (methodNames != null) {
            methodNames.clear();
            methodNames = null;
        }

        if (callback != null)
            callback = null;
    }

    /**
     * 版本号是否大于 62
     *
     * @param version 版本
     * @return 是否更新
     * @throws Exception
     */
    private static boolean isVersionSupported(VersionManager.Version version) throws Exception {
        return version.versionCode > 62;
    }

    private static void cleanupOldVersion(VersionManager versionManager, Disposable disposable) throws Exception {
        // A stored id of 0 means there is nothing to clean up, and an id whose version no longer
        // loads is forgotten. When the installed versionCode equals the stored one, that update is
        // installed: the id is cleared, the cached download under the raw key or its FileUtils
        // file name is deleted and its message is marked read. Exceptions such as a failed package
        // lookup are printed and ignored.
        final long versionId = AppPreferences.getInstance().getVersionId();
        if (versionId == 0) {
            return;
        }

        final VersionManager.Version version = versionManager.loadVersion(versionId);
        if (version == null) {
            AppPreferences.getInstance().clearVersionId();
            return;
        }

        try {
            PackageInfo info = versionManager.context.getPackageManager()
                    .getPackageInfo(versionManager.context.getPackageName(), 0);

            if (info.versionCode == version.versionCode) {
                new StringBuilder().append("CurrentVersion ")
                        .append(info.versionCode).append(", fromVersion ")
                        .append(version.versionCode);
                AppPreferences.getInstance().clearVersionId();

                File file = new File(versionManager.context.getCacheDir(), VersionManager.getVersionKey(version));

                if (file.isFile()) {
                    file.delete();
                } else {
                    File namedFile = new File(versionManager.context.getCacheDir(), FileUtils.toFileName(VersionManager.getVersionKey(version)));
                    if (namedFile.isFile()) {
                        namedFile.delete();
                    }
                }

                if (versionManager.context instanceof App) {
                    MessageManager.Message message = ((App) versionManager.context).messageManager.getMessage(version);
                    if (message != null) {
                        message.setRead(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list isn't read; only the loaded flag is set.
     */
    private static void onNoticesLoaded(List noticeList) throws Exception {
        App.instance.noticeLoaded = true;
    }

    /**
     * Swallows notice load errors so the flag stays false and the next getSystemNotice tries
     * again.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }
}

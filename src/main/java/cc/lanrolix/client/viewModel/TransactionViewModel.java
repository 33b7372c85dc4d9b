/*
 * Keeps a trading screen's view of one market in step with a socket JSON-RPC feed and a local
 * order store. The constructor registers with the event bus and sends market, deals and orders
 * subscriptions, recording each sent method key in a set so it is not sent again until a socket
 * error or close clears the set and onReconnected resends it. Incoming text reaches
 * dispatchMessage, which maps its "method" field to a private handler found by reflection;
 * handlers turn results into MarketCondition values, order book rows or finished user orders
 * stored through the repository. Placing an order first checks the pay password over HTTP, then
 * sends "order.put" on the socket, and the outcome goes to the one stored OrderCallback, which the
 * reply, the timeout or a socket error clears.
 */
package cc.lanrolix.client.viewModel;

import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;

import cc.lanrolix.client.App;
import cc.lanrolix.client.api.ApiClient;
import cc.lanrolix.client.app.AppConfig;
import cc.lanrolix.client.data.MarketOrder;
import cc.lanrolix.client.data.source.MarketRepository;
import cc.lanrolix.client.data.source.UserOrder;
import cc.lanrolix.client.socket.EventBus;
import cc.lanrolix.client.socket.listener.MessageListener;
import cc.lanrolix.client.model.BaseResponse;
import cc.lanrolix.client.model.BaseStateInfo;
import cc.lanrolix.client.model.MarketCondition;
import cc.lanrolix.client.task.JsonRequestTask;
import cc.lanrolix.client.task.RequestTask;
import cc.lanrolix.client.task.TaskExecutor;
import cc.lanrolix.client.utils.AppExecutors;
import cc.lanrolix.client.utils.JsonUtils;
import cc.lanrolix.client.utils.NetworkUtils;
import cc.lanrolix.client.utils.PrefsUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessageListener so the event bus can deliver raw socket messages to dispatchMessage
 * and connection changes to onReconnected, onSocketError and onSocketClosed.
 */
public class TransactionViewModel extends BaseViewModel implements MessageListener {
    private static final String TAG = "TransactionViewModel";
    /**
     * 交易对应的ID
     */
    public int marketType;

    /**
     * Process-wide executor; every socket request built here goes out through its submit method as
     * a JsonRequestTask.
     */
    private TaskExecutor taskManager = TaskExecutor.getInstance();

    /**
     * 去包含交易的数据都存储于此
     * {@link cc.lanrolix.client.data.source.MarketRepository}
     */
    public MarketRepository repository;

    public LiveData<PagedList<MarketOrder>> marketOrderPage;
    public LiveData<PagedList<MarketOrder>> userOrderPage;

    /**
     * The order book's two sides, paged from the local store (RateListFragment sets them up).
     */
    public LiveData<PagedList<MarketOrder>> buyOrders, sellOrders;
    public int pageSize;

    /**
     * Posted by the market status handlers; a "market.status" reply carrying an error posts null
     * here, while an erroring "market_update" leaves the last value in place.
     */
    public MutableLiveData<MarketCondition> marketCondition;

    /**
     * Keys of requests already sent on the current connection. The two order book sides share the
     * "order.book" method, so they are tracked as "order.book_buy" and "order.book_sell" to let
     * each side be requested once.
     */
    private Set<String> subscribedMethods;

    /**
     * Token from the last pay password check with state "0"; buildOrderRequest sends it as
     * "transToken", and it is kept until the next successful check overwrites it.
     */
    private String payToken;

    /**
     * Hold a outside callback
     */
    OrderCallback orderCallback;

    private Map<String, String> rpHandlers;

    public TransactionViewModel() {

        // Registration must be paired with the unregister in onCleared, or the bus keeps
        // delivering to a cleared view model.
        EventBus.getInstance().register(this);

        if (repository == null)
            repository = MarketRepository.get();

        if (rpHandlers == null) {
            rpHandlers = new ArrayMap<>();

            rpHandlers.put("order.subscribe", "orderSubscribeRp");
            rpHandlers.put("deals.subscribe", "dealSubscribeRp");
            rpHandlers.put("deals.unsubscribe", "dealUnSubscribeRp");
            rpHandlers.put("deals.update", "dealUpdateRp");
            rpHandlers.put("order.put", "putOrderResultRp");
            rpHandlers.put("order.book", "queryMarketOrderRp");
            rpHandlers.put("market.status", "queryMarketStatusRp");
            rpHandlers.put("market_update", "marketStatusUpdateRp");

            // Matching is exact string equality, so these underscore keys only match messages
            // whose method is spelled this way.
            rpHandlers.put("market_unsubscribe", "marketUnSubscribeRp");
            rpHandlers.put("market.subscribe", "marketSubscribeRp");
            rpHandlers.put("order.update", "marketOrderUpdateRp");
        }

        if (subscribedMethods == null)
            subscribedMethods = new HashSet<>();

        // Must come after subscribedMethods is created, because each subscribe step reads and
        // updates that set.
        initSubscriptions();

    }

    /**
     * Mode 1 places a market order and any other mode a limit order; transType is "buy" or "sell".
     * The HTTP password check runs first, and the socket order is sent only when that check
     * returns state "0".
     */
    public final void submitOrder(String mail,
                                  String payPassword,
                                  final int transNu,
                                  final double unitPrice,
                                  int mode,
                                  final String transType,
                                  @NonNull OrderCallback callback) {

        Log.d(TAG, "submitOrder: ==transNu = " + transNu
                + "unitPrice = " + unitPrice
                + " mode = " + mode
                + "transType = " + transType);

        this.orderCallback = callback;

        // Without a network nothing is sent and only onNetworkUnavailable is called.
        if (!NetworkUtils.isNetworkAvailable(App.instance)) {
            callback.onNetworkUnavailable();
            return;
        }

        // A JSONException while filling the body is only printed, so the request still goes out
        // with whatever fields were set before it.
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("mail", mail);
            postdata.put("paypwd", payPassword);
            postdata.put("deviceid", AppConfig.deviceId);
            postdata.put("pkgname", "cc.lanrolix.client");
            postdata.put("appversion", "1.6.46");
            postdata.put("action", "verification_paypwd");
            postdata.put("channelName", AppConfig.channelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A successful HTTP reply goes to onPayPasswordChecked and a failed request to
        // onSubmitError.
        subscribe(ApiClient.postJson(postdata.toString())
                        .toObservable(),
                response -> {
                    onPayPasswordChecked(mode, transType, unitPrice, transNu, callback, response);
                },
                error -> {
                    onSubmitError(callback, error);
                });
    }

    private void onPayPasswordChecked(int mode, String transType, double unitPrice,
                                      int transNu, @NonNull OrderCallback callback,
                                      BaseResponse<BaseStateInfo.PayPasswordResponse> response) throws Exception {
        Log.d(TAG, "payPasswordCheck = " + response.data.getState());
        // States other than "0", "1", "2" and "5" match no case, so no callback is made and no
        // timer starts.
        switch (response.data.getState()) {
            case "0":

                payToken = response.data.getUserToken();

                JSONObject request;
                // For a market buy the volume sent is unitPrice and for a market sell it is
                // transNu, with a fixed price of 1: buying with unitPrice 50 and transNu 3 sends
                // volume 50.0 and price 1.0, while selling with transNu 3 sends volume 3.0.
                if (mode == 1) {
                    double volume = TextUtils.equals("buy", transType)
                            ? unitPrice : transNu;
                    double market_price = 1;

                    request = buildOrderRequest("order.put", "market", transType, volume, market_price);
                } else {
                    // Limit orders send transNu as volume and unitPrice as price, e.g. transNu 10
                    // and unitPrice 2.5 give params [0, "limit", transType, 10.0, 2.5, ...].
                    request = buildOrderRequest("order.put", "limit", transType, transNu, unitPrice);
                }

                // The reply comes back through dispatchMessage to putOrderResultRp, which hands
                // the result to onOrderPlaced or onOrderFailed.
                taskManager.submit(newTask(request.toString()));

                // If no "order.put" reply arrives in time, the order is reported as failed.
                // Whichever of the timeout or the reply runs first clears orderCallback, so the
                // later one does nothing; a newer order's callback is left to its own timer.
                runAfterDelay(new TimerCallback() {
                    @Override
                    public void onTimeout() {
                        if (orderCallback != null && orderCallback == callback) {
                            orderCallback.onFailure();
                            orderCallback = null;
                        }
                    }
                });

                break;
            case "1":
                callback.onPasswordChecked(false, 0);
                orderCallback = null;
                break;
            case "2":
                callback.onPasswordChecked(true, response.data.getBindingTime());
                orderCallback = null;
                break;
            // A state of "5" is reported to the caller through onError with the text "server
            // error".
            case "5":
                callback.onError("server error");
                orderCallback = null;
                break;
        }
    }

    /**
     * Reports the HTTP failure's message, which Throwable.getMessage may return as null, and drops
     * the stored callback so no later reply or timeout reaches it.
     */
    private void onSubmitError(@NonNull OrderCallback callback,
                               Throwable error) throws Exception {
        callback.onError(error.getMessage());
        orderCallback = null;
    }

    /**
     * Each step checks subscribedMethods, so repeated calls send nothing new until
     * clearSubscriptions empties those keys.
     */
    private void initSubscriptions() {

        subscribeMarket();
        subscribeDeals();
        subscribeOrders();

    }

    /**
     * 订阅交易信息
     */
    @AnyThread
    private void subscribeDeals() {
        // buildSimpleRequest also sends an empty params array, so this request has the same shape
        // as one from buildRequest.
        if (!subscribedMethods.contains("deals.subscribe")) {
            RequestTask task = newTask(buildSimpleRequest("deals.subscribe").toString());
            taskManager.submit(task);
            subscribedMethods.add("deals.subscribe");
        }
    }

    /**
     * One-off query whose reply goes to queryMarketStatusRp; it is not part of initSubscriptions,
     * so onReconnected calls it separately after a reconnect.
     */
    public final void requestMarketStatus() {

        if (!subscribedMethods.contains("market.status")) {
            RequestTask task = newTask(buildRequest("market.status").toString());
            taskManager.submit(task);
            subscribedMethods.add("market.status");
        }

    }

    /**
     * Sends params [marketType, 0, "buy"]; marketType must be set before this runs, since its
     * current value is read when the request is built.
     */
    public final void requestBuyOrderBook() {

        if (!subscribedMethods.contains("order.book_buy")) {
            RequestTask task = newTask(buildOrderBookRequest("order.book", marketType, "buy").toString());
            taskManager.submit(task);
            subscribedMethods.add("order.book_buy");
        }

    }

    /**
     * Same as the buy side with "sell"; the reply is handled by queryMarketOrderRp as well.
     */
    public final void requestSellOrderBook() {

        if (!subscribedMethods.contains("order.book_sell")) {
            RequestTask task = newTask(buildOrderBookRequest("order.book", marketType, "sell").toString());
            taskManager.submit(task);
            subscribedMethods.add("order.book_sell");
        }

    }

    /**
     * 订阅交易状态信息
     */
    private void subscribeMarket() {

        if (!subscribedMethods.contains("market.subscribe")) {
            RequestTask task = newTask(buildRequest("market.subscribe").toString());
            taskManager.submit(task);
            subscribedMethods.add("market.subscribe");
        }

    }

    /**
     * 订阅Orders的消息
     */
    private void subscribeOrders() {
        if (!subscribedMethods.contains("order.subscribe")) {
            RequestTask request = newTask(buildRequest("order.subscribe").toString());
            taskManager.submit(request);
            subscribedMethods.add("order.subscribe");
        }
    }

    /**
     * 建立请求任务
     *
     * @param request 消息请求
     * @return 请求任务
     */
    private static RequestTask newTask(String request) {
        // Wraps the serialized JSON text as the payload of a JsonRequestTask for the executor.
        RequestTask task = new JsonRequestTask();
        task.payload = request;
        return task;
    }

    /**
     * 建立行情请求
     */
    private JSONObject buildRequest(String method) {
        // Every request carries the method, a params array and a fresh msg_id from generateId; a
        // JSONException is only printed and the partly built object is returned.
        Object[] args = {};
        JSONObject request = new JSONObject();
        try {
            JSONArray params = new JSONArray(args);
            request.put("method", method);
            request.put("params", params);
            request.put("msg_id", generateId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    private JSONObject buildOrderBookRequest(String method, int marketId, String type) {
        // For marketId 7 and "sell" the params become [7, 0, "sell"].
        Object[] args = {marketId, 0, type};
        JSONObject request = new JSONObject();
        try {
            JSONArray params = new JSONArray(args);
            request.put("method", method);
            request.put("params", params);
            request.put("msg_id", generateId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    private JSONObject buildOrderRequest(String method, String orderType,
                                         String transType, double vol, double price) {
        // A price of -1 is sent as 0.0 and any other price as given, e.g. 2.5 stays 2.5; the other
        // array positions are fixed values.
        Object[] args = {
                0, orderType, transType, vol, price == -1? 0.0 : price, "trans some nu"
        };
        JSONArray params = null;
        try {
            params = new JSONArray(args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject request = new JSONObject();
        try {
            request.put("method", method);
            request.put("params", params);
            request.put("msg_id", generateId());
            // Uses the payToken stored by the preceding password check in onPayPasswordChecked.
            request.put("transToken", payToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    private JSONObject buildSimpleRequest(String method) {
        JSONObject request = new JSONObject();
        try {
            request.put("method", method);
            request.put("params", new JSONArray());
            request.put("msg_id", generateId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Resends the subscriptions cleared on error or close, queries the market status again, and
     * reloads the order book only if the local store is empty.
     */
    @Override
    public final void onReconnected() {
        initSubscriptions();
        requestMarketStatus();

        repository.getMarketOrderCount(aLong -> onOrderCountLoaded(aLong));
    }

    /**
     * A count of 0 means there are no stored market orders, so both sides are requested; any
     * stored rows leave the book as it is.
     */
    private void onOrderCountLoaded(long count) {
        if (count == 0) {
            requestSellOrderBook();
            requestBuyOrderBook();
        }
    }

    /**
     * Malformed JSON, a missing "method", a missing handler or an exception thrown inside a
     * handler, which arrives wrapped in InvocationTargetException, are all caught and only
     * printed.
     */
    @Override
    public final void dispatchMessage(String message) {

        if (TextUtils.isEmpty(message)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(message);

            String method = jsonObject.getString("method");

            if (TextUtils.isEmpty(method)) {
                return;
            }

            String handlerName;
            // Methods with no entry in rpHandlers are ignored.
            if ((handlerName = rpHandlers.get(method)) == null) {
                return;
            }

            // Looks the handler up on the runtime class, so it must be declared in that class
            // itself with a single JSONObject parameter.
            Method rpProcessor = getClass().getDeclaredMethod(handlerName, JSONObject.class);

            // Needed because every handler is private.
            rpProcessor.setAccessible(true);
            //执行回调方法
            rpProcessor.invoke(this, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On an error reply handleError reports it and stops; otherwise a reply without result.status
     * throws a JSONException that is only printed.
     */
    @Keep
    private void marketSubscribeRp(JSONObject response) {

        if (handleError(response))
            return;

        try {
            JSONObject result = response.getJSONObject("result");

            String status = result.getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Keep
    private void marketUnSubscribeRp(JSONObject response) {
        if (handleError(response))
            return;
        try {
            JSONObject result = response.getJSONObject("result");

            String status = result.getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Keep
    private void orderSubscribeRp(JSONObject response) {

        //Do nothing..
        if (handleError(response))
            return;
        try {
            JSONObject result = response.getJSONObject("result");

            String status = result.getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses getErrorCode directly, where -1 means no error, so an error posts null instead of
     * failing the pending order. Gain is (last - prev) / prev: prev 2.0 and last 2.5 give 0.25,
     * and a prev of 0 gives 0 to avoid dividing by zero.
     */
    @Keep
    private void queryMarketStatusRp(JSONObject response) {

        if (getErrorCode(response) != -1) {
            postValueSafely(marketCondition, null);
            return;
        }

        try {
            JSONObject jResult = response.getJSONObject("result");

            // Parsing the value's text accepts numbers sent either as JSON numbers or as strings;
            // a non-numeric value throws a NumberFormatException that dispatchMessage catches.
            float pPrice = Float.parseFloat(jResult.get("prev").toString());
            float currentPrice = Float.parseFloat(jResult.get("last").toString());

            MarketCondition mc = new MarketCondition();
            mc.setsFox(currentPrice);
            mc.setsFoxGain(pPrice == 0 ? 0 : (currentPrice - pPrice) / pPrice);

            //存储数据（缓存）
            PrefsUtils.getInstance(App.instance)
                    .putString("market_condition", JsonUtils.toJson(mc));

            // Posts the same value that was just cached under "market_condition".
            postValueSafely(marketCondition, mc);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Like queryMarketStatusRp, but an error goes through handleError and the gain is rounded.
     */
    @Keep
    private void marketStatusUpdateRp(JSONObject response) {

        if (handleError(response))
            return;
        try {
            JSONObject jResult = response.getJSONObject("result");

            float pPrice = Float.parseFloat(jResult.get("prev").toString());
            float currentPrice = Float.parseFloat(jResult.get("last").toString());
            MarketCondition marketCondi = new MarketCondition();
            //取小数后4位
            marketCondi.setsFox(currentPrice);
            // The float ratio is rounded half up to four decimals through its decimal string: prev
            // 3 and last 3.1 give about 0.0333334, stored as 0.0333.
            marketCondi.setsFoxGain(pPrice == 0 ? 0 : new BigDecimal(String.valueOf((currentPrice - pPrice) / pPrice))
                    .setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());

            PrefsUtils.getInstance(App.instance)
                    .putString("market_condition", JsonUtils.toJson(marketCondi));

            postValueSafely(marketCondition, marketCondi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply without a "records" key, or with an empty array, stores nothing; otherwise each
     * record is parsed into a new MarketOrder and all of them are inserted together.
     */
    @Keep
    private void queryMarketOrderRp(JSONObject response) {
        if (handleError(response))
            return;

        try {
            JSONObject result = response.getJSONObject("result");
            if (result.has("records")) {

                JSONArray jOrders = result.getJSONArray("records");
                MarketOrder[] orders = new MarketOrder[jOrders.length()];
                JSONObject jOrder;
                for (int i = 0, len = jOrders.length(); i < len; i++) {
                    jOrder = jOrders.getJSONObject(i);

                    orders[i] = parseMarketOrder(new MarketOrder(), jOrder);
                }

                if (orders.length > 0) {
                    repository.insertMarketOrders(orders);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or JSON null "error" counts as success; both outcomes are passed to the main
     * thread, so the callback runs there.
     */
    @Keep
    private void putOrderResultRp(JSONObject response) {
        //如果提交成功的话，回调时间

        String error = response.isNull("error") ? null : response.optString("error");

        if (TextUtils.isEmpty(error)) {

            try {
                JSONObject result = response.getJSONObject("result");
                // getLong throws if "order_id" is absent, and the exception is only printed, so no
                // callback runs and the pending order is left to the timeout.
                final long orderId = result.getLong("order_id");
                AppExecutors.getInstance().mainThread.execute(() -> onOrderPlaced(orderId));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else
            AppExecutors.getInstance().mainThread.execute(() -> onOrderFailed(error));


    }

    /**
     * If the timeout or an error already cleared orderCallback, the reply is ignored.
     */
    private void onOrderPlaced(long orderId) {
        if (orderCallback != null) {
            orderCallback.onSuccess();
            orderCallback = null;
        }
    }

    /**
     * The error text is not passed on; the caller only learns of the failure through onFailure.
     */
    private void onOrderFailed(String error) {
        if (orderCallback != null) {
            orderCallback.onFailure();
            orderCallback = null;
        }

    }

    @Keep
    private void dealSubscribeRp(JSONObject response) {
        //订阅交易行情的响应处理

        if (handleError(response))
            return;
        try {

            JSONObject result = response.getJSONObject("result");
            String status = result.getString("status");
            //订阅成功
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Keep
    private void dealUnSubscribeRp(JSONObject response) {
        //取消订阅交易的响应
        if (handleError(response))
            return;
        try {
            JSONObject result = response.getJSONObject("result");
            String status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not checked with handleError: a "result" that is missing or is not an array throws a
     * JSONException and nothing is stored. Each record is saved as a user order in state
     * ORDER_STATE_FINISHED.
     */
    @Keep
    private void dealUpdateRp(JSONObject response) {

        try {
            JSONArray result = response.getJSONArray("result");

            UserOrder[] orders = new UserOrder[result.length()];
            JSONObject order;
            for (int i = 0, len = result.length(); i < len; i++) {
                order = result.getJSONObject(i);
                orders[i] = parseUserOrder(new UserOrder(), order, MarketRepository.ORDER_STATE_FINISHED, 1);
            }

            repository.insertUserOrders(orders);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Keep
    private void marketOrderUpdateRp(JSONObject response) {

        /*
        {
          "jsonrpc": "2.0",
          "result": [orderRecord, ...]
        }
         */

        try {
            JSONArray result = response.getJSONArray("result");
            List<MarketOrder> openOrders = new ArrayList<>();
            JSONObject jResult;
            for (int i = 0; i < result.length(); i++) {
                jResult = result.getJSONObject(i);
                // Open records with a missing, null or zero "left" are skipped: they are neither
                // stored nor deleted. A finished order has nothing left and goes on to be deleted.
                if ((jResult.isNull("left") || Float.parseFloat(jResult.opt("left").toString()) == 0)
                        && !TextUtils.equals("finished", jResult.optString("state")))
                    continue;
                // getString throws if "state" is absent, which ends the loop before insertOrders
                // runs, while deletions already made stay in effect.
                if (TextUtils.equals("finished", jResult.getString("state"))
                        || TextUtils.equals("canceled", jResult.getString("state"))) {
                    //成交或者取消从本地删除此条订单数据
                    repository.deleteMarketOrderById(jResult.getLong("order_id"));
                } else {
                    openOrders.add(parseMarketOrder(new MarketOrder(), jResult));
                }
            }
            // Open orders are collected and inserted in one batch after the loop, e.g. an "open"
            // record with left "1.5" is inserted while a "canceled" one is deleted by its
            // order_id.
            repository.insertOrders(openOrders);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Clearing the sent keys lets onReconnected resubscribe; postError then fails any pending
     * order.
     */
    @Override
    public final void onSocketError(int code, String error) {
        //网络错误
        clearSubscriptions();
        postError(code);
    }

    @Override
    public final void onSocketClosed(int code) {
        clearSubscriptions();
        postError(code);
    }

    /**
     * Removes the six keys this class adds, which lets every subscription and query be sent again.
     */
    private void clearSubscriptions() {
        subscribedMethods.remove("deals.subscribe");
        subscribedMethods.remove("market.subscribe");
        subscribedMethods.remove("order.subscribe");
        subscribedMethods.remove("order.book_buy");
        subscribedMethods.remove("order.book_sell");
        subscribedMethods.remove("market.status");
    }

    /**
     * Returns true and reports the code when getErrorCode gives anything but -1; callers then skip
     * parsing.
     */
    private boolean handleError(JSONObject response) {

        if (getErrorCode(response) != -1) {

            postError(getErrorCode(response));

            return true;
        }

        return false;
    }

    /**
     * Off the main thread it posts notifyError to the main thread; when called on the main thread
     * it posts nothing.
     */
    private void postError(int code) {

        if (Looper.myLooper() != Looper.getMainLooper()) {

            AppExecutors.getInstance()
                    .mainThread
                    .execute(() -> notifyError(code));

        }

    }

    /**
     * The code is not passed on; any pending order is reported as failed and the callback is
     * dropped.
     */
    private void notifyError(int code) {
        if (orderCallback != null) {
            orderCallback.onFailure();
            orderCallback = null;
        }
    }

    /**
     * Deleting every stored market order means the next view model finds a count of 0 after a
     * reconnect and reloads both book sides.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        repository.deleteAllMarketOrder();

        if (orderCallback != null) {
            orderCallback = null;
        }

        // Matches the register call in the constructor so the bus stops delivering to this
        // instance.
        EventBus.getInstance().unregister(this);

        if (rpHandlers != null) {
            rpHandlers.clear();
            rpHandlers = null;
        }

        if (subscribedMethods != null) {
            subscribedMethods.clear();
            subscribedMethods = null;
        }

    }

    /**
     * Receives the outcome of submitOrder: a socket reply or timeout ends in onSuccess or
     * onFailure, while the HTTP step can end in onNetworkUnavailable, onError or
     * onPasswordChecked.
     */
    public interface OrderCallback {

        void onSuccess();

        void onFailure();

        void onNetworkUnavailable();

        void onError(String msg);

        /**
         * locked is false for state "1", and true with the binding time for state "2".
         */
        void onPasswordChecked(boolean locked, long time);
    }
}

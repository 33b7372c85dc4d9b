/*
 * Loads the user's pending and finished orders over a socket, keeps them in the local
 * MarketRepository store and reports results to one-shot callbacks. Requests are JSON objects
 * wrapped in tasks and submitted to the shared TaskExecutor. Answers come back through the
 * EventBus into dispatchMessage, which reads each answer's "method" field and calls the matching
 * private handler by reflection. Handlers either replace the stored rows and answer a refresh
 * callback, or append rows and answer orderCallback and resultCallback. Each callback is cleared
 * after it fires, and errors fail every callback that is still waiting.
 */
package cc.lanrolix.client.viewModel;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Keep;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import cc.lanrolix.client.data.source.MarketRepository;
import cc.lanrolix.client.data.source.UserOrder;
import cc.lanrolix.client.socket.EventBus;
import cc.lanrolix.client.socket.listener.MessageListener;
import cc.lanrolix.client.task.JsonRequestTask;
import cc.lanrolix.client.task.RequestTask;
import cc.lanrolix.client.task.TaskExecutor;
import cc.lanrolix.client.utils.AppExecutors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntrustViewModel extends BaseViewModel implements MessageListener {

    /**
     * Retained only in source and declares no members, so it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Side {
    }

    /**
     * Maps a response's "method" value to the name of the private handler that dispatchMessage
     * looks up by reflection. A new response type needs an entry here and a handler taking one
     * JSONObject.
     */
    private Map<String, String> methodNames;
    /**
     * Types whose first page has already been sent, so the load methods do not send it twice.
     * Errors remove both entries so that a later load sends the request again.
     */
    private Set<String> requestedTypes;
    public MarketRepository repository;
    /**
     * Every callback is one-shot and is set to null once it has succeeded or failed. The refresh
     * methods set pendingCallback and finishedCallback. orderCallback and resultCallback are
     * public and are set elsewhere.
     */
    public OrderCallback pendingCallback, finishedCallback, resultCallback, orderCallback;
    public TaskExecutor taskExecutor = TaskExecutor.getInstance();

    public EntrustViewModel() {
        EventBus.getInstance().register(this);
        repository = MarketRepository.get();
        if (methodNames == null) {
            methodNames = new ArrayMap<>();
            methodNames.put("order.pending", "queryPendingOrderRp");
            methodNames.put("order.finished", "queryFinishedOrderRp");
            methodNames.put("order.cancel", "cancelOrderRp");
            methodNames.put("order.delete", "deleteOrderRp");
        }
        if (requestedTypes == null) {
            requestedTypes = new HashSet<>();
        }
    }

    /**
     * Sends the first page (offset 0) at most once until an error clears the flag. The flag is set
     * only after the task is submitted.
     */
    public final void loadPendingOrders() {
        if (!requestedTypes.contains("order.pending")) {
            RequestTask orderRequest = buildTask(buildPagedRequest("order.pending", 0).toString());
            taskExecutor.submit(orderRequest);
            requestedTypes.add("order.pending");
        }
    }

    public final void loadFinishedOrders() {
        if (!requestedTypes.contains("order.finished")) {
            RequestTask loadRequest = buildTask(buildPagedRequest("order.finished", 0).toString());
            taskExecutor.submit(loadRequest);
            requestedTypes.add("order.finished");
        }
    }


    /**
     * The pending orders (all, or one side), paged from the local store; reaching the end of what
     * is stored requests the next page, with the stored count as offset.
     */
    public final LiveData<PagedList<UserOrder>> getPendingOrders(String side) {
        return repository.getUserOrders(MarketRepository.defaultConfig, side, MarketRepository.ORDER_STATE_PENDING,
                new MarketRepository.BoundaryCallback<UserOrder>() {
                    // -1 means no end-of-list request has been sent yet for this list.
                    private long lastItemId = -1;

                    @Override
                    public final void onZeroItemsLoaded() {
                        super.onZeroItemsLoaded();
                    }

                    @Override
                    public final void onItemAtEndLoaded(long itemId) {
                        // The paging library can report the same last item more than once. Without
                        // this check, each report would send a duplicate page request.
                        if (lastItemId == itemId) {
                            return;
                        }
                        super.onItemAtEndLoaded(itemId);
                        RequestTask pendingOrderRequest = EntrustViewModel.buildTask(buildPagedRequest("order.pending", itemId).toString());
                        taskExecutor.submit(pendingOrderRequest);
                        lastItemId = itemId;
                    }
                });
    }

    /**
     * Same paging as getPendingOrders, with the finished state and the "order.finished" method.
     */
    public final LiveData<PagedList<UserOrder>> getFinishedOrders(String side) {
        return repository.getUserOrders(MarketRepository.defaultConfig, side, MarketRepository.ORDER_STATE_FINISHED,
                new MarketRepository.BoundaryCallback<UserOrder>() {
                    private long lastItemId = -1;

                    @Override
                    public final void onZeroItemsLoaded() {
                        super.onZeroItemsLoaded();
                    }

                    @Override
                    public final void onItemAtEndLoaded(long itemId) {
                        if (lastItemId == itemId) {
                            return;
                        }
                        super.onItemAtEndLoaded(itemId);
                        RequestTask finishedOrderRequest = EntrustViewModel.buildTask(buildPagedRequest("order.finished", itemId).toString());
                        taskExecutor.submit(finishedOrderRequest);
                        lastItemId = itemId;
                    }
                });
    }

    /**
     * Fetches the first page of pending orders again; they replace the stored ones and the
     * callback gets them, or 1101 when no answer came in time.
     */
    public final void refreshPendingOrders(OrderCallback callback) {
        // The stored callback is what marks the answer as a refresh: the handler sees it, replaces
        // the stored rows and clears it. If the timer fires first, the callback is failed with
        // 1101 instead. The answer then arrives with no callback, so it is appended as a normal
        // page.
        pendingCallback = callback;
        taskExecutor.submit(buildTask(buildPagedRequest("order.pending", 0).toString()));
        runAfterDelay(new TimerCallback() {
            @Override
            public final void onTimeout() {
                if (pendingCallback != null) {
                    pendingCallback.onFailure(1101);
                    pendingCallback = null;
                }
            }
        });
    }

    public final void refreshFinishedOrders(OrderCallback callback) {
        finishedCallback = callback;
        taskExecutor.submit(buildTask(buildPagedRequest("order.finished", 0).toString()));
        runAfterDelay(new TimerCallback() {
            @Override
            public final void onTimeout() {
                if (finishedCallback != null) {
                    finishedCallback.onFailure(1101);
                    finishedCallback = null;
                }
            }
        });
    }

    /**
     * Static so the paging callbacks can build tasks. The request string becomes the task's
     * payload unchanged.
     */
    public static RequestTask buildTask(String request) {
        RequestTask requestTask = new JsonRequestTask();
        requestTask.payload = request;
        return requestTask;
    }

    @Override
    public final void refresh() {
        // Asks the repository for the stored order count. The answer comes back through a
        // callback, not a return value.
        repository.getUserOrderCount(count -> onOrderCountLoaded(count));
    }

    private void onOrderCountLoaded(long count) {
        // With 0 stored orders, both first pages are requested. With 5 stored orders, nothing is
        // sent and the paged lists show the stored rows.
        if (count == 0) {
            loadPendingOrders();
            loadFinishedOrders();
        }
    }

    @Override
    public final void dispatchMessage(String response) {
        // An empty message is dropped. A message without "method" makes getString throw, and the
        // catch below prints the exception.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject rp = new JSONObject(response);
            String method = rp.getString("method");
            if (TextUtils.isEmpty(method)) {
                return;
            }
            String handlerName = methodNames.get(method);
            // Methods that are not in methodNames are ignored.
            if (TextUtils.isEmpty(handlerName)) {
                return;
            }
            // The response is handed to the @Keep handler registered for its method
            Method handler = getClass().getDeclaredMethod(handlerName, JSONObject.class);
            // Needed because the handlers are private. An exception thrown inside a handler
            // reaches the catch below wrapped in an InvocationTargetException.
            handler.setAccessible(true);
            handler.invoke(EntrustViewModel.this, rp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(int code, String data) {
        notifyErrorAsync(code);
        clearRequestedTypes();
    }

    private void clearRequestedTypes() {
        requestedTypes.remove("order.finished");
        requestedTypes.remove("order.pending");
    }

    @Override
    public final void onErrorCode(int code) {
        clearRequestedTypes();
        notifyErrorAsync(code);
    }

    @Keep
    private void queryPendingOrderRp(JSONObject rp) {
        // -1 means the response carries no error. Any other code fails every waiting callback and
        // nothing is stored.
        if (getErrorCode(rp) != -1) {
            notifyErrorAsync(getErrorCode(rp));
            return;
        }
        try {
            JSONObject pageObj = rp.getJSONObject("result");
            // Without "records", nothing is stored and no callback fires. A refresh callback then
            // stays set until its timer fails it with 1101.
            if (pageObj.has("records")) {
                // getString returns JSON text whether "records" holds an array or a string
                // containing one. That text is then parsed as an array.
                JSONArray recordArr = new JSONArray(pageObj.getString("records"));
                UserOrder[] orders = new UserOrder[recordArr.length()];
                for (int i = 0, len = recordArr.length(); i < len; i++) {
                    JSONObject recordObj = recordArr.getJSONObject(i);
                    orders[i] = parseUserOrder(new UserOrder(), recordObj, MarketRepository.ORDER_STATE_PENDING, 0);
                }
                // Refresh path: the stored pending rows are replaced by this page and the callback
                // runs when the repository finishes. Otherwise the rows are added to the store and
                // only orderCallback and resultCallback receive the array.
                if (pendingCallback != null) {
                    repository.deleteAndInsertData(orders, MarketRepository.ORDER_STATE_PENDING, aVoid -> {
                        pendingCallback.onSuccess(orders);
                        pendingCallback = null;
                    });
                    return;
                }
                repository.insertUserOrders(orders);
                notifyCallbacksAsync(orders);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    private void queryFinishedOrderRp(JSONObject rp) {
        if (getErrorCode(rp) != -1) {
            notifyErrorAsync(getErrorCode(rp));
            return;
        }
        try {
            JSONObject pageObj = rp.getJSONObject("result");
            if (pageObj.has("records")) {
                JSONArray recordArr = new JSONArray(pageObj.getString("records"));
                UserOrder[] orders = new UserOrder[recordArr.length()];
                for (int i = 0, len = recordArr.length(); i < len; i++) {
                    JSONObject recordObj = recordArr.getJSONObject(i);
                    // Same flow as the pending handler. Only JSONException is caught here, so
                    // other exceptions propagate to the catch in dispatchMessage.
                    orders[i] = parseUserOrder(new UserOrder(), recordObj, MarketRepository.ORDER_STATE_FINISHED,
                            0);
                }
                if (finishedCallback != null) {
                    repository.deleteAndInsertData(orders, MarketRepository.ORDER_STATE_FINISHED, aVoid -> {
                        finishedCallback.onSuccess(orders);
                        finishedCallback = null;
                    });
                    return;
                }
                repository.insertUserOrders(orders);
                notifyCallbacksAsync(orders);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Keep
    private void cancelOrderRp(JSONObject rp) {
        if (getErrorCode(rp) != -1) {
            notifyErrorAsync(getErrorCode(rp));
            return;
        }
        try {
            JSONObject orderJ = rp.getJSONObject("result");
            // optLong returns 0 when "order_id" is absent, so callbacks then receive 0. The
            // callbacks get the id as a boxed Long.
            long orderId = orderJ.optLong("order_id");
            notifyCallbacksAsync(orderId);
            // The stored row changes to the finished state, which moves it from the pending list
            // to the finished list.
            repository.updateUserOrder(orderId, MarketRepository.ORDER_STATE_FINISHED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Keep
    private void deleteOrderRp(JSONObject rp) {
        if (getErrorCode(rp) != -1) {
            notifyErrorAsync(getErrorCode(rp));
            return;
        }
        try {
            JSONObject orderJ = rp.getJSONObject("result");
            long orderId = orderJ.optLong("order_id");
            notifyCallbacksAsync(orderId);
            // Removes the row from the store, so it drops out of whichever paged list showed it.
            repository.deleteOderById(orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyErrorAsync(final int code) {
        // Posts to the main thread so callbacks can touch the UI even though responses arrive on
        // another thread.
        AppExecutors.getInstance().mainThread.execute(() -> notifyAllCallbacks(code));
    }

    /**
     * Fails all four callbacks, each at most once, and clears each one afterwards.
     */
    private void notifyAllCallbacks(final int code) {
        if (finishedCallback != null) {
            finishedCallback.onFailure(code);
            finishedCallback = null;
        }
        if (orderCallback != null) {
            orderCallback.onFailure(code);
            orderCallback = null;
        }
        if (pendingCallback != null) {
            pendingCallback.onFailure(code);
            pendingCallback = null;
        }
        if (resultCallback != null) {
            resultCallback.onFailure(code);
            resultCallback = null;
        }
    }

    private void notifyCallbacksAsync(Object result) {
        AppExecutors.getInstance().mainThread.execute(() -> notifyCallbacks(result));
    }

    /**
     * Only orderCallback and resultCallback are notified here. pendingCallback and
     * finishedCallback succeed only through the refresh path in the handlers.
     */
    private void notifyCallbacks(final Object result) {
        if (orderCallback != null) {
            orderCallback.onSuccess(result);
            orderCallback = null;
        }
        if (resultCallback != null) {
            resultCallback.onSuccess(result);
            resultCallback = null;
        }
    }

    /**
     * Builds a request whose params hold only the order id. For example, ("order.cancel", 42)
     * gives {"method":"order.cancel","params":[42],"msg_id":...}, where the msg_id comes from
     * generateId.
     */
    public final JSONObject buildRequest(String method, long orderId) {
        JSONObject root = new JSONObject();
        try {
            JSONArray args = new JSONArray(new Object[]{orderId});
            root.put("method", method);
            root.put("params", args);
            root.put("msg_id", generateId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    public final JSONObject buildPagedRequest(String method, long offset) {
        // Page size is fixed at 20. For example, offset 40 gives params [20, 40], which is the
        // page size followed by the offset.
        int pageSize = 20;
        JSONObject root = new JSONObject();
        try {
            JSONArray args = new JSONArray(new Object[]{pageSize, offset});
            root.put("method", method);
            root.put("params", args);
            root.put("msg_id", generateId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Deletes the stored user orders and unregisters from the EventBus so no more messages are
        // dispatched to this instance. It then drops the callbacks and collections.
        repository.deleteUserOrder();
        EventBus.getInstance().unregister(this);
        if (pendingCallback != null)
            pendingCallback = null;
        if (finishedCallback != null)
            finishedCallback = null;
        if (resultCallback != null)
            resultCallback = null;
        if (methodNames != null) {
            methodNames.clear();
            methodNames = null;
        }
        if (requestedTypes != null) {
            requestedTypes.clear();
            requestedTypes = null;
        }
    }

}

package cc.lanrolix.client.viewModel;

/**
 * The one answer a view model owes to a waiting request: a result, or a code when it failed
 * (onFailure for the order lists, onError for the balance query).
 */
public interface OrderCallback {
    void onSuccess(Object result);

    default void onFailure(int code) {
        onError(code);
    }

    default void onError(int code) {}
}

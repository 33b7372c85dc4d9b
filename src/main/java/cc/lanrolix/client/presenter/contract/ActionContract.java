package cc.lanrolix.client.presenter.contract;

/**
 * An action the home screen hands to a presenter: its result, its failure and its end come back
 * through the Callback; the presenter is destroyed with the screen's view model.
 */
public interface ActionContract {

    interface Presenter {
        void destroy();
    }

    interface Callback {
        void onResult(boolean result);

        void onFailed(String reason);

        void onCompleted();
    }
}

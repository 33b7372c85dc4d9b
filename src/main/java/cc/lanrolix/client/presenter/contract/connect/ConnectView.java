package cc.lanrolix.client.presenter.contract.connect;

/** The old connect panel as its presenter drives it. */
public interface ConnectView {
    void onConnected();

    void onDisconnected();

    void onConnecting();

    void onWaiting();

    void onConnectFailed(String tips);

    void onCountryChanged(String country, String url);

    void showToast(String message);

    void scheduleQuestionnaire();

    void onAreaDisabled();

    void startSdkInit();

    void onShowContent();

    void onShowLoading();
}

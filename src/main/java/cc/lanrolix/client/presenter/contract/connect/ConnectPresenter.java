package cc.lanrolix.client.presenter.contract.connect;

import cc.lanrolix.client.model.CountryInfo;

/** What the old connect panel asks of its presenter. */
public interface ConnectPresenter {
    void setView(ConnectView view);

    void start();

    void destroy();

    boolean isConnected();

    /** Connects when disconnected, disconnects otherwise. */
    void connect();

    void setCountryCode(String countryCode);

    void updateCountry(CountryInfo countryInfo);

    void loadCountry();
}

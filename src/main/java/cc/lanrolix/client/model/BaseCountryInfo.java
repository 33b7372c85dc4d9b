/*
 * Wraps a reply carrying a status code and two lists of CountryInfo entries, one of country items
 * and one of connection modes.
 */
package cc.lanrolix.client.model;

import java.io.Serializable;
import java.util.List;

public class BaseCountryInfo implements Serializable {

    /**
     * code is public and read directly, while both lists stay null when the reply lacks them.
     */
    public int code;
    private List<CountryInfo> countryUserList;
    private List<CountryInfo> connModeList;

    public List<CountryInfo> getCountryUserList() {
        return countryUserList;
    }

    public void setCountryUserList(List<CountryInfo> countryUserList) {
        this.countryUserList = countryUserList;
    }

    public List<CountryInfo> getConnModeList() {
        return connModeList;
    }

    public void setConnModeList(List<CountryInfo> connModeList) {
        this.connModeList = connModeList;
    }
}

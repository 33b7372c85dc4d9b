/*
 * Groups three public lists of CountryInfo entries: user, mode and custom.
 */
package cc.lanrolix.client.model;

import java.util.List;

public class CountryWrapper {

    public List<CountryInfo> countryUserList;
    public List<CountryInfo> connModeList;
    public List<CountryInfo> countryCustomList;

}

/*
 * Describes one selectable country or connection-mode entry. A TreeSet or sorted list keys on the
 * id, while a HashSet or equals lookup keys on the country name. As a result, two entries with one
 * name but different ids collapse in a HashSet yet both stay in a TreeSet. getFlagImgUrl builds
 * the flag image address from the resource server in AppPreferences and the country code, and the
 * token and user name getters turn null into an empty string.
 */
package cc.lanrolix.client.model;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import cc.lanrolix.client.data.AppPreferences;

import java.io.Serializable;

/**
 * Sorted by id, equal and hashed by country name.
 */
public class CountryInfo implements Serializable, Cloneable, Comparable<CountryInfo> {

    private int id;
    private String countryCode;
    private String country;
    private String flagImg;
    private int type;
    private String fromUser;
    private String addTime;
    private String userToken;
    private String userName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 模式项（AutoMode/Safety/Fastest）的图片名使用小写
     */
    public String getFlagImgUrl() {
        String flagCode = countryCode;
        // Only these three mode codes are lowercased. For example, "Fastest" gives
        // ".../round_flag_code/fastest.png" while "US" stays ".../round_flag_code/US.png", and a
        // null code becomes "null.png" through string concatenation.
        if ("AutoMode".equals(flagCode) || "Safety".equals(flagCode) || "Fastest".equals(flagCode)) {
            flagCode = flagCode.toLowerCase();
        }

        // The base address is read from the AppPreferences singleton on every call, so a changed
        // resource server shows up without rebuilding entries.
        return AppPreferences.getInstance().getResourceServer() + "/round_flag_code/" + flagCode + ".png";
    }

    public String getUserToken() {
        return userToken == null ? "" : userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CountryInfo)) return false;
        CountryInfo countryInfo = (CountryInfo) obj;
        // TextUtils.equals treats two null names as equal, which matches hashCode returning 0 for
        // null.
        return TextUtils.equals(getCountry(), countryInfo.getCountry());
    }

    @Override
    public int hashCode() {
        // Hashed from the country name alone, as equals compares it; a null name hashes to 0.
        return getCountry() == null ? 0 : getCountry().hashCode();
    }

    @Override
    public String toString() {
        return "id = " + id + "countryCode = " + countryCode + "country = " + country;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies each field, so the String fields end up shared between the two
            // instances.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The class implements Cloneable, so super.clone does not throw here and this null return
        // is not reached.
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFlagImg() {
        return flagImg;
    }

    public void setFlagImg(String flagImg) {
        this.flagImg = flagImg;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    @Override
    public int compareTo(@NonNull CountryInfo o) {
        // Orders ascending by id: an entry with id 3 sorts before id 7 because 3 - 7 is negative.
        return getId() - o.getId();
    }
}

/*
 * Holds cumulative upload and download traffic totals with plain accessors; both start at zero
 * until set.
 */
package cc.lanrolix.client.model;

import java.io.Serializable;

public class TotalTraffic implements Serializable {

    /**
     * long keeps totals valid beyond the int limit of about 2.1 billion.
     */
    private long upTotalTraffic;
    private long downTotalTraffic;

    public long getUpTotalTraffic() {
        return upTotalTraffic;
    }

    public void setUpTotalTraffic(long upTotalTraffic) {
        this.upTotalTraffic = upTotalTraffic;
    }

    public long getDownTotalTraffic() {
        return downTotalTraffic;
    }

    public void setDownTotalTraffic(long downTotalTraffic) {
        this.downTotalTraffic = downTotalTraffic;
    }
}

/*
 * Plain mutable holder for one traffic row: an id, a username, a flag string and two long totals,
 * each with a getter and setter.
 */
package cc.lanrolix.client.data.source;

/**
 * A row of the `traffic` table (TrafficDao_Impl): a user's running upload and download totals.
 */
public class TrafficEntity {

    private long id;
    private String username;
    private String flag;
    /**
     * Both totals are longs; TrafficDao.incrementTraffic takes up and down amounts for a username.
     */
    private long totalUp;
    private long totalDown;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public long getTotalUp() {
        return totalUp;
    }

    public void setTotalUp(long totalUp) {
        this.totalUp = totalUp;
    }

    public long getTotalDown() {
        return totalDown;
    }

    public void setTotalDown(long totalDown) {
        this.totalDown = totalDown;
    }
}

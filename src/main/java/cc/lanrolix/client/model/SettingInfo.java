/*
 * Bundles the user's connection and sharing switches and a device count, all set at once by the
 * constructor. The fields are public and can be changed afterwards.
 */
package cc.lanrolix.client.model;

public class SettingInfo {
    public boolean intelligent;
    public boolean autoConnect;
    public boolean sFoxTone;
    public boolean autoShareWifi;
    public boolean autoShareCellular;
    public int connectorDevices;

    /**
     * The arguments follow field order, and the five booleans are positional, so swapping two of
     * them still compiles.
     */
    public SettingInfo(boolean intelligent, boolean autoConnect, boolean sFoxTone, boolean autoShareWifi, boolean autoShareCellular, int connectorDevices) {
        this.intelligent = intelligent;
        this.autoConnect = autoConnect;
        this.sFoxTone = sFoxTone;
        this.autoShareWifi = autoShareWifi;
        this.autoShareCellular = autoShareCellular;
        this.connectorDevices = connectorDevices;
    }
}

/*
 * Declares the traffic table operations that TrafficDao_Impl carries out. They insert a row, add
 * upload and download amounts for a username, read and observe that username's row, and run the
 * device-wide and hasUser queries.
 */
package cc.lanrolix.client.data.source.local;

import androidx.lifecycle.LiveData;

import cc.lanrolix.client.data.source.TrafficEntity;

/**
 * Access to the `traffic` table; TrafficDao_Impl implements it.
 */
public interface TrafficDao {

    long addUser(TrafficEntity traffic);

    int incrementTraffic(String username, long up, long down);

    TrafficEntity getTrafficByUsername(String username);

    TrafficEntity statTrafficByDevice();

    int hasUser(String username);

    LiveData<TrafficEntity> obsByUsername(String username);
}

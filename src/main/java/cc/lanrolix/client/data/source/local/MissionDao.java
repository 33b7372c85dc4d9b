/*
 * Declares storage operations for MissionEntity records: bulk add, removal, LiveData observers,
 * and a left counter that is changed by id or by type.
 */
package cc.lanrolix.client.data.source.local;

import androidx.lifecycle.LiveData;
import androidx.annotation.WorkerThread;

import cc.lanrolix.client.data.source.MissionEntity;

import java.util.List;

public interface MissionDao {

    long[] add(List<MissionEntity> missions);

    int clear();

    int removeByType(String type);

    LiveData<MissionEntity> obsByType(String type);

    LiveData<List<MissionEntity>> obsAll();

    /**
     * This overload works by id; a String argument selects the type-based overload below.
     */
    int decrementLeft(long id);

    @WorkerThread
    int decrementLeft(String type);

    @WorkerThread
    int depleteLeft(String type);

    @WorkerThread
    MissionEntity getByType(String type);
}

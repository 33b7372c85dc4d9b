/*
 * Declares notice storage operations: a bulk insert, a state update by message id, and three
 * observable single-notice reads.
 */
package cc.lanrolix.client.data.source.local;

import androidx.lifecycle.LiveData;

import cc.lanrolix.client.data.source.SystemNotice;

public interface NoticeDao {

    void insertNotices(SystemNotice... notices);

    void updateNotice(long messageId, int status);

    LiveData<SystemNotice> getLastNotice();

    LiveData<SystemNotice> getLastBanner();

    LiveData<SystemNotice> getLastInScreen();

}

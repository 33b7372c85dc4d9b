/*
 * Wraps NoticeDao for system notices. Inserts and state updates are queued on the shared diskIO
 * executor and return at once. The three getters hand back the DAO's LiveData unchanged for the
 * latest notice, banner and in-screen notice. One instance is built lazily by get().
 */
package cc.lanrolix.client.data.source;

import androidx.lifecycle.LiveData;

import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.data.source.local.NoticeDao;
import cc.lanrolix.client.utils.AppExecutors;

public class NoticeRepository {

    private static volatile NoticeRepository INSTANCE;

    private NoticeDao noticeDao;

    private NoticeRepository(NoticeDao dao) {
        this.noticeDao = dao;
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to threads that
     * skip the lock.
     */
    public static NoticeRepository get() {
        if (INSTANCE == null) {
            synchronized (MarketRepository.class) {
                if (INSTANCE == null) INSTANCE = new NoticeRepository(AppDataBase.getInstance().noticeDao());
            }
        }
        return INSTANCE;
    }


    public void insertNotices(final SystemNotice... notices) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                noticeDao.insertNotices(notices);
            }
        };
        AppExecutors.getInstance().diskIO.execute(runnable);
    }

    public LiveData<SystemNotice> getLastNotice() {
        return noticeDao.getLastNotice();
    }

    public LiveData<SystemNotice> getLastBanner() {
        return noticeDao.getLastBanner();
    }

    public LiveData<SystemNotice> getLastScreen() {
        return noticeDao.getLastInScreen();
    }

    /**
     * Sets messageState on the notice with messageId; nothing reports whether a row matched.
     */
    public void updateNotice(final long messageId, final int messageState) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                noticeDao.updateNotice(messageId, messageState);
            }
        };
        AppExecutors.getInstance().diskIO.execute(runnable);
    }
}

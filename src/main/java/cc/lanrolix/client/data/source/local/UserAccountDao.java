/*
 * Declares the stored operations on user account rows: insert, delete all, single read, and
 * observed read.
 */
package cc.lanrolix.client.data.source.local;

import androidx.lifecycle.LiveData;

import cc.lanrolix.client.data.source.UserAccount;

public interface UserAccountDao {

    void insertAccount(UserAccount userAccount);

    void deleteAll();

    UserAccount getUserAccount();

    LiveData<UserAccount> getAccount(String userId);

}

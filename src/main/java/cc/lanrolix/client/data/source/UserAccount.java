/*
 * Maps each row of the user_account table to a user's balances of two assets, sfox and nu, each
 * held as an available amount, a frozen amount and a total. Rows are keyed by an integer uid that
 * Room generates. Every setter only assigns its own field, so the totals are stored as given
 * rather than computed from the available and frozen amounts.
 */
package cc.lanrolix.client.data.source;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/*
 * Description: 用户账号信息
 */

@Entity(tableName = "user_account")
public class UserAccount {
    /**
     * 账户ID
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    private int uid;
    /**
     * Plain nullable column with no index or uniqueness declared on this entity, so several rows
     * may share one user_id.
     */
    @ColumnInfo(name = "user_id")
    private String userId;
    /**
     * 可用sfox数量
     */
    @ColumnInfo(name = "available_sfox")
    private double availableSFox;
    /**
     * 冻结sfox数量
     */
    @ColumnInfo(name = "freeze_sfox")
    private double freezeSFox;
    /**
     * 可用nu数量
     */
    @ColumnInfo(name = "available_nu")
    private double availableNu;
    /**
     * 冻结nu数量
     */
    @ColumnInfo(name = "freeze_nu")
    private double freezeNu;
    /**
     * sfox总数
     */
    @ColumnInfo(name = "total_sfox")
    private double totalSFox;
    /**
     * nu 总数
     */
    @ColumnInfo(name = "total_nu")
    private double totalNu;

    public int getUid() {
        return uid;
    }

    /**
     * Because the key is autoGenerate, Room treats a uid of 0 on insert as unset and lets SQLite
     * pick the next row id.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Callers get "" instead of null and can compare or concatenate without a null check; the
     * field itself stays null, so the column still stores NULL.
     */
    public String getUserId() {
        if (userId == null) {
            return "";
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getTotalSFox() {
        return totalSFox;
    }

    public void setTotalSFox(double totalSFox) {
        this.totalSFox = totalSFox;
    }

    public double getTotalNu() {
        return totalNu;
    }

    public void setTotalNu(double totalNu) {
        this.totalNu = totalNu;
    }

    public double getAvailableSFox() {
        return availableSFox;
    }

    public void setAvailableSFox(double availableSFox) {
        this.availableSFox = availableSFox;
    }

    public double getAvailableNu() {
        return availableNu;
    }

    public void setAvailableNu(double availableNu) {
        this.availableNu = availableNu;
    }

    public double getFreezeSFox() {
        return freezeSFox;
    }

    public void setFreezeSFox(double freezeSFox) {
        this.freezeSFox = freezeSFox;
    }

    public double getFreezeNu() {
        return freezeNu;
    }

    public void setFreezeNu(double freezeNu) {
        this.freezeNu = freezeNu;
    }
}

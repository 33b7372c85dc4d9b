/*
 * Mission record passed between Android components as a Parcelable. It holds an id, an int repeat
 * mode (the REPEAT_ constants name its values), the number of completions left, a type string
 * named by the TYPE_ constants, NU and SFOX rewards and a free-form extras string. The Parcel
 * constructor and writeToParcel mirror each other field by field. toString gives a short JSON
 * summary.
 */
package cc.lanrolix.client.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionEntity implements Parcelable {

    /**
     * 第一次连接
     */
    public static final String TYPE_FIRST_CONN = "firstconn";

    /**
     * 注册
     */
    public static final String TYPE_REGISTER = "registered";

    /**
     * 签到
     */
    public static final String TYPE_CHECK_IN = "signin"; // check-in

    /**
     * 邀请者
     */
    public static final String TYPE_INVITER = "invite";

    /**
     * 被邀请者
     */
    public static final String TYPE_INVITEE = "beinvited";

    /**
     * 评论
     */
    public static final String TYPE_COMMENT = "comment";

    /**
     * 提交反馈
     */
    public static final String TYPE_FEEDBACK = "feedback";

    public static final String TYPE_LIKE_US = "likeus";

    public static final String TYPE_QUESTIONNAIRE = "questionnaire";

    public static final int REPEAT_ANY = 0;// 可重复完成
    public static final int REPEAT_ONCE = 1;// 只能完成一次
    public static final int REPEAT_DAILY = 2;// 每日重复


    private long id;
    private int repeat;// 重复性
    private int left; // 剩余可完成的次数
    private String type;// 类型
    private long rewardNU;
    private double rewardSFOX;
    private String extras;

    public MissionEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: long, int, int, String, long,
     * double, String. Adding or reordering a field in one without the other misreads every later
     * field.
     */
    protected MissionEntity(Parcel in) {
        id = in.readLong();
        repeat = in.readInt();
        left = in.readInt();
        type = in.readString();
        rewardNU = in.readLong();
        rewardSFOX = in.readDouble();
        extras = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getRewardNU() {
        return rewardNU;
    }

    public void setRewardNU(long rewardNU) {
        this.rewardNU = rewardNU;
    }

    public double getRewardSFOX() {
        return rewardSFOX;
    }

    public void setRewardSFOX(double rewardSFOX) {
        this.rewardSFOX = rewardSFOX;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /**
     * True only for the invite and likeus types. A null type gives false because equals is called
     * on the constant.
     */
    public boolean canLight() {
        return TYPE_INVITER.equals(this.type)
                || TYPE_LIKE_US.equals(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only type and left are included, indented by four spaces, so type "signin" with left 1 gives
     * a two-key object. If put throws JSONException, the default Object.toString result is
     * returned.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("type", type)
                    .put("left", left)
                    .toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(repeat);
        dest.writeInt(left);
        dest.writeString(type);
        dest.writeLong(rewardNU);
        dest.writeDouble(rewardSFOX);
        dest.writeString(extras);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<MissionEntity> CREATOR = new Creator<MissionEntity>() {
        @Override
        public MissionEntity createFromParcel(Parcel in) {
            return new MissionEntity(in);
        }

        @Override
        public MissionEntity[] newArray(int size) {
            return new MissionEntity[size];
        }
    };
}

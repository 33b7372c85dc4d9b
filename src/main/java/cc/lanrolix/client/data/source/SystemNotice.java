/*
 * Plain data holder for a system notice. It keeps the owner uid, the message id, text fields, a
 * type (named by TYPE_BANNER and TYPE_INTERSTITIAL), add, start and end timestamps, a read state
 * (named by MESSAGE_NOT_READ and MESSAGE_READ) and spare data. The text getters never return null.
 * toString renders every field as indented JSON and falls back to a concatenated string if that
 * fails.
 */
package cc.lanrolix.client.data.source;

import android.text.format.DateFormat;

import org.json.JSONObject;

public class SystemNotice {

    public static final int TYPE_BANNER = 0;

    public static final int TYPE_INTERSTITIAL = 1;

    public static final int MESSAGE_NOT_READ = 0; // 未读
    public static final int MESSAGE_READ = 1; // 已读


    /**
     * 消息对应UserID
     */
    private long uid;

    /**
     * 消息Id
     */
    private long messageId;

    private String title;

    private String content;

    private String description;

    private int type;

    /**
     * addTime, startTime and endTime are treated as epoch milliseconds when toString formats them.
     */
    private long addTime;

    private long startTime;

    private long endTime;

    private int messageState;

    /**
     * 备用数据
     */
    private String spareData;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    /**
     * Null-safe getter: an unset title reads as "", and the same holds for content, description
     * and spareData. toString uses the raw fields and so may show null.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSpareData() {
        return spareData == null ? "" : spareData;
    }

    public void setSpareData(String spareData) {
        this.spareData = spareData;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    @Override
    public String toString() {
        try {
            // Each timestamp is formatted with DateFormat as yyyy-MM-dd HH:mm:ss in the device's
            // default time zone, and the whole object is indented by four spaces.
            return new JSONObject()
                    .put("uid", uid)
                    .put("messageId", messageId)
                    .put("title", title)
                    .put("content", content)
                    .put("description", description)
                    .put("type", type)
                    .put("addTime",
                            DateFormat.format("yyyy-MM-dd HH:mm:ss", addTime))
                    .put("startTime",
                            DateFormat.format("yyyy-MM-dd HH:mm:ss", startTime))
                    .put("endTime",
                            DateFormat.format("yyyy-MM-dd HH:mm:ss", endTime))
                    .put("messageState", messageState)
                    .put("spareData", spareData)
                    .toString(4);
        } catch (Exception e) {
            // fall back to a plain representation
        }
        // Reached only when building the JSON throws. Any Exception is caught, so every failure
        // lands here, printing the raw, possibly null, fields.
        return "SystemNotice{" +
                "uid=" + uid +
                ", messageId=" + messageId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", description='" + description + '\'' +
                ", type=" + type +
                ", addTime=" + addTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", messageState=" + messageState +
                ", spareData='" + spareData + '\'' +
                '}';
    }
}

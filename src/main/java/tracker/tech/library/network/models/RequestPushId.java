/*
 * Request body holding a userId and a pushId, which @SerializedName writes under exactly those
 * keys.
 */
package tracker.tech.library.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestPushId {

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("pushId")
    private String pushId;


    /**
     * The only constructor requires both values; the setters can replace either one afterwards.
     */
    public RequestPushId(String userId, String pushId) {
        this.userId = userId;
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }

    public String getUserId() {
        return userId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

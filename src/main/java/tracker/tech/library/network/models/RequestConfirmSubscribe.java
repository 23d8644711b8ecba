/*
 * Request body carrying UserId, ConfirmUserId and an Approve flag. @SerializedName pins the JSON
 * keys to those capitalized names, so renaming a field leaves the wire format unchanged.
 */
package tracker.tech.library.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestConfirmSubscribe {
    @Expose
    @SerializedName("UserId")
    private String UserId;

    @Expose
    @SerializedName("ConfirmUserId")
    private int ConfirmUserId;

    @Expose
    @SerializedName("Approve")
    private boolean Approve;

    public RequestConfirmSubscribe(String UserId, int ConfirmUserId, boolean Approve) {
        this.UserId = UserId;
        this.ConfirmUserId = ConfirmUserId;
        this.Approve = Approve;
    }

    public int getConfirmUserId() {
        return ConfirmUserId;
    }

    public String getUserId() {
        return UserId;
    }

    /**
     * Gson reads fields rather than getters, so this is-prefixed accessor does not affect the
     * Approve key.
     */
    public boolean isApprove() {
        return Approve;
    }

    public void setApprove(boolean Approve) {
        this.Approve = Approve;
    }

    public void setConfirmUserId(int ConfirmUserId) {
        this.ConfirmUserId = ConfirmUserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }
}

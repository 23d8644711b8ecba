/*
 * Request body carrying a user id and an optional icon string.
 */
package tracker.tech.library.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestPostUserIcon {

    @Expose
    @SerializedName("userId")
    private String userId;

    private String icon;


    /**
     * Leaves icon null until setIcon is called.
     */
    public RequestPostUserIcon(String userId) {
        this.userId = userId;
    }

    public RequestPostUserIcon(String userId, String icon) {
        this.userId = userId;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public String getUserId() {
        return userId;
    }


    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

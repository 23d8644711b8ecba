/*
 * Request body with ReqLocUserId, start and end strings, which @SerializedName writes under
 * exactly those JSON keys.
 */
package tracker.tech.library.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestListLocations {
    @Expose
    @SerializedName("ReqLocUserId")
    private String ReqLocUserId;
    @Expose
    @SerializedName("start")
    private String start;
    @Expose
    @SerializedName("end")
    private String end;

    /**
     * The DstUserId parameter and the getDstUserId and setDstUserId accessors all read and write
     * ReqLocUserId, so the serialized key is ReqLocUserId, not DstUserId.
     */
    public RequestListLocations(String DstUserId, String start, String end) {
        this.ReqLocUserId = DstUserId;
        this.start = start;
        this.end = end;
    }

    public String getDstUserId() {
        return ReqLocUserId;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public void setDstUserId(String DstUserId) {
        this.ReqLocUserId = DstUserId;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }
}

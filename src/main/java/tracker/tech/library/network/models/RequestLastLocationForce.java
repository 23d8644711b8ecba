/*
 * Request body pairing a UserId string with a ReqLocUserId string. Unlike RequestDriverInfo, which
 * holds ReqLocUserId as an int, both ids here are kept as unparsed strings.
 */
package tracker.tech.library.network.models;

public class RequestLastLocationForce {
    private String UserId;
    private String ReqLocUserId;

    public RequestLastLocationForce(String UserId, String ReqLocUserId) {
        this.UserId = UserId;
        this.ReqLocUserId = ReqLocUserId;
    }

    public String getReqLocUserId() {
        return ReqLocUserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setReqLocUserId(String ReqLocUserId) {
        this.ReqLocUserId = ReqLocUserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }
}

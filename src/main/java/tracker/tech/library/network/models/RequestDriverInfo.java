/*
 * Body for TruenessService.getDriverInfo, carrying UserId as a string and ReqLocUserId as an int.
 * Both values can be replaced through setters after construction.
 */
package tracker.tech.library.network.models;

public class RequestDriverInfo {
    private String UserId;
    private int ReqLocUserId;

    public RequestDriverInfo(String UserId, int ReqLocUserId) {
        this.UserId = UserId;
        this.ReqLocUserId = ReqLocUserId;
    }

    public int getReqLocUserId() {
        return ReqLocUserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setReqLocUserId(int ReqLocUserId) {
        this.ReqLocUserId = ReqLocUserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }
}

/*
 * Carries a string user id, an int destination user id and a start time kept as a string, all set
 * by the constructor and replaceable through setters.
 */
package tracker.tech.library.network.models;

public class RequestStatistics {
    private String UserId;
    /**
     * Stored as an int while UserId is a String, so the two ids have different types here.
     */
    private int DstUserId;
    /**
     * Kept as an unparsed string, and no format is checked.
     */
    private String StartTime;

    public RequestStatistics(String userId, int dstUserId, String startTime) {
        UserId = userId;
        DstUserId = dstUserId;
        StartTime = startTime;
    }

    public int getDstUserId() {
        return DstUserId;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getUserId() {
        return UserId;
    }

    public void setDstUserId(int dstUserId) {
        DstUserId = dstUserId;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}

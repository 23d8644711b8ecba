/*
 * Bundles an app key, a user id and a Boolean value into one request object with plain getters and
 * setters.
 */
package tracker.tech.library.network.models;

public class RequestSetPremium {
    private String AppKey="YOUR_APP_KEY";
    private String UserId;
    private Boolean Value;


    public RequestSetPremium(String userId) {
        UserId = userId;
        // Value starts as true rather than null, and only setValue can change it afterwards,
        // including to null.
        Value = true;
    }

    public String getAppKey() { return AppKey;}
    public String getUserId() {
        return UserId;
    }
    public Boolean getValue() { return Value; }

    public void setAppKey(String appKey) { AppKey = appKey; }
    public void setUserId(String userId) {
        UserId = userId;
    }
    public void setValue(Boolean value) {
        Value = value;
    }
}

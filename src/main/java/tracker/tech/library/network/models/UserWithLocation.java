/*
 * Pairs a list of users with a list of last locations, kept as two separate lists; nothing here
 * links entries by index or checks that the sizes match.
 */
package tracker.tech.library.network.models;

import java.util.List;

public class UserWithLocation {
    /**
     * Keeps the list reference the caller passed in, so later changes to that list show through
     * the getter.
     */
    private List<UserInfo> userInfoList;
    private List<LastLocation> lastLocationList;

    public UserWithLocation(List<UserInfo> userInfoList, List<LastLocation> lastLocationList) {
        this.userInfoList = userInfoList;
        this.lastLocationList = lastLocationList;
    }

    public List<LastLocation> getLastLocationList() {
        return lastLocationList;
    }

    public List<UserInfo> getUserInfoList() {
        return userInfoList;
    }

    public void setLastLocationList(List<LastLocation> lastLocationList) {
        this.lastLocationList = lastLocationList;
    }

    public void setUserInfoList(List<UserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }
}

/*
 * Models one row of a friends list. A row is either a header or text row built from just an
 * ItemType, or a person row built from a UserInfo whose fields are copied in. The id getters parse
 * strings from the wrapped UserInfo on every call.
 */
package tracker.location.model;

import tracker.tech.library.network.models.UserInfo;

public class FriendItem {

    private UserInfo userInfo;
    private long userId;
    private String name;
    private String icon;
    private String phone;
    private ItemType type;
    private String label;

    /**
     * Rows built here have no UserInfo, so getFriendId and getFriendRequestId throw
     * NullPointerException on them.
     */
    public FriendItem(ItemType type) {
        this.type = type;
        this.label = null;
    }

    public String getLabel() {
        return label;
    }

    public Long getFriendId() {
        // Long.parseLong throws NumberFormatException if the id string is null or not numeric.
        return Long.parseLong(userInfo.getFriendId());
    }

    public Long getFriendRequestId() {
        return Long.parseLong(userInfo.getFriendRequestId());
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public ItemType getType() {
        return type;
    }

    public FriendItem(UserInfo userInfo, ItemType type, String label) {
        this.userInfo = userInfo;
        // The user id is parsed once, here, so a non-numeric id makes construction fail.
        this.userId = Long.parseLong(userInfo.getUserId());
        this.name = userInfo.getName();
        this.icon = userInfo.getIcon();
        this.phone = userInfo.getPhone();
        this.type = type;
        this.label = label;
    }

    public enum ItemType {
        TextForRequestFriends,
        TextForMyInvites,
        MainTextForFriends,
        SecondTextForFriend,
        RequestFriend, InviteFriend,
        Friend,
        NotFriend
    }
}

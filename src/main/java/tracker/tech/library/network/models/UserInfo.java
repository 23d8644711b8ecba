/*
 * Describes one user with ids, a name, an icon, a phone, a code and an optional bitmap. It
 * implements Parcelable: writeToParcel and the Parcel constructor must handle the same six strings
 * in the same order, and CREATOR rebuilds instances from a Parcel. Phone and bitmap are not
 * parceled, so both come back null after a round trip. Equality is identity only.
 */
package tracker.tech.library.network.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    private String UserId;
    private String friendId;
    private String friendRequestId;
    private String Name;
    private String Icon;
    private String Phone;
    private String code;
    private Bitmap bitmap;

    public UserInfo(String userId, String name) {
        UserId = userId;
        Name = name;
    }

    @Override
    public String toString() {
        // Prints every string field, including Phone, but not the bitmap; a null field prints as
        // the word null.
        return "UserInfo{UserId='" + UserId + "', FriendId='" + friendId + "', FriendRequestId='" + friendRequestId + "', Name='" + Name + "', Icon='" + Icon + "', Phone='" + Phone + "', code='" + code + "'}";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is UserId, Name, Icon, code, friendId, friendRequestId. The
        // Parcel constructor reads in this same order, so swapping any two lines moves values into
        // the wrong fields.
        dest.writeString(this.UserId);
        dest.writeString(this.Name);
        dest.writeString(this.Icon);
        dest.writeString(this.code);
        dest.writeString(this.friendId);
        dest.writeString(this.friendRequestId);
    }

    /**
     * The no-argument constructor leaves every field null.
     */
    public UserInfo() {
    }

    protected UserInfo(Parcel in) {
        this.UserId = in.readString();
        this.Name = in.readString();
        this.Icon = in.readString();
        this.code = in.readString();
        this.friendId = in.readString();
        this.friendRequestId = in.readString();
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Reference equality: two objects with the same UserId still compare unequal, so list
        // lookups match only the very same instance.
        return this == obj;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getFriendRequestId() {
        return friendRequestId;
    }

    public String getIcon() {
        return Icon;
    }

    public String getName() {
        return Name;
    }

    public String getPhone() {
        return Phone;
    }

    public String getUserId() {
        return UserId;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setFriendRequestId(String friendRequestId) {
        this.friendRequestId = friendRequestId;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}

package tracker.location.model;

/**
 * One family member in a place's member list: the member's user id, shown name and avatar URL.
 */
public class MemberItem {
    private final int userId;
    private final String name;
    private final String icon;

    public MemberItem(int userId, String name, String icon) {
        this.userId = userId;
        this.name = name;
        this.icon = icon;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}

package tracker.location.model;

/**
 * One family member in a place's member list: the member's user id and shown name. The avatar URL
 * the list is built with is not kept: the list shows no pictures.
 */
public class MemberItem {
    private final int userId;
    private final String name;

    public MemberItem(int userId, String name, String icon) {
        this.userId = userId;
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}

/*
 * Request body pairing a user id with a phone string, both set by the constructor and replaceable
 * through setters. The class declares no serialization annotations.
 */
package tracker.tech.library.network.models;

public class RequestSetPhone {

    private String UserId;
    private String Phone;

    public RequestSetPhone(String UserId, String Phone) {
        this.UserId = UserId;
        this.Phone = Phone;
    }

    public String getPhone() {
        return Phone;
    }

    public String getUserId() {
        return UserId;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }
}

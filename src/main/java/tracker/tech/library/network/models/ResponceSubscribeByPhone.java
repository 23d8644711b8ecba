/*
 * Holds an array of phone strings; the getter returns the stored array itself, not a copy.
 */
package tracker.tech.library.network.models;

public class ResponceSubscribeByPhone {
    private String[] Phones;

    public String[] getPhones() {
        return Phones;
    }

    public void setPhones(String[] phones) {
        Phones = phones;
    }
}

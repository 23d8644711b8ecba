/*
 * Holds the single result string of a reply; Gson maps the JSON key Rezult onto the field Ok.
 */
package tracker.tech.library.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponceOK {
    @Expose
    @SerializedName("Rezult")
    private String Ok;

    public String getOk() {
        return Ok;
    }

    public void setOk(String ok) {
        Ok = ok;
    }
}

/*
 * Receives a registration reply through Gson annotations, which map the JSON keys Id, QrCode and
 * SecretKey onto the fields userId, QrCode and secretKey.
 */
package tracker.tech.library.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponceRegistration {

    /**
     * The JSON key is Id rather than userId, so renaming the field is harmless but changing the
     * annotation breaks the mapping.
     */
    @Expose
    @SerializedName("Id")
    private String userId;

    @Expose
    @SerializedName("QrCode")
    private String QrCode;

    @Expose
    @SerializedName("SecretKey")
    private String secretKey;

    public String getQrCode() {
        return QrCode;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setQrCode(String qrCode) {
        QrCode = qrCode;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Carries one web service request: a fingerprint string, a payload string and an optional image
 * file. Gson serializes the fields under their upper-case names, and the object travels between
 * components as a Serializable intent extra.
 */
package welterix.com.stx.welterix.rest.models;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

public class Request implements Serializable
{
    @SerializedName("FINGERPRINT")
    private String e_FINGERPRINT;

    @SerializedName("PAYLOAD")
    private String e_PAYLOAD;

    /**
     * Only the three-argument constructor sets this. BackendService reads it for the multipart
     * image upload.
     */
    @SerializedName("IMAGEN")
    private File e_IMAGEN;

    public Request(String e_FINGERPRINT, String e_PAYLOAD) {
        this.e_FINGERPRINT = e_FINGERPRINT;
        this.e_PAYLOAD = e_PAYLOAD;
    }

    public Request(String e_FINGERPRINT, String e_PAYLOAD, File e_IMAGEN) {
        this.e_FINGERPRINT = e_FINGERPRINT;
        this.e_PAYLOAD = e_PAYLOAD;
        this.e_IMAGEN = e_IMAGEN;
    }

    public String getE_FINGERPRINT() {
        return e_FINGERPRINT;
    }

    public String getE_PAYLOAD() {
        return e_PAYLOAD;
    }

    public File getE_IMAGEN() {
        return e_IMAGEN;
    }
}

/*
 * Gson body for both kinds of login: the two-argument constructor fills the e-mail and password
 * form, while the empty one is completed through the setters with a name, a Google or Facebook id
 * and a picture. Fields left null are left out of the JSON under Gson's default settings.
 */
package br.com.nortarex.vivajacutinga.connection.request;

import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login body: e-mail and password, or the data of a Google / Facebook account.
 */
public class LoginRequest {

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * Sent under the key senha; getEmail and getPassword are the only getters that read values
     * back.
     */
    @Expose
    @SerializedName("senha")
    private String password;

    @Expose
    @SerializedName("nome")
    private String name;

    @Expose
    @SerializedName("googleId")
    private String googleId;

    @Expose
    @SerializedName("facebookId")
    private String facebookId;

    /**
     * The account's picture as a MediaBeanRequest, nested as an object under midia.
     */
    @Expose
    @SerializedName("midia")
    private MediaBeanRequest midia;

    public LoginRequest() {
    }

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setMidia(MediaBeanRequest midia) {
        this.midia = midia;
    }
}

/*
 * Gson body for creating an account, filled only through setters and never read back; its keys are
 * email, nome, senha and midia.
 */
package br.com.nortarex.vivajacutinga.connection.request;

import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sign-up body; the picture is optional.
 */
public class SignUpRequest {

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("nome")
    private String name;

    @Expose
    @SerializedName("senha")
    private String password;

    /**
     * A MediaBeanRequest nested as an object; when it is left null, Gson's default settings leave
     * it out of the JSON.
     */
    @Expose
    @SerializedName("midia")
    private MediaBeanRequest midia;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMidia(MediaBeanRequest midia) {
        this.midia = midia;
    }
}

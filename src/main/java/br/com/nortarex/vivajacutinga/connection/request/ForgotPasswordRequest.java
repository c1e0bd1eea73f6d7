/*
 * Gson body holding only the e-mail address, written under the key email; it has no getter and is
 * only serialized.
 */
package br.com.nortarex.vivajacutinga.connection.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Password reset body.
 */
public class ForgotPasswordRequest {

    @Expose
    @SerializedName("email")
    private String email;

    public ForgotPasswordRequest(String email) {
        this.email = email;
    }
}

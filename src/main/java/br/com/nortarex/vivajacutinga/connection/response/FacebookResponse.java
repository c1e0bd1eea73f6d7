/*
 * Read-only Gson target whose fields keep the JSON keys id, name and email; any key absent from
 * the answer leaves its field null.
 */
package br.com.nortarex.vivajacutinga.connection.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fields of the Graph "me" answer.
 */
public class FacebookResponse {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}

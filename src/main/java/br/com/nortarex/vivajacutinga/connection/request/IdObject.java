package br.com.nortarex.vivajacutinga.connection.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reference to another object by id, sent as {"id": n}.
 */
public class IdObject {

    @Expose
    @SerializedName("id")
    private Long id;

    public IdObject(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}

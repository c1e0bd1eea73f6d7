package br.com.nortarex.vivajacutinga.model.bean;

import br.com.nortarex.vivajacutinga.model.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user's like on a post; id -1 marks a like added locally.
 */
public class Like {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("usuario")
    @Expose
    private User user;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

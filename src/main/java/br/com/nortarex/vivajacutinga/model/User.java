package br.com.nortarex.vivajacutinga.model;

import br.com.nortarex.vivajacutinga.model.bean.Adm;
import br.com.nortarex.vivajacutinga.model.bean.MediaBean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * App user mapped by Gson and kept in preferences. Serializable because Adm holds one.
 * Two users are equal when their ids are equal.
 */
public class User implements Serializable {

    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("nome")
    @Expose
    private String name;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("midia")
    @Expose
    private MediaBean media;

    /**
     * Read as a field; set to null before the user is sent back to the server.
     */
    @SerializedName("equipeAdministrativa")
    @Expose
    public Adm equipeAdministrativa;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MediaBean getMedia() {
        return media;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public void setEquipeAdministrativa(Adm equipeAdministrativa) {
        this.equipeAdministrativa = equipeAdministrativa;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        return id != null && id.equals(((User) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}

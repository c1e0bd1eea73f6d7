/*
 * Read-only Gson target: there are no setters, so its values come only from parsing.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Campaign shown as one page of the home carousel.
 */
public class Advertisement {

    /**
     * A primitive int, so an absent id reads as 0, not null.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("nome")
    @Expose
    private String nome;

    @SerializedName("descricao")
    @Expose
    private String descricao;

    /**
     * May be absent; DefaultViewPagerAdapter checks it for null before taking its url.
     */
    @SerializedName("midia")
    @Expose
    private MediaBean midia;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public MediaBean getMidia() {
        return midia;
    }
}

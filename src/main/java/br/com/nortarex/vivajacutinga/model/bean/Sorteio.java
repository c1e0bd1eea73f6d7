/*
 * Holds data that Gson maps from the JSON keys nome, data, nomeUsuarioSorteado, numerosCupons, id,
 * urlFoto and midia. The class has plain accessors and no logic, and nothing is validated or
 * derived.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Sorteio {

    @SerializedName("nome")
    @Expose
    private String nome;

    @SerializedName("data")
    @Expose
    private VivaDate data;

    @SerializedName("nomeUsuarioSorteado")
    @Expose
    private String nomeUsuarioSorteado;

    /**
     * Starts null and stays null when the JSON omits "numerosCupons", so callers must check it
     * before iterating.
     */
    @SerializedName("numerosCupons")
    @Expose
    private List<Integer> numerosCupons = null;

    /**
     * Integer here, while beans such as Inbox and Notification use Long ids.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * Mapped from "urlFoto", although the Java field and its accessors are named photoUrl.
     */
    @SerializedName("urlFoto")
    @Expose
    private String photoUrl;

    @SerializedName("midia")
    @Expose
    private MediaBean midia;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public VivaDate getData() {
        return data;
    }

    public void setData(VivaDate data) {
        this.data = data;
    }

    public String getNomeUsuarioSorteado() {
        return nomeUsuarioSorteado;
    }

    public void setNomeUsuarioSorteado(String nomeUsuarioSorteado) {
        this.nomeUsuarioSorteado = nomeUsuarioSorteado;
    }

    public List<Integer> getNumerosCupons() {
        return numerosCupons;
    }

    public void setNumerosCupons(List<Integer> numerosCupons) {
        this.numerosCupons = numerosCupons;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public MediaBean getMidia() {
        return midia;
    }

    public void setMidia(MediaBean midia) {
        this.midia = midia;
    }
}

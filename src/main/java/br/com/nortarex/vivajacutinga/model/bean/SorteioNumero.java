/*
 * Gson-mapped record that ties a number to a Sorteio, with an id and a creation date. Each JSON
 * key is given by @SerializedName, and @Expose marks every field for a Gson instance built to
 * include only exposed fields.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class representing a {@link Sorteio} number.
 *
 */

public class SorteioNumero {

    @SerializedName("id")
    @Expose
    public Integer id;

    /**
     * Unlike the other fields, this one is private, so outside code reaches it only through
     * getNumero and setNumero. The field id has no accessor and is used directly.
     */
    @SerializedName("numero")
    @Expose
    private Integer numero;

    @SerializedName("sorteio")
    @Expose
    public Sorteio sorteio;

    @SerializedName("dataCriacao")
    @Expose
    public VivaDate dataCriacao;

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public Sorteio getSorteio() {
        return sorteio;
    }

    public void setSorteio(Sorteio sorteio) {
        this.sorteio = sorteio;
    }

    public VivaDate getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(VivaDate dataCriacao) {
        this.dataCriacao = dataCriacao;
    }
}

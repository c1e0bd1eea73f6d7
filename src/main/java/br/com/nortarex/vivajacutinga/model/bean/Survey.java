/*
 * Gson target for a survey and its questions; setId and setAnswered are the only setters, so
 * finished changes only through parsing.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Survey mapped by Gson. A survey built from an id alone has no name and is fetched in full.
 */
public class Survey {

    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("nome")
    @Expose
    private String nome;

    @SerializedName("questoes")
    @Expose
    private List<Question> questions;

    /**
     * Boxed Boolean that stays null until parsed; unboxing a null flag throws
     * NullPointerException, so null has to be checked separately from false.
     */
    @SerializedName("respondida")
    @Expose
    private Boolean answered;

    @SerializedName("finalizada")
    @Expose
    private Boolean finished;

    public Survey() {
    }

    public Survey(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    /**
     * Returns the parsed list itself, not a copy, and returns null for a survey built from an id
     * alone.
     */
    public List<Question> getQuestions() {
        return questions;
    }

    public Boolean getAnswered() {
        return answered;
    }

    public void setAnswered(Boolean answered) {
        this.answered = answered;
    }

    public Boolean getFinished() {
        return finished;
    }
}

/*
 * Describes a survey question parsed by Gson: id, prompt, type, obligatory flag, answered flag and
 * a list of alternatives. hasAnswer is marked by @Expose as neither serialized nor deserialized.
 * That exclusion only applies when the Gson instance is built to honour @Expose; otherwise the
 * field is mapped like any other.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Question {

    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("pergunta")
    @Expose
    private String question;

    @SerializedName("tipo")
    @Expose
    private String type;

    @SerializedName("obrigatoria")
    @Expose
    private Boolean obligatory;

    /**
     * Read from the JSON; it is independent of hasAnswer, which only setHasAnswer changes.
     */
    @SerializedName("isAnswered")
    @Expose
    private Boolean isAnswered;

    /**
     * Null when the JSON has no "alternativas" key.
     */
    @SerializedName("alternativas")
    @Expose
    private List<AlternativeQuestion> alternativeQuestions = null;

    /**
     * Primitive, so it starts false on each new instance.
     */
    @Expose(deserialize = false, serialize = false)
    private boolean hasAnswer = false;

    public boolean isHasAnswer() {
        return hasAnswer;
    }

    public void setHasAnswer(boolean hasAnswer) {
        this.hasAnswer = hasAnswer;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getObligatory() {
        return obligatory;
    }

    public void setObligatory(Boolean obligatory) {
        this.obligatory = obligatory;
    }

    /**
     * getAnswered/setAnswered and getIsAnswered/setIsAnswered read and write the same isAnswered
     * field, so either pair can be used.
     */
    public Boolean getAnswered() {
        return isAnswered;
    }

    public void setAnswered(Boolean answered) {
        isAnswered = answered;
    }

    public List<AlternativeQuestion> getAlternativeQuestions() {
        return alternativeQuestions;
    }

    public void setAlternativeQuestions(List<AlternativeQuestion> alternativeQuestions) {
        this.alternativeQuestions = alternativeQuestions;
    }

    public Boolean getIsAnswered() {
        return isAnswered;
    }

    public void setIsAnswered(Boolean isAnswered) {
        this.isAnswered = isAnswered;
    }
}

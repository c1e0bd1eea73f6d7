/*
 * Holds the payload that answers a survey: the survey and the user as id wrappers, plus three
 * answer lists, one for each question kind. Gson writes each field under the Portuguese key given
 * in its @SerializedName. Callers fill it through the setters, or by adding to the lists the
 * getters return.
 */
package br.com.nortarex.vivajacutinga.connection.request;

import br.com.nortarex.vivajacutinga.model.bean.Answer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Responsável por criar o objeto de resposta à uma pesquisa a fim de enviá-lo nas requisições
 */
public class AnswerSurveyRequest {

    @Expose
    @SerializedName("pesquisa")
    private IdObject survey;

    @Expose
    @SerializedName("usuario")
    private IdObject user;

    /**
     * Each list starts empty rather than null, so a caller can add answers through the getter
     * straight away; a setter given null replaces that.
     */
    @SerializedName("respostasQuestaoAlternativa")
    private List<Answer> alternativeAnswers = new ArrayList<>();

    @SerializedName("respostasQuestaoEstrela")
    private List<Answer> starsAnswers = new ArrayList<>();

    @SerializedName("respostasQuestaoDissertativa")
    private List<Answer> dissertativeAnswers = new ArrayList<>();


    /***** Getters and Setters *****/

    public IdObject getSurvey() {
        return survey;
    }

    public void setSurvey(IdObject survey) {
        this.survey = survey;
    }

    public IdObject getUser() {
        return user;
    }

    public void setUser(IdObject user) {
        this.user = user;
    }

    /**
     * Returns the live list, not a copy, so additions made here change what is sent.
     */
    public List<Answer> getAlternativeAnswers() {
        return alternativeAnswers;
    }

    public void setAlternativeAnswers(List<Answer> alternativeAnswers) {
        this.alternativeAnswers = alternativeAnswers;
    }

    public List<Answer> getDissertativeAnswers() {
        return dissertativeAnswers;
    }

    public void setDissertativeAnswers(List<Answer> dissertativeAnswers) {
        this.dissertativeAnswers = dissertativeAnswers;
    }

    public List<Answer> getStarsAnswers() { return starsAnswers; }

    public void setStarsAnswers(List<Answer> starsAnswers) {
        this.starsAnswers = starsAnswers;
    }

}

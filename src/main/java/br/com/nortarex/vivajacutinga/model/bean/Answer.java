/*
 * Pairs a value of any type T with an IdObject, and Gson writes them under the JSON keys
 * "resposta" and "questao". The constructor sets both fields, and the accessors read or replace
 * either one; nothing is derived or checked.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import br.com.nortarex.vivajacutinga.connection.request.IdObject;

import com.google.gson.annotations.SerializedName;

public class Answer<T> {

    @SerializedName("resposta")
    private T answer;

    @SerializedName("questao")
    private IdObject question;

    public Answer(T answer, IdObject question) {
        this.answer = answer;
        this.question = question;
    }

    public T getAnswer() {
        return answer;
    }

    public void setAnswer(T answer) {
        this.answer = answer;
    }

    public IdObject getQuestion() {
        return question;
    }

    public void setQuestion(IdObject question) {
        this.question = question;
    }
}

package br.com.nortarex.vivajacutinga.model.bean;

/**
 * The star row of a question: the star picked on it, from 0, or -1 while none is.
 */
public class QuestionModelStar {

    public int selected = -1;
}

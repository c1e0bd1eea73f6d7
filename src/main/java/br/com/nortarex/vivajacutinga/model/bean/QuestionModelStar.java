package br.com.nortarex.vivajacutinga.model.bean;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class QuestionModelStar {
}

/*
 * App-wide values: basic-auth credentials, a like limit, page sizes, question type codes and
 * labels, "Fale Bem"/"Fale Mal" kinds, and notification seen state. Unlike every other field here,
 * the two credential fields are not final, so any code can reassign them at runtime.
 */
package br.com.nortarex.vivajacutinga.util;

/**
 * Auxiliary class for constants.
 *
 */

public class Constants {

    public static String BASIC_AUTH_USER = "YOUR_BASIC_AUTH_USER";
    public static String BASIC_AUTH_PASS = "YOUR_BASIC_AUTH_PASSWORD";

    public static final int MAX_LIKES = 5;

    // Pagination
    public static final Integer MAX_PAGE_SIZE = 20;

    // Question type
    public static final Integer QUESTION_ALTERNATIVE = 1;
    /**
     * Codes 1 to 3 match, in order, the three type labels below.
     */
    public static final Integer QUESTION_DISSERTATION = 2;
    public static final Integer QUESTION_STAR = 3;
    // Question Type Description
    public static final String QUESTION_TYPE_ALTERNATIVE = "ALTERNATIVA";
    public static final String QUESTION_TYPE_DISSERTATIVE = "DISSERTATIVA";
    public static final String QUESTION_TYPE_STARS = "ESTRELAS";

    // "Fale Bem" / "Fale Mal" types
    public static final String SPOKE_WELL = "FALE_BEM";
    public static final String SPOKE_BAD = "FALE_MAL";

    // Notification state
    public static final Integer NOTIFICATION_SEEN = 1;
    public static final Integer NOTIFICATION_NOT_SEEN = 0;

    public static final Integer FEED_PAGE_SIZE = 30;
}

package br.com.nortarex.vivajacutinga.connection;

/**
 * Result code of a DefaultResponse and its description.
 */
public class ResultMessage {

    private int code;
    private String description;

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The description is the name of the ResponseCodes entry for the code set.
     */
    public void setDescription() {
        this.description = ResponseCodes.valueOf(code).getName();
    }
}

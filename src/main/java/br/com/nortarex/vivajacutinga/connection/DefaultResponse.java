package br.com.nortarex.vivajacutinga.connection;

/**
 * Generic response; controllers hand one carrying an error ResultMessage when parsing fails.
 */
public class DefaultResponse {

    private ResultMessage resultMessage;

    public ResultMessage getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(ResultMessage resultMessage) {
        this.resultMessage = resultMessage;
    }
}

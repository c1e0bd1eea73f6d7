/*
 * Names the numeric result codes from -1 to 7, each with a readable label, and turns a raw code
 * back into its constant.
 */
package br.com.nortarex.vivajacutinga.connection;

public enum ResponseCodes {
    ERROR(-1, "Error"),
    SUCCESS(0, "Success"),
    FAILURE(1, "Failure"),
    INVALID_PARAMETER_REQUEST(2, "Invalid parameter request"),
    SERVICE_UNAVAILABLE(3, "Service unavailable"),
    ACCESS_DENIED(4, "Access denied"),
    DATA_NOT_FOUND(5, "Data not found"),
    NO_DATA(6, "No Data"),
    PASSWORD_IS_REQUIRED(7, "The password is required");

    private int code;
    private String name;

    ResponseCodes(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Scans the constants in declaration order. An unknown code such as 42 falls back to ERROR
     * rather than null, so callers need no null check. This overloads the generated
     * valueOf(String), which still looks constants up by name.
     */
    public static ResponseCodes valueOf(int code) {
        ResponseCodes result = ERROR;

        for (ResponseCodes response : ResponseCodes.values()) {
            if (response.getCode() == code) {
                result = response;
                break;
            }
        }

        return result;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

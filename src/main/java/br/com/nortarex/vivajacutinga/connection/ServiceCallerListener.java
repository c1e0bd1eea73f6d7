/*
 * Receives a ServiceCaller's outcome, keyed by the action string given with the request.
 */
package br.com.nortarex.vivajacutinga.connection;

public interface ServiceCallerListener {

    void onServiceSuccess(String action, String responseBody);

    void onServiceFailure(String action, String response, Throwable throwable);

}

/*
 * Requests the raffle list for a user or a single raffle's details with GETs through the inherited
 * doRequest. The success body is decoded according to which URL constant the action contains: one
 * Sorteio object or a list of them. A parse failure becomes a default error response, which is
 * handed to the listener like a normal result.
 */
package br.com.nortarex.vivajacutinga.connection.controller;

import android.app.Activity;

import br.com.nortarex.vivajacutinga.connection.WebServicesUrl;
import br.com.nortarex.vivajacutinga.model.bean.Sorteio;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.ConnectionRestClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class RaffleController extends CacheController {

    public RaffleController(Activity activity, ShowServiceResultListener listener) {
        super(activity, listener);
    }

    public void fetchRaffleList(Long userId, boolean showLoadingPopup) {
        setShowLoadingPopup(showLoadingPopup);
        // The single-entry constructor form is used here, while fetchRaffle adds each value as a
        // string.
        RequestParams requestParams = new RequestParams("userId", userId);
        doRequest(WebServicesUrl.RAFFLE_LIST, requestParams, null, ConnectionRestClient.MethodType.GET);
    }

    public void fetchRaffle(Long raffleId, Long userId) {
        RequestParams requestParams = new RequestParams();
        // The raffle id is sent under the parameter name sorteioId.
        requestParams.add("sorteioId", Long.toString(raffleId));
        requestParams.add("userId", Long.toString(userId));
        doRequest(WebServicesUrl.VIEW_RAFFLE, requestParams, null, ConnectionRestClient.MethodType.GET);
    }

    @Override
    protected void handleServiceSuccess(String action, String body, CacheController.CacheType cacheType) {
        // The view-raffle and list actions are parsed; any other action reaches the listener as
        // null.
        Object objectResult = null;
        try {
            // Checked before the list URL, so an action containing both constants is parsed as a
            // single Sorteio.
            if (action.contains(WebServicesUrl.VIEW_RAFFLE)) {
                objectResult = new Gson().fromJson(body, Sorteio.class);
            } else if (action.contains(WebServicesUrl.RAFFLE_LIST)) {
                // A TypeToken keeps the List<Sorteio> element type for Gson; a null body makes
                // Gson return null, not an error.
                objectResult = new Gson().fromJson(body, new TypeToken<List<Sorteio>>() {}.getType());
            }
        } catch (Exception e) {
            objectResult = createDefaultResponseError();
            LogHandler.e(ConnectionRestClient.TAG, "Error parsing Json: " + body, e);
        }
        listener.onResultService(objectResult);
    }

}

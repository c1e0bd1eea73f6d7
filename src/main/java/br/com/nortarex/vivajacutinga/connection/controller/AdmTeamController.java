/*
 * Requests the admin team list and turns each JSON response into the single object handed to the
 * listener. fetchAdmList issues a GET through CacheController, whose success path calls
 * handleServiceSuccess with the request's action string. That method picks a parser by which URL
 * the action contains and then passes exactly one result to listener.onResultService.
 */
package br.com.nortarex.vivajacutinga.connection.controller;

import android.app.Activity;

import br.com.nortarex.vivajacutinga.connection.DefaultResponse;
import br.com.nortarex.vivajacutinga.connection.WebServicesUrl;
import br.com.nortarex.vivajacutinga.model.bean.Adm;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.ConnectionRestClient;

import java.lang.reflect.Type;
import java.util.List;

public class AdmTeamController extends CacheController {

    public AdmTeamController(Activity context, ShowServiceResultListener listener) {
        super(context, listener);
    }

    public void fetchAdmList() {
        // The four-argument doRequest passes cacheEnabled false, so the list is always fetched
        // from the network and never read from the local cache.
        doRequest(WebServicesUrl.ADM_TEAM_LIST, null, null, ConnectionRestClient.MethodType.GET);
    }

    @Override
    protected void handleServiceSuccess(String action, String resultJson, CacheType cacheType) {
        Object result;
        try {

            // The checks run in order, so an action that contains more than one of these URLs
            // takes the earlier branch.
            if (action.contains(WebServicesUrl.ADM_TEAM_LIST)) {

                Type listType = new TypeToken<List<Adm>>() {}.getType();
                result = new Gson().fromJson(resultJson, listType);

            } else if (action.contains(WebServicesUrl.NOTIFICATION_NOT_SEEN)) {

                if (resultJson != null) {
                    // A body such as "3" yields 3. A non-numeric body throws here and falls to the
                    // catch, which sends an error DefaultResponse instead.
                    result = Integer.parseInt(resultJson);
                } else result = 0;

            } else {
                result = new Gson().fromJson(resultJson, DefaultResponse.class);
            }
        } catch (Exception e) {
            result = createDefaultResponseError();
            LogHandler.e(ConnectionRestClient.TAG, "Error parsing Json: " + resultJson, e);
        }

        listener.onResultService(result);
    }
}

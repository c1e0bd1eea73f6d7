/*
 * Fetches the advertisement list with an uncached GET and passes the parsed List<Advertisement> to
 * the listener. A parse failure yields the error DefaultResponse instead.
 */
package br.com.nortarex.vivajacutinga.connection.controller;

import android.app.Activity;

import br.com.nortarex.vivajacutinga.connection.WebServicesUrl;
import br.com.nortarex.vivajacutinga.model.bean.Advertisement;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.ConnectionRestClient;

import java.lang.reflect.Type;
import java.util.List;

public class HomeAdsController extends CacheController {

    public HomeAdsController(Activity context, ShowServiceResultListener listener) {
        super(context, listener);
    }

    public void fetchAdsList() {
        // The four-argument overload disables caching, so ads always come from the network.
        doRequest(WebServicesUrl.LIST_ADS, null, null, ConnectionRestClient.MethodType.GET);
    }

    @Override
    protected void handleServiceSuccess(String action, String resultJson, CacheType cacheType) {
        // Starts as the raw JSON, so any action other than LIST_ADS reaches the listener unparsed.
        Object result = resultJson;
        try {
            if (action.contains(WebServicesUrl.LIST_ADS)) {
                Type listType = new TypeToken<List<Advertisement>>() {
                }.getType();
                result = new Gson().fromJson(resultJson, listType);
            }

        } catch (Exception e) {
            result = createDefaultResponseError();
            LogHandler.e(ConnectionRestClient.TAG, "Error parsing Json: " + resultJson, e);
        }

        listener.onResultService(result);
    }

}

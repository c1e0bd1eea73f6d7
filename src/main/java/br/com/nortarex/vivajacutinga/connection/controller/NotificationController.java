/*
 * Builds notification requests and turns each success body into a typed result for the listener.
 * There are two requests: a paged list for the logged-in user and an unseen count for a given user
 * id. Each fetch method sets the inherited loading-popup flag, fills query parameters and sends a
 * GET through doRequest. The parent later calls handleServiceSuccess with the action string, and
 * the parser is chosen by substring match. A parse failure is replaced by a default error
 * response, so the listener gets a result on every success callback.
 */
package br.com.nortarex.vivajacutinga.connection.controller;

import android.app.Activity;

import br.com.nortarex.vivajacutinga.App;
import br.com.nortarex.vivajacutinga.connection.DefaultResponse;
import br.com.nortarex.vivajacutinga.connection.WebServicesUrl;
import br.com.nortarex.vivajacutinga.model.bean.Notification;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.ConnectionRestClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class NotificationController extends CacheController {

    public NotificationController(Activity activity, ShowServiceResultListener listener) {
        super(activity, listener);
    }

    public void fetchAllNotifications(int page, boolean showLoadingPopup) {
        setShowLoadingPopup(showLoadingPopup);
        // Fixed page size sent with each request; callers choose only the page number.
        int maxResults = 30;
        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", Long.toString(App.getCurrentLoggedUser(null).getId()));
        requestParams.add("page", Integer.toString(page));
        requestParams.add("maxResults", Integer.toString(maxResults));
        doRequest(WebServicesUrl.NOTIFICATION, requestParams, null, ConnectionRestClient.MethodType.GET);
    }

    public void fetchNotSeenNotifications(Long userId, boolean showLoadingPopup) {
        // Only a false flag is written here, so passing true keeps whatever popup setting the
        // controller already holds rather than forcing it on.
        if (!showLoadingPopup) {
            setShowLoadingPopup(showLoadingPopup);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", Long.toString(userId));
        doRequest(WebServicesUrl.NOTIFICATION_NOT_SEEN, requestParams, null, ConnectionRestClient.MethodType.GET);
    }



    @Override
    protected void handleServiceSuccess(String action, String body, CacheController.CacheType cacheType) {
        Object objectResult = null;
        try {
            // Branches are tested in order with substring matching, so an action containing both
            // notification constants takes this first branch.
            if (action.contains(WebServicesUrl.NOTIFICATION)) {
                // The anonymous TypeToken subclass keeps the List<Notification> element type that
                // Gson needs at run time.
                Type listType = new TypeToken<List<Notification>>() {}.getType();
                objectResult = new Gson().fromJson(body, listType);
            } else if (action.contains(WebServicesUrl.NOTIFICATION_NOT_SEEN)) {
                Integer notSeenCount = 0;
                // A null body yields a count of 0; a body of "3" yields 3, and non-numeric text
                // throws NumberFormatException into the catch below.
                if(body != null){
                    notSeenCount = Integer.parseInt(body);
                }
                objectResult = notSeenCount;
            } else {
                objectResult = new Gson().fromJson(body, DefaultResponse.class);
            }
        } catch (Exception e) {
            // Any Gson or number parsing failure becomes a default error object, so listeners must
            // check the result type.
            objectResult = createDefaultResponseError();
            LogHandler.e(ConnectionRestClient.TAG, "Error parsing Json: " + body, e);
        }
        listener.onResultService(objectResult);
    }

}

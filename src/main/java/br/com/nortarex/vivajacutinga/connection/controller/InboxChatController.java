/*
 * Loads the inbox list and a conversation's messages and posts new messages, all through
 * CacheController with caching off. handleServiceSuccess parses the response by which URL the
 * action contains and otherwise hands the raw JSON on to the listener.
 */
package br.com.nortarex.vivajacutinga.connection.controller;

import android.app.Activity;
import android.support.annotation.Nullable;

import br.com.nortarex.vivajacutinga.connection.WebServicesUrl;
import br.com.nortarex.vivajacutinga.connection.request.NewMessage;
import br.com.nortarex.vivajacutinga.model.bean.Inbox;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.ConnectionRestClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class InboxChatController extends CacheController {

    public InboxChatController(Activity context, ShowServiceResultListener listener) {
        super(context, listener);
    }

    public void fetchInboxList(Long userId, boolean showLoadingPopup) {
        // The argument applies only when the flag is currently off. With the default true, passing
        // false still shows the dialog; after an earlier false, passing true turns it back on.
        if (!isShowLoadingPopup()) {
            this.setShowLoadingPopup(showLoadingPopup);
        }
        doRequest(WebServicesUrl.LIST_INBOX, new RequestParams("userId", userId), null, ConnectionRestClient.MethodType.GET);
    }

    /**
     *
     * @param tag Par opcional chave/valor (tag[0], tag[1]) adicionado aos parametros da chamada.
     *            Pode ser null.
     */
    public void fetchInboxMessages(Long inboxId, boolean showLoadingPopup, @Nullable String[] tag) {
        this.setShowLoadingPopup(showLoadingPopup);
        RequestParams params = new RequestParams();
        // When non-null, tag needs at least two elements. The pair is added before inboxId and so
        // becomes part of the action key.
        if (tag != null) {
            params.add(tag[0], tag[1]);
        }
        // Long.toString unboxes inboxId, so a null value throws NullPointerException.
        params.add("inboxId", Long.toString(inboxId));
        doRequest(WebServicesUrl.LIST_MESSAGES, params, null, ConnectionRestClient.MethodType.GET);
    }

    public void sendNewMessage(NewMessage message) {
        this.setShowLoadingPopup(true);
        // The message is sent as a JSON body, with the loading dialog forced on.
        doRequest(WebServicesUrl.NEW_MESSAGE_SPOKE_WELL_OR_BAD, null, new Gson().toJson(message), ConnectionRestClient.MethodType.POST);
    }

    @Override
    protected void handleServiceSuccess(String action, String resultJson, CacheType cacheType) {
        Object result = resultJson;
        try {

            if (action.contains(WebServicesUrl.LIST_INBOX)) {
                Type listType = new TypeToken<List<Inbox>>() {
                }.getType();
                result = new Gson().fromJson(resultJson, listType);

            } else if (action.contains(WebServicesUrl.LIST_MESSAGES)) {
                result = new Gson().fromJson(resultJson, Inbox.class);
                ((Inbox) result).setAction(action);

            } else if (action.contains(WebServicesUrl.NEW_MESSAGE_SPOKE_WELL_OR_BAD)) {
                // The send response body is not parsed; a fixed confirmation string is passed on
                // instead.
                result = "Mensagem enviada";

            }
        } catch (Exception e) {
            // A failed parse, including one whose JSON does not fit Inbox, yields the error
            // DefaultResponse.
            result = createDefaultResponseError();
            LogHandler.e(ConnectionRestClient.TAG, "Error parsing Json: " + resultJson, e);
        }

        listener.onResultService(result);
    }
}

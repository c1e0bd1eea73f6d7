/*
 * Sends event requests to the server and turns the JSON replies into objects for a listener. Each
 * request method calls the inherited doRequest with a WebServicesUrl constant and the HTTP method.
 * GET requests carry their ids as RequestParams, and POST requests carry a Gson-serialised object
 * as the body. Replies come back through handleServiceSuccess, which picks a parser by matching
 * the action against those same constants. It then hands exactly one object to
 * listener.onResultService, either the parsed result or an error response.
 */
package br.com.nortarex.vivajacutinga.connection.controller

import android.app.Activity

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.connection.DefaultResponse
import br.com.nortarex.vivajacutinga.connection.WebServicesUrl
import br.com.nortarex.vivajacutinga.model.bean.EventFilter
import br.com.nortarex.vivajacutinga.model.bean.Evento
import br.com.nortarex.vivajacutinga.model.bean.EventoRequest
import br.com.nortarex.vivajacutinga.util.LogHandler

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.ConnectionRestClient
import com.loopj.android.http.RequestParams

class EventController(context: Activity, listener: CacheController.ShowServiceResultListener) : CacheController(context, listener) {

    /**
     * Fetch the events list of the client.
     * @param eventFilter it is the filter of events
     */
    fun fetchEventList(eventFilter: EventFilter) {
        // Sends no query params; the whole filter goes in the POST body as JSON.
        doRequest(WebServicesUrl.EVENT_LIST, null, Gson().toJson(eventFilter), ConnectionRestClient.MethodType.POST)
    }

    fun fetchEventFilter() {
        val params = RequestParams()
        // The user id comes from the logged-in user held by App, so a user must be logged in
        // before this call.
        params.add("userId", App.getCurrentLoggedUser(context).id.toLong().toString())
        doRequest(WebServicesUrl.EVENT_FILTER, params, null, ConnectionRestClient.MethodType.GET)
    }

    fun saveEventFilter(eventFilter: EventFilter) {
        doRequest(WebServicesUrl.EVENT_SAVE_FILTER, null, Gson().toJson(eventFilter), ConnectionRestClient.MethodType.POST)
    }

    fun saveEvent(event: EventoRequest) {
        // The reply to this request is parsed as an Evento in handleServiceSuccess.
        doRequest(WebServicesUrl.EVENT_NEW, null, Gson().toJson(event), ConnectionRestClient.MethodType.POST)
    }

    /**
     * Triggers the follow of a event with user.
     * @param eventoId event id
     */
    fun followEvent(eventoId: Int) {
        val params = RequestParams()
        params.add("eventoId", eventoId.toString())
        // Both the event id and the current user id are sent as GET query params.
        params.add("userId", App.getCurrentLoggedUser(context).id.toLong().toString())

        doRequest(WebServicesUrl.EVENT_FOLLOW, params, null, ConnectionRestClient.MethodType.GET)
    }

    /**
     * Triggers the unfollow of a event by the user.
     * @param eventoId event id
     */
    fun unFollowEvent(eventoId: Int) {
        val params = RequestParams()
        params.add("eventoId", eventoId.toString())
        params.add("userId", App.getCurrentLoggedUser(context).id.toLong().toString())

        // Has the same parameters as followEvent; only the URL differs.
        doRequest(WebServicesUrl.EVENT_UNFOLLOW, params, null, ConnectionRestClient.MethodType.GET)
    }

    /**
     * Requests the event with the given id.
     * @param eventoId event id
     */
    fun viewEvent(eventoId: Long) {
        val params = RequestParams()
        // Sends only the event id, with no user id.
        params.add("eventoId", eventoId.toString())
        doRequest(WebServicesUrl.EVENT_VIEW, params, null, ConnectionRestClient.MethodType.GET)
    }

    /**
     * Handle the data returned.
     * @param action url called
     * @param resultJson the returned data
     */
    override fun handleServiceSuccess(action: String, resultJson: String?, cacheType: CacheController.CacheType?) {
        var returnObject: Any
        try {
            // The branches test action.contains in order and the first match wins, so if one URL
            // string contains another, moving a branch changes which parser runs.
            if (action.contains(WebServicesUrl.EVENT_LIST)) { //RESPONSE LIST OF EVENT
                val listType: java.lang.reflect.Type

                // The anonymous TypeToken subclass keeps the generic List<Evento> type at runtime,
                // which a plain class literal cannot express.
                listType = object : TypeToken<List<Evento>>() {

                }.type

                val gson = Gson()
                returnObject = gson.fromJson<Any>(resultJson, listType)
            } else if (action.contains(WebServicesUrl.EVENT_FILTER)) { //RETURN EVENT FILTER
                val gson = Gson()
                returnObject = gson.fromJson(resultJson, EventFilter::class.java)
            } else if (action.contains(WebServicesUrl.EVENT_SAVE_FILTER)) { //SAVE EVENT FILTER
                // Passes the raw body through unparsed; a null body throws here and ends up in the
                // error branch below.
                returnObject = resultJson!!
            } else if (action.contains(WebServicesUrl.EVENT_NEW)) { //SAVE EVENT
                val gson = Gson()
                returnObject = gson.fromJson(resultJson, Evento::class.java)
            } else if (action.contains(WebServicesUrl.EVENT_FOLLOW)) { //FOLLOW EVENT
                // Follow and unfollow ignore the reply body and return fixed message strings.
                returnObject = "Evento Seguido"
            } else if (action.contains(WebServicesUrl.EVENT_UNFOLLOW)) { //UNFOLLOW EVENT
                returnObject = "Evento não seguido"
            } else if (action.contains(WebServicesUrl.EVENT_VIEW)) { //VIEW EVENT
                val gson = Gson()
                returnObject = gson.fromJson(resultJson, Evento::class.java)
            } else {
                // Any action that matches no known URL is parsed as a generic DefaultResponse.
                val gson = Gson()
                returnObject = gson.fromJson(resultJson, DefaultResponse::class.java)
            }
        } catch (e: Exception) {
            // Any exception thrown while parsing, such as malformed JSON, is replaced by an error
            // response and logged together with the raw JSON.
            returnObject = createDefaultResponseError() // Set error object
            LogHandler.e(ConnectionRestClient.TAG, "Error parsing Json: " + resultJson, e)
        }

        // The listener gets an untyped object, so it must check the runtime type to tell a result
        // from an error response.
        listener.onResultService(returnObject)
    }
}

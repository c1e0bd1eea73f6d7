/*
 * Sends place-related requests to the web services and turns their JSON replies into typed objects
 * for the listener. Each request method serializes its input with Gson, or for a view puts the id
 * in a query parameter, and hands it to the inherited doRequest with a URL constant and an HTTP
 * method. When a reply arrives, handleServiceSuccess picks the result type by matching the action
 * against those same URL constants. It then passes the parsed object, or an error response if
 * parsing fails, to the listener.
 */
package br.com.nortarex.vivajacutinga.connection.controller

import android.app.Activity
import br.com.nortarex.vivajacutinga.connection.DefaultResponse
import br.com.nortarex.vivajacutinga.connection.WebServicesUrl
import br.com.nortarex.vivajacutinga.model.bean.Evaluation
import br.com.nortarex.vivajacutinga.model.bean.Local
import br.com.nortarex.vivajacutinga.model.bean.LocalRequest
import br.com.nortarex.vivajacutinga.model.bean.LocalType
import br.com.nortarex.vivajacutinga.util.LogHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.ConnectionRestClient
import com.loopj.android.http.RequestParams

class LocalController(context: Activity, listener: CacheController.ShowServiceResultListener) : CacheController(context, listener) {

    fun fetchLocalList(localType: LocalType) {
        val gson = Gson()
        // The body is a one-element JSON array rather than a single object, so the list endpoint
        // always receives a list of types.
        val localTypes = listOf(localType)
        val json = gson.toJson(localTypes)
        doRequest(WebServicesUrl.PLACE_LIST, null, json, ConnectionRestClient.MethodType.POST)
    }

    fun sendEvaluation(evaluation: Evaluation) {
        val gson = Gson()
        val json = gson.toJson(evaluation)
        doRequest(WebServicesUrl.PLACE_NEW_EVALUATION, null, json, ConnectionRestClient.MethodType.POST)
    }

    fun saveLocal(local: LocalRequest) {
        val gson = Gson()
        val json = gson.toJson(local)
        doRequest(WebServicesUrl.PLACE_NEW, null, json, ConnectionRestClient.MethodType.POST)
    }

    fun viewLocal(localId: Long) {
        val parameters = RequestParams()

        parameters.add("localId", localId.toString())

        doRequest(WebServicesUrl.PLACE_VIEW, parameters, null, ConnectionRestClient.MethodType.GET)
    }

    override fun handleServiceSuccess(action: String, resultJson: String?, cacheType: CacheType?) {
        var resultObj: Any

        try {
            // The first branch whose URL appears in the action wins, so reordering these contains
            // checks can change the parsed type when one URL string is contained in another
            // action.
            when {
                action.contains(WebServicesUrl.PLACE_LIST) -> {
                    resultObj = Gson().fromJson<Any>(resultJson, object : TypeToken<List<Local>>(){}.type)
                }
                action.contains(WebServicesUrl.PLACE_NEW_EVALUATION) -> {
                    resultObj = Gson().fromJson(resultJson, Evaluation::class.java)
                }
                action.contains(WebServicesUrl.PLACE_NEW) -> {
                    resultObj = Gson().fromJson(resultJson, Local::class.java)
                }
                action.contains(WebServicesUrl.PLACE_VIEW) -> {
                    resultObj = Gson().fromJson(resultJson, Local::class.java)
                }
                else -> {
                    resultObj = Gson().fromJson(resultJson, DefaultResponse::class.java)
                }

            }
        } catch (e: Exception) {
            // The listener is still called after a parse failure and receives this error object in
            // place of a result.
            resultObj = createDefaultResponseError()
            LogHandler.e(ConnectionRestClient.TAG, "Error parsing Json: " + resultJson, e)
        }

        listener.onResultService(resultObj)
    }
}

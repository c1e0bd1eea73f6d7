/*
 * Lists surveys and raffles for a user, loads one survey and posts survey answers, all through the
 * inherited doRequest. In handleServiceSuccess the body starts as the raw string and is replaced
 * only when an action needs parsing. A viewed survey becomes a Survey. An answer reply becomes a
 * SorteioNumero unless it equals the no-raffle text from resources. Parse errors turn into a
 * default error response before reaching the listener.
 */
package br.com.nortarex.vivajacutinga.connection.controller;

import android.app.Activity;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.connection.WebServicesUrl;
import br.com.nortarex.vivajacutinga.connection.request.AnswerSurveyRequest;
import br.com.nortarex.vivajacutinga.model.bean.SorteioNumero;
import br.com.nortarex.vivajacutinga.model.bean.Survey;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import com.google.gson.Gson;
import com.loopj.android.http.ConnectionRestClient;
import com.loopj.android.http.RequestParams;

public class SurveyController extends CacheController {

    public SurveyController(Activity activity, ShowServiceResultListener listener) {
        super(activity, listener);
    }

    public void fetchSurveyList(Long userId, boolean showLoadingPopup) {
        setShowLoadingPopup(showLoadingPopup);
        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", Long.toString(userId));
        doRequest(WebServicesUrl.LIST_SURVEY_AND_RAFFLE, requestParams, null, ConnectionRestClient.MethodType.GET);
    }

    public void answerSurvey(AnswerSurveyRequest answerSurveyRequest) {
        LogHandler.i("ANSWER", new Gson().toJson(answerSurveyRequest));
        // The request is serialized again for the POST body; the line above only logs the JSON.
        doRequest(WebServicesUrl.ANSWER_SURVEY, null, new Gson().toJson(answerSurveyRequest), ConnectionRestClient.MethodType.POST);
    }

    public void fetchSurvey(Long surveyId, Long userId) {
        RequestParams requestParams = new RequestParams();
        // The survey id is sent under the parameter name pesquisaId.
        requestParams.add("pesquisaId", Long.toString(surveyId));
        requestParams.add("userId", Long.toString(userId));
        doRequest(WebServicesUrl.VIEW_SURVEY, requestParams, null, ConnectionRestClient.MethodType.GET);
    }

    @Override
    protected void handleServiceSuccess(String action, String body, CacheController.CacheType cacheType) {
        // Defaulting to the raw body means any unmatched action passes the unparsed string to the
        // listener.
        Object objectResult = body;
        try {
            if (action.contains(WebServicesUrl.LIST_SURVEY_AND_RAFFLE)) {
                // The combined survey and raffle list is passed through as a raw string, so the
                // listener does its own parsing.
                objectResult = body;
            } else if (action.contains(WebServicesUrl.VIEW_SURVEY)) {
                objectResult = new Gson().fromJson(body, Survey.class);
            } else if(action.contains(WebServicesUrl.ANSWER_SURVEY)){
                // An exact match with the survey_no_raffle resource text leaves the raw string as
                // the result. A null body throws here and ends up as the default error.
                if(!body.equals(context.getString(R.string.survey_no_raffle))){
                    objectResult = new Gson().fromJson(body, SorteioNumero.class);
                }
            }

        } catch (Exception e) {
            // Covers both Gson failures and the null-body case above.
            objectResult = createDefaultResponseError();
            LogHandler.e(ConnectionRestClient.TAG, "Error parsing Json: " + body, e);
        }
        listener.onResultService(objectResult);
    }

}

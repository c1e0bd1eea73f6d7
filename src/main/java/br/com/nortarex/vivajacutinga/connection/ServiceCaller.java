/*
 * Sends each HTTP call through the shared ConnectionRestClient, with this instance as the response
 * handler, and passes the text response to a ServiceCallerListener together with the caller's
 * action string. action is a single field, so a new request on the same instance replaces the tag
 * of any call still pending. Successful bodies are logged before the listener is told.
 */
package br.com.nortarex.vivajacutinga.connection;

import android.content.Context;

import br.com.nortarex.vivajacutinga.util.LogHandler;

import com.loopj.android.http.ConnectionRestClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ServiceCaller extends TextHttpResponseHandler {

    private ServiceCallerListener delegate;
    private String action;
    private Context context;

    public ServiceCaller(Context context, ServiceCallerListener delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    public void doGet(String url, RequestParams params, String action) {
        ConnectionRestClient.getInstance().get(context, url, params, this);
        this.action = action;
    }

    public void doPost(String url, RequestParams params, String jsonParams, String action) {
        ConnectionRestClient.getInstance().post(context, url, params, jsonParams, this);
        this.action = action;
    }

    /**
     * No action is set here, so the response is reported with whatever action the previous call on
     * this instance left, or null.
     */
    public void doUpload(String url, RequestParams params) {
        ConnectionRestClient.getInstance().upload(context, url, params, this);
    }

    public void login(String url, RequestParams headers, RequestParams params, String action) {
        ConnectionRestClient.getInstance().login(context, url, headers, params, this);
        this.action = action;
    }

    /**
     * Ignores the requested charset and always decodes responses as UTF-8.
     */
    @Override
    public void setCharset(String charset) {
        super.setCharset("UTF-8");
    }

    @Override
    public void onSuccess(int i, Header[] headers, String s) {
        print(s);
        // With no delegate, a successful response is only logged.
        if (delegate != null) {
            delegate.onServiceSuccess(action, s);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        // A missing body becomes an empty string, so the listener never gets a null response.
        if (s == null) {
            s = "";
        }
        if (delegate != null) {
            delegate.onServiceFailure(action, s, throwable);
        }
    }

    /**
     * Keeps each log call to at most 4000 characters. For 9500 characters, chunkCount is 2 and
     * chunks 0 to 2 cover 0–4000, 4000–8000 and 8000–end. A length that is an exact multiple, such
     * as 8000, ends with an empty last chunk.
     */
    private void print(String msg) {
        String TAG = "WS_LOG";
        if (msg != null && msg.length() > 4000) {
            LogHandler.i(TAG, "sb.length = " + msg.length());
            int chunkCount = msg.length() / 4000;     // integer division
            for (int i = 0; i <= chunkCount; i++) {
                int max = 4000 * (i + 1);
                if (max >= msg.length()) {
                    LogHandler.i(TAG, "chunk " + i + " of " + chunkCount + ":" + msg.substring(4000 * i));
                } else {
                    LogHandler.i(TAG, "chunk " + i + " of " + chunkCount + ":" + msg.substring(4000 * i, max));
                }
            }
        } else {
            LogHandler.i(TAG, (msg == null ? "Response null" : msg));
        }
    }
}

/*
 * Wraps one shared AsyncHttpClient behind a lazily created singleton and configures it once with a
 * thread pool, connection limit, timeouts, retries, gzip, a user agent and basic auth. Callers get
 * it through getInstance and then call get, post, upload or login. post, upload and login first
 * append params to the URL as a query string through addParamsToUrl. get, post and login also
 * write the request to the log through logRequest. Headers added to the shared client stay on it
 * for later requests until kill clears the static state, after which getInstance rebuilds
 * everything.
 */
package com.loopj.android.http;

import android.content.Context;
import android.text.TextUtils;

import br.com.nortarex.vivajacutinga.util.Constants;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

import org.apache.http.entity.StringEntity;

public class ConnectionRestClient{
	
    /**
     * 30 000 ms, passed to setTimeout in the constructor.
     */
    public static final int DEFAULT_TIMEOUT = 30 * 1000;
    
	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	/**
	 * Passed together with DEFAULT_MAX_RETRIES to setMaxRetriesAndTimeout, as 15 000 ms.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 15 * 1000;
	private static final int DEFAULT_MAX_RETRIES = 5;
	/**
	 * Size of the fixed thread pool that runs the asynchronous requests.
	 */
	private static final int DEFAULT_MAX_CONCURRENT_REQUEST = 10;
	
	private static ConnectionRestClient myInstance;
    /**
     * Static, so every instance and method uses the same client; only the constructor assigns it
     * and only kill clears it.
     */
    private static AsyncHttpClient client;
    
    
    public static String TAG = "WS_LOG";
    public static ConnectionRestClient getInstance(){
    	if(myInstance == null){ 
    		myInstance = new ConnectionRestClient();
    	}
    	return myInstance;
    }
    private ConnectionRestClient() {
    	// Uses ports 80 and 443 for HTTP and HTTPS.
    	client = new AsyncHttpClient(false, 80, 443);
		client.setThreadPool(Executors.newFixedThreadPool(DEFAULT_MAX_CONCURRENT_REQUEST));
		client.setMaxConnections(DEFAULT_MAX_CONNECTIONS);
		client.setTimeout(DEFAULT_TIMEOUT);
		client.setMaxRetriesAndTimeout(DEFAULT_MAX_RETRIES,DEFAULT_SOCKET_TIMEOUT);
		client.addHeader("Accept-Encoding", "gzip");
		client.setUserAgent("android");
        // Basic auth credentials are attached to every request made through this client.
        client.setBasicAuth(Constants.BASIC_AUTH_USER, Constants.BASIC_AUTH_PASS);
    }
    public void get(final Context context, String urlString, final RequestParams params,final TextHttpResponseHandler responseHandler) {
    	
      client.get(context, urlString, params, responseHandler);
      // The request is dispatched before it is logged, so the log line follows the call.
      logRequest("[GET]", urlString, params, null);
    }
        
    
    private RequestParams addLanguageParam(RequestParams params) {
        if(params==null){
        	params = new RequestParams();
        }
        params.add("langId","1");
        client.addHeader("Language", "pt-br");
        return params;
	}
    
    public void post(final Context context, String urlString, final RequestParams params,String jsonData, final TextHttpResponseHandler responseHandler) {
    	logRequest("[POST]", urlString, params, jsonData);
    	// For example, "/items" with params id=3 becomes "/items?id=3".
    	String url = addParamsToUrl(urlString, params);
        
        String contentType = "application/json; charset=utf-8";
        
        if(TextUtils.isEmpty(jsonData)){
        	// With no JSON body, params go both in the URL and in the request body, under a JSON
        	// content type.
        	client.post(context,url, null, params, contentType, responseHandler);
        }else{
            StringEntity entity = null;
			try {
				// If this throws, the exception is swallowed and entity stays null, so the post
				// goes out with no body.
				entity = new StringEntity(jsonData, "UTF-8");
			} catch (java.nio.charset.UnsupportedCharsetException e) {
			}
        	client.post(context, url, entity, contentType, responseHandler);
        }
        
    }
    
    public void upload(final Context context,String urlString, final RequestParams params, final TextHttpResponseHandler responseHandler) {    	
    	String url = addParamsToUrl(urlString, params); 
        // Params are sent both in the query string and as the request body.
        client.post(context,url, params, responseHandler);
    }
        
    //****************************** RESOURCE METHODS ******************************    
    
    private static String addParamsToUrl(String url, RequestParams params){
    	if(params!=null){
    		params.setContentEncoding("UTF-8");
    		url = url.concat("?").concat(params.getParamString());
    	}
    	return url;
    }
    
	public enum MethodType{GET,POST};
	
	public void login(final Context context,String urlString, RequestParams dataToSend, RequestParams params,final TextHttpResponseHandler responseHandler) {
		String url = addParamsToUrl(urlString, params);
		logRequest("[USER_LOGIN]", url, null, "");
		// dataToSend holds a single key=value pair that is sent as a request header
		String[] partes = dataToSend.toString().split("=", 2);
		// With a limit of 2, "token=ab=c" splits into the name "token" and the value "ab=c"; the
		// header then stays on the shared client for all later requests.
		client.addHeader(partes[0], partes[1]);
		client.post(context, url, null, responseHandler);
	    
	}
    
    private String logRequest(String methodType, String url, RequestParams params, String jsonData){
    	String result;
    	
    	String urlParams = "";
    	if(params!=null){
    		urlParams = "?"+params.toString();
    	}
    	// For example: "[POST] /items?id=3 -> {"a":1}".
    	result = methodType + " " + url + urlParams + (TextUtils.isEmpty(jsonData)? "" : " -> " + jsonData);
    	LogHandler.i(TAG , "(WS)" + result);
		return result;
    }
    
    /**
     * Sets client to null, so an instance obtained before this call must not be used again. The
     * next getInstance() builds a new client; the old one's thread pool ends once its requests do.
     */
    public void kill(Context context) {
    	// Passing true allows running requests for this context to be interrupted.
    	client.cancelRequests(context, true);
    	client.getThreadPool().shutdown();
    	client = null;  
    	// Clearing the instance makes the next getInstance run the constructor again, the only
    	// place client is assigned.
    	myInstance = null;
    }

}

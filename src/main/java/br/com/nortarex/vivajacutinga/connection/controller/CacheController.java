/*
 * Base for the request controllers. It starts GET and POST calls through ServiceCaller, shows one
 * shared loading dialog while they run, can serve GET results from the local cache, and routes
 * each response either to the subclass's handleServiceSuccess or to the listener's
 * onServiceFailure. Every call is keyed by its action string, which is the URL plus its query
 * string; that key names the call in runningWSCalls, in wsCallCacheType and in the cache table. A
 * response is acted on only while its action is still in runningWSCalls, and dismissLoadingPopup
 * clears that set. A watcher thread ends loading that lasts past LOADING_TIMEOUT.
 */
package br.com.nortarex.vivajacutinga.connection.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.connection.DefaultResponse;
import br.com.nortarex.vivajacutinga.connection.ResponseCodes;
import br.com.nortarex.vivajacutinga.connection.ResultMessage;
import br.com.nortarex.vivajacutinga.connection.ServiceCaller;
import br.com.nortarex.vivajacutinga.connection.ServiceCallerListener;
import br.com.nortarex.vivajacutinga.dialog.CustomLoadingDialog;
import br.com.nortarex.vivajacutinga.sqlite.CacheDAO;
import br.com.nortarex.vivajacutinga.util.LogHandler;
import br.com.nortarex.vivajacutinga.util.UtilsDialog;
import br.com.nortarex.vivajacutinga.util.UtilsString;

import com.loopj.android.http.ConnectionRestClient;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public abstract class CacheController implements ServiceCallerListener {

    private static final String USER_CANCELATION = "USER_CANCELATION";
    /**
     * Age in milliseconds (one minute) after which a cached response is refreshed from the
     * network.
     */
    private static final int CACHE_EXPIRATION = 1000 * 60;
    /**
     * Loading limit in milliseconds, set to 60000 in the constructor; the watcher sleeps half of
     * it between checks.
     */
    private final int LOADING_TIMEOUT;
    protected Activity context;
    protected ShowServiceResultListener listener;
    protected String userCurrentTeamType;
    private boolean showLoadingPopup = true;
    private boolean dismissAfterComplete = true;
    private boolean cancelable = true;
    /**
     * Actions whose responses are still wanted. Membership decides whether a success or failure
     * callback is handled at all.
     */
    private HashSet<String> runningWSCalls;
    /**
     * Time the loading state began, or null when not loading. The watcher thread reads it.
     */
    private Date loandigStart;
    /**
     * True while the loading dialog counts as open. It keeps the watcher loop running and stops
     * showLoadingDialog from opening a second dialog.
     */
    private boolean isLoading;
    private Thread manageLoading;
    /**
     * Replaced on each doRequest call. CacheCallerTask reads this field when it decides to go to
     * the network.
     */
    private ServiceCaller caller;
    /**
     * Cache type chosen for each pending action, removed when its success or failure arrives. POST
     * and login calls put no entry, so they see null.
     */
    private HashMap<String, CacheType> wsCallCacheType = new HashMap<>();
    /**
     * Stays false here, so log() writes nothing.
     */
    private boolean DEBUG = false;
    private String loadingMessage = null;

    public CacheController(Activity context, ShowServiceResultListener listener) {
        this.context = context;
        this.listener = listener;
        this.LOADING_TIMEOUT = 60000;
        runningWSCalls = new HashSet<String>();
    }

    private void log(String msg) {
        if (DEBUG) {
            LogHandler.d(ConnectionRestClient.TAG, this.getClass().getSimpleName() + " - " + msg);
        }
    }

    /**
     * Subclasses turn the raw JSON for the action into a result. Any exception thrown here is
     * caught by serviceSuccessHandler.
     */
    protected abstract void handleServiceSuccess(String action, String resultJson, CacheType cacheType);

    public final void setLoadingMessage(Context ctx, int rId) {
        loadingMessage = UtilsString.getStringClean(ctx, rId);
    }

    public void showLoadingDialog() {

        // Opens the dialog only when none is showing, the controller is not already loading and
        // popups are enabled. Otherwise the request runs under the existing dialog or with no
        // dialog.
        if (!isShowingLoadingPopup() && !isLoading && showLoadingPopup) {
            CustomLoadingDialog loadingPopupCustom = CustomLoadingDialog.getInstance(this.context, loadingMessage);
            loadingPopupCustom.setCancelable(cancelable);
            loadingPopupCustom.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Dismissing clears runningWSCalls, so any response that arrives after the
                    // user cancels is ignored. The listener is then told with USER_CANCELATION as
                    // both action and response and a null cache type.
                    dismissLoadingPopup("OnCancelListener");
                    listener.onServiceFailure(USER_CANCELATION, USER_CANCELATION, null);
                }
            });
            loadingPopupCustom.show();
            log("OPENNING Loading Popup");
            setLoadingStatus(true);
        }
    }

    private boolean isShowingLoadingPopup() {
        boolean result = false;
        CustomLoadingDialog loadingPopupCustom = CustomLoadingDialog.getInstance(this.context, loadingMessage);
        if (loadingPopupCustom != null && loadingPopupCustom.isShowing()) {
            result = true;
        }
        return result;
    }

    public void dismissLoadingPopup(String action) {
        CustomLoadingDialog loadingPopupCustom = CustomLoadingDialog.getInstance(this.context, loadingMessage);
        loadingPopupCustom.dismiss();
        log("CLOSING Loading Popup by: " + action);
        // Clears every pending action, not only the one named, so responses to other calls still
        // in flight are dropped afterwards.
        runningWSCalls.clear();
        setLoadingStatus(false);
    }

    protected final void dismissAfterComplete(boolean value) {
        this.dismissAfterComplete = value;
    }

    /**
     * Starting loading stamps loandigStart and starts a new watcher. Stopping nulls both fields
     * without interrupting the running watcher, which exits after its current sleep once it sees
     * isLoading false.
     */
    private void setLoadingStatus(boolean status) {
        this.isLoading = status;

        if (isLoading) {
            this.loandigStart = new Date();
            this.startManageTimeoutThread();
        } else {
            this.loandigStart = null;
            this.manageLoading = null;
        }
    }

    private void startManageTimeoutThread() {
        if (manageLoading != null)
            manageLoading.interrupt();

        manageLoading = new Thread(new ManageTimeoutThread());
        manageLoading.start();
    }

    /**
     * Builds the key for a call. With params the key is url + '?' + params.toString(); without
     * them it is just url. Because the same key feeds the cache, the running set and the
     * cache-type map, an identical URL and params share one entry.
     */
    private String getAction(String url, RequestParams params) {
        String stringRequest = url;
        if (params != null)
            stringRequest = stringRequest + '?' + params.toString();
        return stringRequest;
    }

    final void doRequest(String url, RequestParams params, String body, ConnectionRestClient.MethodType methodType) {
        doRequest(url, params, body, methodType, false);
    }

    protected final boolean isRunningWSCalls() {
        return runningWSCalls.size() > 0;
    }

    /**
     * Computes the key exactly as doRequest does, so CacheDAO.forceUpdate acts on the same entry
     * that request reads.
     */
    protected final void forceNextTimeUpdate(String url, RequestParams params) {
        String action = getAction(url, params);
        CacheDAO chacheDAO = new CacheDAO(context);
        chacheDAO.forceUpdate(action);
    }

    /**
     * Only GET calls can use the cache. POST bodies always go to the network through doPost.
     */
    void doRequest(String url, RequestParams params, String body, ConnectionRestClient.MethodType methodType, boolean cacheEnabled) {

        // The dialog is requested before the call starts, so the loading timestamp and the timeout
        // watcher begin with the request.
        showLoadingDialog();

        String action = getAction(url, params);
        caller = new ServiceCaller(this.context, this);
        if (methodType == ConnectionRestClient.MethodType.GET) {
            if (cacheEnabled) {
                LogHandler.d("(WS)(CACHE)", "CACHE ENABLED");
                // The cache lookup runs on a background thread. Whether a network call follows is
                // decided in CacheCallerTask.onPostExecute.
                new CacheCallerTask(url, params, action).execute("");
            } else {
                LogHandler.d("(WS)(CACHE)", "CACHE_DESABLED");
                wsCallCacheType.put(action, CacheType.CACHE_DESABLED);
                caller.doGet(url, params, action);
            }
        } else {
            caller.doPost(url, params, body, action);
        }

        // The action is recorded after the call is started. Responses whose action is not in this
        // set are ignored.
        runningWSCalls.add(action);
        log("runningWSCalls.add(" + action + ")");
        log("runningWSCalls.size() == " + runningWSCalls.size());
    }

    /**
     * Uses its own ServiceCaller instead of the shared field and records no cache type, so a login
     * success is handled with a null CacheType.
     */
    protected final void doLogin(String url, RequestParams headers, RequestParams params, ConnectionRestClient.MethodType methodType) {
        showLoadingDialog();

        String action = getAction(url, params);
        ServiceCaller caller = new ServiceCaller(this.context, this);
        caller.login(url, headers, params, action);

        runningWSCalls.add(action);
    }

    @Override
    public final void onServiceSuccess(String action, String resultJson) {
        // The entry is removed before handling, so a later call with the same action gets a fresh
        // cache type.
        CacheType cache = wsCallCacheType.get(action);
        wsCallCacheType.remove(action);
        serviceSuccessHandler(action, resultJson, cache);
    }

    private void serviceSuccessHandler(String action, String resultJson, CacheType cache) {
        log("(serviceSuccessHandler)");
        log("Received response from ( " + action + " )");
        log("Received response: " + resultJson);
        log("Received response CacheType: " + cache);

        // Actions cleared by dismissLoadingPopup fail this check and their responses are dropped.
        // That covers cancel, timeout, failure and completion of another call.
        if (runningWSCalls.contains(action)) {
            log("The received message will be handled.");
            // Cached data is shown while a refresh runs. The dialog closes, but the action stays
            // in runningWSCalls so the refresh's CACHE_ACTUALIZATION response is still handled.
            if (cache == CacheType.CACHE_FOUNDED_BUT_UPDATING) {
                CustomLoadingDialog.getInstance(this.context, loadingMessage).dismiss();
                setLoadingStatus(false);

            } else {
                // With popups shown and dismissAfterComplete set, completion dismisses the dialog
                // and clears all pending actions. Otherwise only this action is removed and the
                // dialog stays open.
                if (showLoadingPopup && dismissAfterComplete) {
                    dismissLoadingPopup(action);

                } else {
                    this.runningWSCalls.remove(action);
                    log("onServiceSuccess -> (dismissAfterComplete == false)");
                    log("runningWSCalls.remove(" + action + ")");
                    log("runningWSCalls.size() == " + runningWSCalls.size());
                }
            }

            try {
                log("Passing message to the caller: handleServiceSuccess");
                this.handleServiceSuccess(action, resultJson, cache);
            } catch (Exception e) {
                // The cached result for this action was already delivered as
                // CACHE_FOUNDED_BUT_UPDATING, so a failed refresh leaves the listener with that
                // data.
                if (cache == CacheType.CACHE_ACTUALIZATION) {
                    // background cache refresh: errors are ignored silently
                } else {
                    LogHandler.e(ConnectionRestClient.TAG, "[Default Controller] - Exception on handleServiceSuccess", e);
                    UtilsDialog.showUnavailableServiceToast(this.context);
                    this.dismissLoadingPopup("EXCEPTION on " + action);

                }
            }

        } else {
            log("This request was CANCELLED, and won't be handled.");
        }
    }

    @Override
    public final void onServiceFailure(String action, String response, Throwable e) {
        // Failures of actions that are no longer pending are ignored, just as successes are.
        if (this.runningWSCalls.contains(action)) {

            this.dismissLoadingPopup("onServiceFailure: " + action);
            LogHandler.e(ConnectionRestClient.TAG, "[onServiceFailure] " + action + " [DESCRIPTION] " + response, e);
            CacheType cache = wsCallCacheType.get(action);
            wsCallCacheType.remove(action);
            // A false return from the listener makes the controller show the generic
            // unavailable-service toast; true leaves the message to the listener.
            if (!this.listener.onServiceFailure(action, response, cache)) {
                UtilsDialog.showUnavailableServiceToast(this.context);
            }

        }
    }

    /**
     * Fallback result that subclasses pass to the listener when they cannot parse a response. It
     * carries the code of ResponseCodes.ERROR.
     */
    final DefaultResponse createDefaultResponseError() {
        DefaultResponse defaultResponse = new DefaultResponse();
        defaultResponse.setResultMessage(new ResultMessage());
        defaultResponse.getResultMessage().setCode(ResponseCodes.ERROR.getCode());
        defaultResponse.getResultMessage().setDescription();
        return defaultResponse;
    }

    protected final boolean isCancelable() {
        return cancelable;
    }

    protected final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    final boolean isShowLoadingPopup() {
        return showLoadingPopup;
    }

    public final void setShowLoadingPopup(boolean showLoadingPopup) {
        this.showLoadingPopup = showLoadingPopup;
    }

    /**
     * CACHE_DESABLED means network only. CACHE_VALID is fresh cached JSON with no network call.
     * CACHE_FOUNDED_BUT_UPDATING is stale cached JSON delivered while a refresh runs.
     * CACHE_ACTUALIZATION is that refresh's network response.
     */
    public enum CacheType {
        CACHE_DESABLED,
        CACHE_VALID,
        CACHE_FOUNDED_BUT_UPDATING,
        CACHE_ACTUALIZATION
    }

    /**
     * onServiceFailure receives the action, the response text and the cache type, which is null
     * for POST, login and user cancel. Its boolean return decides whether the default toast
     * appears.
     */
    public interface ShowServiceResultListener {
        boolean onServiceFailure(String action, String response, CacheType cacheType);

        void onResultService(Object result);
    }

    /**
     * Polls every LOADING_TIMEOUT / 2 = 30000 ms while isLoading. If loading began at 0, the
     * checks near 30 s and 60 s do not exceed 60000 ms, so the timeout fires at the check near 90
     * s.
     */
    private final class ManageTimeoutThread implements Runnable {

        @Override
        public void run() {

            while (isLoading) {
                try {
                    Thread.sleep(LOADING_TIMEOUT / 2);
                } catch (InterruptedException e) {
                    LogHandler.e("DefaultController.ManageTimeoutThread", "Exception Thread.sleep", e);
                }

                // Copied into a local because the UI thread may null the field between the check
                // and the subtraction.
                Date start = loandigStart;
                if (start != null) {
                    Date now = new Date();
                    long diffTime = now.getTime() - start.getTime();
                    if (diffTime > LOADING_TIMEOUT) {
                        // kill runs on this worker thread, while the alert and the dismiss must
                        // run on the UI thread, hence runOnUiThread.
                        ConnectionRestClient.getInstance().kill(context);

                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilsDialog.showAlertDialog(context, R.string.application_label_warning, R.string.application_message_connection_problem);
                                dismissLoadingPopup("ManageTimeoutThread");
                            }
                        });
                        // Cleared here so the loop ends without waiting for the posted dismiss to
                        // run.
                        isLoading = false;
                    }
                }
            }// end while

        }

    }

    /**
     * Loads the cached JSON for the action off the main thread. On the main thread it then chooses
     * between a refresh, no network call and a first network call, and delivers any cached JSON.
     */
    private final class CacheCallerTask extends AsyncTask<String, String, String> {

        private CacheDAO.CacheBean cacheBean;
        private String url;
        private RequestParams params;
        private String action;

        CacheCallerTask(String url, RequestParams params, String action) {
            super();
            this.url = url;
            this.params = params;
            this.action = action;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CacheDAO cacheDAO = new CacheDAO(context);
            this.cacheBean = cacheDAO.loadCache(action);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            boolean updating = false;

            if (cacheBean != null && !TextUtils.isEmpty(cacheBean.getJson())) {
                // Example: data cached 90 s ago gives 90000 > 60000, so a refresh is sent and the
                // cached JSON is delivered as CACHE_FOUNDED_BUT_UPDATING. Data cached 30 s ago
                // sends nothing and is delivered as CACHE_VALID.
                if ((new Date().getTime() - cacheBean.getLastUpdate()) > CACHE_EXPIRATION) {
                    LogHandler.d("(WS)(CACHE)", "CACHE_ACTUALIZATION");
                    updating = true;
                    wsCallCacheType.put(action, CacheType.CACHE_ACTUALIZATION);
                    caller.doGet(url, params, action);
                }
            } else {
                // With no usable cache (missing or empty JSON), the call goes to the network like
                // an uncached request.
                LogHandler.d("(WS)(CACHE)", "Fazendo chamada pela primeira vez");
                wsCallCacheType.put(action, CacheType.CACHE_DESABLED);
                caller.doGet(url, params, action);
            }

            if (cacheBean != null && !TextUtils.isEmpty(cacheBean.getJson())) {

                CacheType type;
                if (updating) {
                    LogHandler.d("(WS)(CACHE)", "CACHE_FOUNDED_BUT_UPDATING");
                    type = CacheType.CACHE_FOUNDED_BUT_UPDATING;
                } else {
                    LogHandler.d("(WS)(CACHE)", "CACHE_VALID");
                    type = CacheType.CACHE_VALID;
                }
                // Delivered through serviceSuccessHandler directly, not onServiceSuccess, so the
                // refresh's cache type stays in wsCallCacheType for the network response.
                serviceSuccessHandler(action, cacheBean.getJson(), type);
            }
        }

    }
}

/*
 * Issues the feed, post, like and comment requests and converts each response into the listener's
 * result. Each public method sets whether the shared loading dialog appears, builds RequestParams
 * or a Gson JSON body, and calls CacheController.doRequest with caching off. handleServiceSuccess
 * then picks a parser by which URL the action contains.
 */
package br.com.nortarex.vivajacutinga.connection.controller;

import android.app.Activity;

import br.com.nortarex.vivajacutinga.connection.WebServicesUrl;
import br.com.nortarex.vivajacutinga.model.bean.Comment;
import br.com.nortarex.vivajacutinga.model.bean.Post;
import br.com.nortarex.vivajacutinga.util.Constants;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.ConnectionRestClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class FeedController extends CacheController {

    public FeedController(Activity context, ShowServiceResultListener listener) {
        super(context, listener);
    }

    public void getFeedPage(int page, boolean showLoadingPopup, int admId) {
        // The flag stays set on the controller, so it also applies to later calls that do not set
        // it themselves.
        this.setShowLoadingPopup(showLoadingPopup);

        // The server's "page" parameter is an item offset. With FEED_PAGE_SIZE 30, page 2 sends
        // page=60 and maxResults=30.
        int firstPost = page * Constants.FEED_PAGE_SIZE;
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(firstPost));
        params.add("maxResults", String.valueOf(Constants.FEED_PAGE_SIZE));
        params.add("equipeId", String.valueOf(admId));

        doRequest(WebServicesUrl.FEED, params, null, ConnectionRestClient.MethodType.GET);
    }

    public void addPost(Post post) {
        this.setShowLoadingPopup(true);
        // The post travels as a JSON body with no query params, so its action key is just the
        // POST_ADD URL.
        doRequest(WebServicesUrl.POST_ADD, null, new Gson().toJson(post), ConnectionRestClient.MethodType.POST, false);
    }

    public void like(Long postId, Long userId, Boolean like) {
        // Likes run without a loading dialog.
        this.setShowLoadingPopup(false);

        RequestParams params = new RequestParams();
        params.add("postId", String.valueOf(postId));
        params.add("userId", String.valueOf(userId));

        // like is unboxed here, so a null value throws NullPointerException.
        if (like) {
            doRequest(WebServicesUrl.LIKE, params, null, ConnectionRestClient.MethodType.GET, false);
        } else {
            doRequest(WebServicesUrl.DISLIKE, params, null, ConnectionRestClient.MethodType.GET, false);
        }
    }

    public void addComment(Comment comment) {
        this.setShowLoadingPopup(false);
        // Like addPost, the comment travels as a JSON body, but no loading dialog is shown.
        doRequest(WebServicesUrl.COMMENT, null, new Gson().toJson(comment), ConnectionRestClient.MethodType.POST, false);
    }

    public void getPostDetails(Long postId) {
        this.setShowLoadingPopup(true);

        RequestParams params = new RequestParams();
        params.add("postId", String.valueOf(postId));

        doRequest(WebServicesUrl.POST_VIEW, params, null, ConnectionRestClient.MethodType.GET, false);
    }

    @Override
    public void handleServiceSuccess(String action, String resultJson, CacheType cacheType) {
        Object result;
        try {
            // The checks run in order and the first URL found in the action wins, so an action
            // that contains two of these URLs takes the earlier branch.
            if (action.contains(WebServicesUrl.FEED)) {
                Type listType = new TypeToken<List<Post>>() {
                }.getType();
                result = new Gson().fromJson(resultJson, listType);

            } else if (action.contains(WebServicesUrl.POST_ADD)) {
                result = new Gson().fromJson(resultJson, Post.class);

            } else if (action.contains(WebServicesUrl.POST_VIEW)) {
                result = new Gson().fromJson(resultJson, Post.class);

            } else if (action.contains(WebServicesUrl.LIKE)) {
                // Like, dislike and comment responses are not parsed. The listener gets a fixed
                // marker string that tells which call succeeded.
                result = "Like";

            } else if (action.contains(WebServicesUrl.DISLIKE)) {
                result = "Dislike";

            } else if (action.contains(WebServicesUrl.COMMENT)) {
                result = "Comment";
            } else result = resultJson;

        } catch (Exception e) {
            // Gson failures land here, and the listener gets the error DefaultResponse in place of
            // a post or a list.
            result = createDefaultResponseError();
            LogHandler.e(ConnectionRestClient.TAG, "Error parsing Json: " + resultJson, e);
        }

        listener.onResultService(result);
    }
}

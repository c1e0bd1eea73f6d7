package br.com.nortarex.vivajacutinga.connection.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Push token update: the new token replaces the old one; no new token removes it.
 */
public class PushNotificationRequest {

    @Expose
    @SerializedName("userId")
    private Long userId;

    @Expose
    @SerializedName("oldToken")
    private String oldToken;

    @Expose
    @SerializedName("newToken")
    private String newToken;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }
}

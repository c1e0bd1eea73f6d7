package br.com.nortarex.vivajacutinga.model.bean;

import android.text.TextUtils;
import android.util.Base64;

import br.com.nortarex.vivajacutinga.model.User;
import br.com.nortarex.vivajacutinga.util.UtilDate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Comment on a post. Ids -1 (own comment not yet confirmed) and -2 (post text shown as the first
 * comment) are local placeholders. Two comments are equal when their ids are equal.
 */
public class Comment {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("texto")
    @Expose
    private String text;

    @SerializedName("textoBase64")
    @Expose
    private String textBase64;

    @SerializedName("dataCriacao")
    @Expose
    private VivaDate date;

    @SerializedName("post")
    @Expose
    private Post post;

    @SerializedName("usuario")
    @Expose
    private User user;

    private transient String formattedTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextBase64(String textBase64) {
        this.textBase64 = textBase64;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Like Post.getPostText: textBase64 decoded as UTF-8 when present, otherwise text; a failed
     * decoding gives the empty string.
     */
    public CharSequence getCommentText() {
        String result = "";

        if (textBase64 == null) {
            result = text;
        } else {
            try {
                result = new String(Base64.decode(textBase64, Base64.DEFAULT), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Elapsed time since the comment was made, cached once non-empty. A local comment with no
     * date gives the empty string.
     */
    public String getFormattedTime() {
        if (TextUtils.isEmpty(formattedTime)) {
            formattedTime = UtilDate.formatTime(date != null ? date.dateInMillis() : null);
        }

        return formattedTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Comment)) return false;
        return id != null && id.equals(((Comment) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}

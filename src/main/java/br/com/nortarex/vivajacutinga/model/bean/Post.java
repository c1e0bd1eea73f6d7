/*
 * Models a post parsed by Gson and updated locally as the logged-in user likes, unlikes and
 * comments. Its text may arrive plain or as Base64, and getPostText prefers the Base64 form.
 * isLiked caches its scan in a transient field that addLike and removeLike reset. getLikesString
 * builds an HTML-styled summary of who liked the post. Unlike FeedItem, the like and comment
 * methods take the current user or its id as an argument instead of reading it from App.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;

import br.com.nortarex.vivajacutinga.model.User;
import br.com.nortarex.vivajacutinga.util.Constants;
import br.com.nortarex.vivajacutinga.util.UtilDate;
import br.com.nortarex.vivajacutinga.util.UtilsString;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Post {

    @SerializedName("texto")
    private String text;

    @SerializedName("textoBase64")
    private String textBase64;

    @SerializedName("dataCriacao")
    private VivaDate date;

    @SerializedName("usuario")
    private User user;

    @SerializedName("equipe")
    private Adm equipe;

    private Long id;

    @SerializedName("midias")
    private List<MediaBeanRequest> medias;

    private Long timestamp;

    @SerializedName("comentarios")
    private List<Comment> comments;

    private List<Like> likes;

    /**
     * Transient caches and flags that Gson skips, so each parsed post starts with formattedTime
     * null, the flag false, isLiked null and likesString null.
     */
    private transient String formattedTime;
    private transient boolean postTextAddedAsComment;
    private transient Boolean isLiked;
    private transient Spanned likesString;

    public Post() {
    }

    /**
     * Sets only the id; every other field stays null.
     */
    public Post(Long postId) {
        id = postId;
    }

    public List<Like> getLikes() {
        return likes;
    }

    public void setLikes(List<Like> likes) {
        this.likes = likes;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public List<MediaBeanRequest> getMedias() {
        return medias;
    }

    public void setMedias(List<MediaBeanRequest> medias) {
        this.medias = medias;
    }

    public Long getId() {
        return id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public VivaDate getDate() {
        return date;
    }

    public void setDate(VivaDate date) {
        this.date = date;
    }

    public boolean isPostTextAddedAsComment() {
        return postTextAddedAsComment;
    }

    public void setPostTextAddedAsComment(boolean postTextAddedAsComment) {
        this.postTextAddedAsComment = postTextAddedAsComment;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    private String getTextBase64() {
        return textBase64;
    }

    public void setTextBase64(String textBase64) {
        this.textBase64 = textBase64;
    }

    public Adm getEquipe() {
        return equipe;
    }

    public void setEquipe(Adm equipe) {
        this.equipe = equipe;
    }

    /**
     * Returns text when textBase64 is null. Otherwise it decodes textBase64 as Base64 and reads
     * the bytes as UTF-8. If decoding or the charset lookup throws, the stack trace is printed and
     * the empty string is returned.
     */
    public String getPostText() {
        String text = "";

        if(getTextBase64() == null) {
            text = getText();
        } else {
            try {
                byte[] data = Base64.decode(textBase64, Base64.DEFAULT);
                text = new String(data, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return text;
    }

    /**
     * Formats date on the first call and caches the result; a null or empty cache triggers
     * formatting again. date must be set before this is called.
     */
    public String getFormattedTime() {
        if (TextUtils.isEmpty(formattedTime)) {
            formattedTime = UtilDate.formatTime(date.dateInMillis());
        }

        return formattedTime;
    }

    /**
     * On the first call, caches whether any like's user id equals the given id. Later calls return
     * the cached value even when a different id is passed, until addLike or removeLike resets it.
     * Null or empty likes give false.
     */
    public Boolean isLiked(Long currentLoggedUserId) {
        if (isLiked == null) {
            isLiked = false;

            if (likes != null) {
                for(Like like : likes) {
                    if (like.getUser().getId().equals(currentLoggedUserId)) {
                        isLiked = true;
                        break;
                    }
                }
            }
        }

        return isLiked;
    }

    /**
     * Puts a placeholder like with id -1 for the given user at index 0, creating the list if it is
     * null, then sets isLiked and clears likesString.
     */
    public void addLike(User currentLoggedUser) {
        Like like = new Like();
        like.setId(-1);
        like.setUser(currentLoggedUser);

        if (likes == null) {
            likes = new ArrayList<>();
        }

        likes.add(0, like);

        isLiked = true;
        likesString = null;
    }

    /**
     * Removes the first like whose user id equals the given user's id, breaking right after remove
     * so the for-each iterator is not advanced over the changed list. isLiked becomes false even
     * when no like matched.
     */
    public void removeLike(User currentLoggedUser) {
        if (likes != null && currentLoggedUser != null) {
            for (Like like : likes) {
                if (like.getUser().getId().equals(currentLoggedUser.getId())) {
                    likes.remove(like);
                    break;
                }
            }
        }

        isLiked = false;
        likesString = null;
    }

    /**
     * Above Constants.MAX_LIKES likes, the text is just the count followed by andMore. Otherwise
     * the names are joined with ", ", and andYou is moved to the front for the current user. For
     * example, likes from A, the current user and B give "A", then "andYou, A", then "andYou, A,
     * B". The text passes through UtilsString.putGreenAndBoldHtmlTags and Html.fromHtml, and the
     * result is also kept in likesString.
     */
    public Spanned getLikesString(Long currentLoggedUserId, String andMore, String andYou) {

        StringBuilder stringBuilder = new StringBuilder();

        if (getLikes() != null) {
            if (getLikes().size() > Constants.MAX_LIKES) {
                stringBuilder.append(getLikes().size()).append(" ").append(andMore);
            } else {
                for (int i = 0; i < getLikes().size(); i++) {
                    User user = getLikes().get(i).getUser();

                    if (user.getId().equals(currentLoggedUserId)) {
                        // o usuário logado aparece sempre no início
                        stringBuilder.insert(0, andYou + (i > 0 ? ", " : ""));
                    } else {
                        String name;
                        // Users with a non-null equipeAdministrativa are shown by its getNome()
                        // instead of their own name.
                        if (user.equipeAdministrativa != null) {
                            name = user.equipeAdministrativa.getNome();
                        } else {
                            name = user.getName();
                        }

                        stringBuilder.append((i > 0 ? ", " : "")).append(name);
                    }
                }
            }
        }

        likesString = Html.fromHtml(UtilsString.putGreenAndBoldHtmlTags(stringBuilder.toString()));
        return likesString;
    }

    /**
     * Appends a comment with placeholder id -1, the text and the given user at the end of the
     * list, creating the list if it is null, and returns that same instance.
     */
    public Comment addComment(User currentLoggedUser, String comment) {
        Comment commentToBeAdded = new Comment();
        commentToBeAdded.setId(-1);
        commentToBeAdded.setText(comment);
        commentToBeAdded.setUser(currentLoggedUser);

        if (comments == null) {
            comments = new ArrayList<>();
        }

        comments.add(commentToBeAdded);
        return commentToBeAdded;
    }

    public void removeComment(Comment comment) {
        comments.remove(comment);
    }

    private void addPostTextAsComment() {
        // Possui texto no post e deve ser adicionado como comentário
        if (!TextUtils.isEmpty(getText()) && getMedias() != null && getMedias().size() > 0 && !postTextAddedAsComment) {
            Comment textAsComment = new Comment();
            textAsComment.setId(-2);
            textAsComment.setText(getPostText());
            textAsComment.setUser(getUser());

            if (comments == null) {
                comments = new ArrayList<>();
            }

            comments.add(0, textAsComment);

            postTextAddedAsComment = true;
        }
    }
}

/*
 * Wraps a Post together with its own comment and like lists, and updates those lists locally as
 * the logged-in user likes, unlikes, comments or edits. The like state is cached in isLiked: it is
 * computed lazily against App's current user, and addLike and removeLike overwrite it. getComments
 * puts the post text at the head of the comments once, guarded by postTextAddedAsComment, so the
 * first read of comments can change the list.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;

import br.com.nortarex.vivajacutinga.App;
import br.com.nortarex.vivajacutinga.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FeedItem {

    private Post post;
    private List<Comment> comments;
    private List<Like> likes;
    /**
     * Null means not yet computed; isLiked() fills it on its first call, and addLike and
     * removeLike overwrite it so the scan is not repeated.
     */
    private transient Boolean isLiked;
    private transient Spanned likesString;
    private transient boolean postTextAddedAsComment;

    /**
     * Scans likes for one whose user id equals the current logged-in user's id, and gives false
     * when likes is null or empty. The result is cached, and setLikes does not reset it, so only
     * addLike or removeLike change the answer afterwards.
     */
    public Boolean isLiked() {
        if (isLiked == null) {
            isLiked = false;

            if (likes != null) {
                for(Like like : likes) {
                    if (like.getUser().getId().equals(App.getsCurrentLoggedUser().getId())) {
                        isLiked = true;
                        break;
                    }
                }
            }
        }

        return isLiked;
    }

    /**
     * Puts a placeholder like with id -1 for the current user at index 0, creating the list if it
     * is null, then marks the item liked.
     */
    public void addLike() {
        Like like = new Like();
        like.setId(-1);
        like.setUser(App.getsCurrentLoggedUser());

        if (likes == null) {
            likes = new ArrayList<>();
        }

        likes.add(0, like);

        isLiked = true;
        likesString = null;
    }

    /**
     * Removes the first like whose user id matches the user obtained from the context. Breaking
     * right after remove keeps the for-each loop from advancing over the changed list. The item is
     * marked unliked even when nothing matched or the user is null.
     */
    public void removeLike(Context context) {
        User user = App.getCurrentLoggedUser(context);

        if (likes != null && user != null) {
            for (Like like : likes) {
                // From SDK 19, Objects.equals compares the ids and treats two nulls as equal.
                // Below that level, both ids must be non-null and their int values must match.
                if (Build.VERSION.SDK_INT >= 19) {
                    if (Objects.equals(like.getUser().getId(), user.getId())) {
                        likes.remove(like);
                        break;
                    }
                } else {
                    if (like.getUser().getId() != null && user.getId() != null && like.getUser().getId().intValue() == user.getId().intValue()) {
                        likes.remove(like);
                        break;
                    }
                }
            }
        }

        isLiked = false;
        likesString = null;
    }

    /**
     * Appends a comment with placeholder id -1 and the given text at the end of the list, with no
     * user set, and returns the same instance that now sits in the list.
     */
    public Comment addComment(String comment) {
        Comment commentToBeAdded = new Comment();
        commentToBeAdded.setId(-1);
        commentToBeAdded.setText(comment);

        if (comments == null) {
            comments = new ArrayList<>();
        }

        comments.add(commentToBeAdded);
        return commentToBeAdded;
    }

    public void removeComment(Comment comment) {
        comments.remove(comment);
    }

    /**
     * Every listed comment whose id equals the given comment's id gets the new text and a null
     * textBase64, so all matches are updated, not just the first.
     */
    public void editComemt(Comment comment) {
        for (Comment c : comments) {
            if (c.getId().equals(comment.getId())) {
                c.setText(comment.getText());
                c.setTextBase64(null);
            }
        }
    }

    /**
     * Runs at most once per instance. It needs a post with non-empty text and a non-null media
     * list; an empty media list still qualifies. The added comment gets id -2, the decoded text
     * from getPostText and the post's author, and goes to index 0.
     */
    private void addPostTextAsComment() {
        if (post != null) {
            // Possui texto no post e deve ser adicionado como comentário
            if (!TextUtils.isEmpty(post.getText()) && post.getMedias() != null && !postTextAddedAsComment) {
                Comment textAsComment = new Comment();
                textAsComment.setId(-2);
                textAsComment.setText(getPost().getPostText());
                textAsComment.setUser(post.getUser());

                if (comments == null) {
                    comments = new ArrayList<>();
                }

                comments.add(0, textAsComment);

                postTextAddedAsComment = true;
            }
        }
    }

    /**
     * May prepend the post-text comment before returning, so the list can grow by one on the first
     * read.
     */
    public List<Comment> getComments() {
        addPostTextAsComment();
        return comments;
    }

    public Post getPost() {
        return this.post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<Like> getLikes() {
        return likes;
    }

    public void setLikes(List<Like> likes) {
        this.likes = likes;
    }

    public boolean isPostTextAddedAsComment() {
        return postTextAddedAsComment;
    }
}

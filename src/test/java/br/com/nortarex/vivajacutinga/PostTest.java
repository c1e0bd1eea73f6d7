/*
 * Tests posts end to end: opening one from a push payload, liking, unliking and commenting, and a
 * team member creating posts with and without a photo. api and serverPost call the test server's
 * REST endpoints through Gson, so each UI action is checked against what the server then returns,
 * not only against the screen. Feed helpers come from TeamFeedTest, and login, waiting and typing
 * come from AppTestSupport. Unique e-mails built from System.nanoTime keep the accounts of
 * different tests apart.
 */
package br.com.nortarex.vivajacutinga;

import static br.com.nortarex.vivajacutinga.TeamFeedTest.openFeed;
import static br.com.nortarex.vivajacutinga.TeamFeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.adapter.FeedAdapter;
import br.com.nortarex.vivajacutinga.dialog.CustomLoadingDialog;
import br.com.nortarex.vivajacutinga.fragment.AdmActivitiesFragment;
import br.com.nortarex.vivajacutinga.fragment.NewPostFragment;
import br.com.nortarex.vivajacutinga.fragment.PostDetailsFragment;
import br.com.nortarex.vivajacutinga.model.User;
import br.com.nortarex.vivajacutinga.model.bean.Post;

/** Post details, like and comment, and a new post (J16–J18). */
@RunWith(RobolectricTestRunner.class)
public class PostTest extends AppTestSupport {

    /**
     * Maps the raw response onto type with Gson. Callers pass null as the body for GET requests.
     */
    private static <T> T api(String method, String path, String json, Class<T> type) {
        return new Gson().fromJson(callServer(method, SERVER.apiUrl() + path, json), type);
    }

    /**
     * Reads the post as the server now holds it. The tests poll this for likes and comments.
     */
    private static Post serverPost(long id) {
        return api("GET", "/post/visualizar?postId=" + id, null, Post.class);
    }

    /** A new citizen, logged in through the app. */
    private HomeActivity loginNewUser(String email) {
        // The body is built by string concatenation, so the e-mail must not contain quote
        // characters. The returned User is discarded.
        api("POST", "/usuario/cadastrar", "{\"email\":\"" + email + "\",\"nome\":\"Teste\",\"senha\":\"senha123\"}", User.class);
        return login(email, "senha123");
    }

    @Test
    public void postOpensByIdFromAPushWithImageLikesAndComments() {
        loginNewUser("push" + System.nanoTime() + "@teste.com");
        // Starts HomeActivity as a notification tap would, with the push JSON under
        // NOTIFICATIONS_ACTION_TAG. postId 1 is a seeded post whose text, author, like and comment
        // the asserts below check.
        HomeActivity home = start(HomeActivity.class, new Intent(app(), HomeActivity.class)
                .putExtra("NOTIFICATIONS_ACTION_TAG", "{\"acao\":\"COMENTARIO\",\"postId\":1}"));
        View details = waitForFragment(home, PostDetailsFragment.class).getView();
        // The details load asynchronously, so the description stays empty until the post arrives.
        waitUntil("the post", () -> !text(details, R.id.post_details_description).isEmpty());

        assertEquals("Começaram hoje as obras de reforma do Mercado Municipal!", text(details, R.id.post_details_description));
        assertEquals("Ana Lima", text(details, R.id.post_details_username));
        assertEquals(View.VISIBLE, details.findViewById(R.id.post_details_image).getVisibility());
        assertTrue(text(details, R.id.post_details_users_likes).contains("Maria Souza"));
        View comment = ((ViewGroup) details.findViewById(R.id.post_details_comments_container)).getChildAt(0);
        assertEquals("João Pereira", text(comment, R.id.row_comment_username));
        assertEquals("Finalmente! Parabéns.", text(comment, R.id.row_comment_text));
    }

    /** Like in the feed, unlike in the details, then an empty and a real comment. */
    @Test
    public void likeToggleAndCommentReachTheServer() {
        String texto = "Post " + System.nanoTime();
        // A post by user 3 on team 1 with a unique text, so it becomes the newest row of that
        // team's feed.
        long id = api("POST", "/post/adicionar", "{\"texto\":\"" + texto + "\",\"usuario\":{\"id\":3},\"equipe\":{\"id\":1}}",
                Post.class).getId();
        HomeActivity home = loginNewUser("like" + System.nanoTime() + "@teste.com");
        // The logged-in user's id, needed for the isLiked checks against the server.
        long me = App.getCurrentLoggedUser(home).getId();
        RecyclerView list = openFeed(home, 1).getView().findViewById(R.id.adm_feed_list);
        // Row 0 is the newest post, which is the one just created.
        View row = list.getChildAt(0);
        assertEquals(texto, text(row, R.id.row_feed_description));

        // The like is asserted only once the server reports it. After that, the feed row must show
        // its likers.
        row.findViewById(R.id.footer_btn_like).performClick();
        waitUntil("the like on the server", () -> serverPost(id).isLiked(me));
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_feed_users_likes_container).getVisibility());

        row.performClick();
        View details = waitForFragment(home, PostDetailsFragment.class).getView();
        assertEquals(texto, text(details, R.id.post_details_description));
        // The current user appears in the likers line as "Você", not by name.
        assertEquals("Você", text(details, R.id.post_details_users_likes));
        details.findViewById(R.id.footer_btn_like).performClick();
        waitUntil("the unlike on the server", () -> !serverPost(id).isLiked(me));
        assertEquals(View.GONE, details.findViewById(R.id.post_details_users_likes_container).getVisibility());

        // The comment button opens the input box. Sending while it is empty leaves the box open
        // and the server with no comments.
        details.findViewById(R.id.footer_btn_comment).performClick();
        View box = details.findViewById(R.id.post_details_new_comment_container);
        assertEquals(View.VISIBLE, box.getVisibility());
        details.findViewById(R.id.post_details_new_comment_btn).performClick();
        settle();
        assertEquals("an empty comment is ignored", View.VISIBLE, box.getVisibility());
        assertTrue(serverPost(id).getComments().isEmpty());

        // A single space is sent. The test waits for the connection-problem toast and then expects
        // no comment rows.
        type(home, R.id.post_details_new_comment_editext, " ");
        details.findViewById(R.id.post_details_new_comment_btn).performClick();
        waitUntil("the blank comment refused", () -> home.getString(R.string.application_message_connection_problem)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("its row goes", 0, ((ViewGroup) details.findViewById(R.id.post_details_comments_container)).getChildCount());

        // Reopens the input before typing the real comment.
        details.findViewById(R.id.footer_btn_comment).performClick();
        type(home, R.id.post_details_new_comment_editext, "Muito bom!");
        details.findViewById(R.id.post_details_new_comment_btn).performClick();
        waitUntil("the comment on the server", () -> serverPost(id).getComments().size() == 1);
        assertEquals("Muito bom!", serverPost(id).getComments().get(0).getText());
        View comment = ((ViewGroup) details.findViewById(R.id.post_details_comments_container)).getChildAt(0);
        assertEquals("Muito bom!", text(comment, R.id.row_comment_text));
        // the post is reloaded: the comment now carries the server's date
        waitUntil("the reloaded post", () -> !text(((ViewGroup) details.findViewById(
                R.id.post_details_comments_container)).getChildAt(0), R.id.row_comment_time).isEmpty());
    }

    @Test
    public void teamMemberPostsTextAndPhotoAndNeitherIsRefused() throws IOException {
        // Logs in as a team member. The new-post button must be hidden on team 3's feed and shown
        // on team 1's.
        HomeActivity home = login("prefeita@exemplo.com", "equipe123");
        assertEquals("not on another member's feed", View.GONE,
                openFeed(home, 3).getView().findViewById(R.id.feed_fab_new_post).getVisibility());
        View fab = openFeed(home, 1).getView().findViewById(R.id.feed_fab_new_post);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        NewPostFragment form = waitForFragment(home, NewPostFragment.class);

        acceptPermissions(home);
        // Sending with neither text nor photo shows the minimum-post dialog.
        form.getView().findViewById(R.id.new_post_btn_send).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.feed_minimum_post), text(dialog.getWindow().getDecorView(),
                R.id.default_dialog_text_content));
        dialog.dismiss();

        // Writes a real 40x30 PNG to the cache dir, so the picker result points at a file that can
        // be decoded.
        File photo = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.getView().findViewById(R.id.new_post_btn_photo).performClick();
        // The photo button launches an ACTION_GET_CONTENT picker for a result. receiveResult sends
        // back the file URI, and the preview then shows.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.image_preview_container).getVisibility());

        // the network is down for the upload: its error shows and the loading popup goes
        System.setProperty("vivajacutinga.s3.url", "http://127.0.0.1:1/s3");
        form.getView().findViewById(R.id.new_post_btn_send).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        System.setProperty("vivajacutinga.s3.url", SERVER.s3Url());
        assertTrue(loading instanceof CustomLoadingDialog);
        // The upload error dialog must appear. After it is dismissed, the loading dialog must
        // close too.
        waitUntil("the upload error", () -> home.getString(R.string.application_media_upload_error).equals(
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.default_dialog_text_content)));
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil("the loading popup to go", () -> !loading.isShowing());

        String texto = "Nova praça " + System.nanoTime();
        // Once text is added, the post is sent again with the photo, and the form gives way to the
        // team feed.
        type(home, R.id.new_post_edt_description, texto);
        form.getView().findViewById(R.id.new_post_btn_send).performClick();

        AdmActivitiesFragment feed = waitForFragment(home, AdmActivitiesFragment.class);
        RecyclerView list = feed.getView().findViewById(R.id.adm_feed_list);
        waitUntil("the new post in the feed", () -> list.getChildCount() > 0
                && texto.equals(text(list.getChildAt(0), R.id.row_feed_description)));
        // The first adapter item is the new post. Its media height of 30 matches the 30-pixel-high
        // bitmap, and its URL is then fetched from the server.
        Post post = ((FeedAdapter) list.getAdapter()).getMPostList().get(0);
        assertEquals(Integer.valueOf(30), post.getMedias().get(0).getAltura());
        callServer("GET", post.getMedias().get(0).getUrl(), null);
    }
}

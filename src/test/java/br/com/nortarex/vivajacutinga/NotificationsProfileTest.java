/*
 * Checks the notification bell and the profile screen by driving the app under Robolectric against
 * the test server. Static helpers create accounts and inbox replies through the server's JSON
 * endpoints, so each test owns fresh data before it logs in through AppTestSupport.login. openBell
 * taps the toolbar bell and waits until the first page has an adapter. The tests then scroll the
 * RecyclerView and rely on settle to let paging and layout finish. The profile tests edit the name
 * and photo, then log in again to confirm that the stored user carries the server's values.
 */
package br.com.nortarex.vivajacutinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.activity.TermsActivity;
import br.com.nortarex.vivajacutinga.fragment.AnswerSurveyFragment;
import br.com.nortarex.vivajacutinga.fragment.EventDetailsFragment;
import br.com.nortarex.vivajacutinga.fragment.InboxChatFragment;
import br.com.nortarex.vivajacutinga.fragment.NotificationListFragment;
import br.com.nortarex.vivajacutinga.fragment.PostDetailsFragment;
import br.com.nortarex.vivajacutinga.fragment.ProfileFragment;
import br.com.nortarex.vivajacutinga.model.bean.Notification;

/** J35 notifications list and J36 edit profile. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsProfileTest extends AppTestSupport {

    /** POSTs JSON to the stand-in server (path under /VivaJacutinga) and returns the answer. */
    static JsonObject post(String path, Object body) {
        // Strips the "/resources" segment from the API URL, so one helper reaches both the app API
        // (paths that start with /resources) and the web panel's /admin endpoints. The response
        // body must be a JSON object, or getAsJsonObject throws.
        return JsonParser.parseString(callServer("POST", SERVER.apiUrl().replace("/resources", "") + path,
                new Gson().toJson(body))).getAsJsonObject();
    }

    /**
     * Builds the {"id": n} reference shape that the server expects for nested entities such as
     * usuario or equipe.
     */
    static Map<String, Object> id(long id) {
        return Map.of("id", id);
    }

    /** A fresh account made through the server's sign-up; returns its id. */
    static long newUser(String email) throws Exception {
        // The response must carry an id. The password sent here is the one the tests later pass to
        // login.
        return post("/resources/usuario/cadastrar", Map.of("email", email, "nome", "Nova Pessoa", "senha", "senha123")).get("id").getAsLong();
    }

    /** Opens the user's own "speak well" thread and has the web panel answer it n times. */
    static void answeredInbox(long userId, int n) throws Exception {
        // The thread's id comes back in the response, and the panel's reply endpoint needs it.
        long inbox = post("/resources/inbox/nova-mensagem", Map.of("usuario", id(userId), "texto", "Olá", "tipo", "FALE_BEM")).get("id").getAsLong();
        for (int i = 0; i < n; i++) {
            // Each reply is a separate POST, so n replies give this user n more notifications.
            // With n = 57, the first test reaches 60 once the seeded ones are added.
            post("/admin/inbox/responder", Map.of("inboxId", inbox, "texto", "Resposta " + i));
        }
    }

    /**
     * Waits on the adapter rather than only on the fragment, because the list has an adapter only
     * after the first page arrives. Callers may open the bell again, and each call returns the
     * fragment now shown.
     */
    private static NotificationListFragment openBell(HomeActivity home) {
        home.findViewById(R.id.toolbar_open_notification).performClick();
        NotificationListFragment list = waitForFragment(home, NotificationListFragment.class);
        waitUntil("the first page", () -> list.getMNotificationList().getAdapter() != null);
        return list;
    }

    /**
     * scrollToPosition only requests a layout. settle lets that layout run, so
     * findViewHolderForAdapterPosition can then return the row.
     */
    private static void scrollTo(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        settle();
    }

    @Test
    public void notificationsPageNewestFirstRefreshTheBadgeAndEndWithTheToast() throws Exception {
        String email = AccountTest.uniqueEmail();
        answeredInbox(newUser(email), 57);   // + the seed's 3 for everybody = 60: two full pages
        HomeActivity home = login(email, "senha123");
        TextView badge = home.findViewById(R.id.notification_badge);
        // Before the bell is opened, the badge counts all 60 unseen notifications.
        waitUntil("the badge", () -> "60".equals(badge.getText().toString()));

        RecyclerView rv = openBell(home).getMNotificationList();
        // The first page holds 30 rows.
        assertEquals(30, rv.getAdapter().getItemCount());
        // Once the first page of 30 is loaded, the badge drops from 60 to 30, the count of the
        // page not yet loaded.
        waitUntil("the badge refreshed", () -> "30".equals(badge.getText().toString()));

        // Reaching the last row of the first page loads the next one. Because more data was found,
        // no toast may appear yet.
        scrollTo(rv, 29);
        waitUntil("the second page", () -> rv.getAdapter().getItemCount() == 60);
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        // At the end of the second page, the next request finds nothing, and exactly one toast
        // says so.
        scrollTo(rv, 59);
        waitUntil("the end of the list", () -> ShadowToast.shownToastCount() > 0);
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(AccountTest.text(R.string.no_notifications), ShadowToast.getTextOfLatestToast());
        // Walks every position, because only rows that are laid out have view holders. The tag of
        // each row is its Notification, which must have a unique id and a creation time no later
        // than the row above it.
        Set<Long> ids = new HashSet<>();
        long previous = Long.MAX_VALUE;
        for (int i = 0; i < 60; i++) {   // newest first, none repeated
            scrollTo(rv, i);
            Notification n = (Notification) rv.findViewHolderForAdapterPosition(i).itemView.getTag();
            assertTrue(ids.add(n.getId()));
            assertTrue(n.getDataCriacao().dateInMillis() <= previous);
            previous = n.getDataCriacao().dateInMillis();
        }
    }

    @Test
    public void tappingANotificationOpensWhatItTellsOf() throws Exception {
        String email = AccountTest.uniqueEmail();
        // Creates a FALE_BEM reply, a post on team 1 and an event that starts one day (86400000
        // ms) from now. No survey is created here, so a survey row must already be on the list.
        answeredInbox(newUser(email), 1);
        post("/resources/post/adicionar", Map.of("texto", "Obra nova", "usuario", id(3), "equipe", id(1)));
        post("/resources/evento/cadastrar", Map.of("nome", "Feira", "dataInicio", System.currentTimeMillis() + 86400000L));
        HomeActivity home = login(email, "senha123");
        // Maps each action to the fragment that a tap must open. INFORMATIVO has a colour but no
        // route.
        Map<String, Class<? extends Fragment>> routes = Map.of("FALE_BEM", InboxChatFragment.class,
                "NOVO_POST", PostDetailsFragment.class, "NOVO_EVENTO", EventDetailsFragment.class,
                "NOVA_PESQUISA", AnswerSurveyFragment.class);
        // Colour resources per action, compared with the colour of the row background's
        // GradientDrawable.
        Map<String, Integer> colours = Map.of("FALE_BEM", R.color.notificationSpokeWell, "NOVO_POST", R.color.notificationFeed,
                "NOVO_EVENTO", R.color.notificationEvent, "NOVA_PESQUISA", R.color.notificationSurvey, "INFORMATIVO", R.color.white);
        RecyclerView bell = openBell(home).getMNotificationList();
        for (int i = 0; i < bell.getChildCount(); i++) {   // each row keeps the colour of its own kind
            View row = bell.getChildAt(i);
            // An action missing from the map gives a null that fails when it is unboxed for
            // getColor.
            assertEquals(app().getColor(colours.get(((Notification) row.getTag()).getAcao())),
                    ((GradientDrawable) row.getBackground()).getColor().getDefaultColor());
        }
        for (Map.Entry<String, Class<? extends Fragment>> route : routes.entrySet()) {
            // The bell is reopened for each route, because the previous tap replaced it with the
            // target screen.
            RecyclerView rv = openBell(home).getMNotificationList();
            // Scrolls row by row, clicks the first row whose action matches the route and stops.
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                scrollTo(rv, i);
                View row = rv.findViewHolderForAdapterPosition(i).itemView;
                if (((Notification) row.getTag()).getAcao().equals(route.getKey())) {
                    row.performClick();
                    break;
                }
            }
            Fragment screen = waitForFragment(home, route.getValue());
            if (screen instanceof InboxChatFragment) {   // the chat scrolls once it has loaded: leave after that
                waitUntil("the chat", () -> ((RecyclerView) screen.getView().findViewById(R.id.rv_messages)).getAdapter() != null);
                settle();
            }
        }
    }

    @Test
    public void editProfileNameThenPhotoAndLogInAgain() throws Exception {
        String email = AccountTest.uniqueEmail();
        newUser(email);
        HomeActivity home = login(email, "senha123");
        // Tapping the round toolbar photo opens the profile.
        home.findViewById(R.id.photo_circle).performClick();
        View root = waitForFragment(home, ProfileFragment.class).getView();
        EditText name = root.findViewById(R.id.profile_name);
        View save = root.findViewById(R.id.save_profile);
        assertEquals("Nova Pessoa", name.getText().toString());
        // Save stays hidden until something on the form changes.
        assertEquals(View.GONE, save.getVisibility());

        // With the name cleared, save must answer with the required-name dialog rather than send
        // anything.
        name.setText("");
        settle();
        save.performClick();
        assertEquals(AccountTest.text(R.string.save_name_required), AccountTest.dialogText());
        name.setText("Nome Novo");
        settle();
        assertEquals(View.VISIBLE, save.getVisibility());
        // The wait reads the shared ShadowToast, and the stored user is checked only after the
        // success toast.
        save.performClick();
        String saved = AccountTest.text(R.string.save_profile_success);
        waitUntil("the name saved", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Nome Novo", AccountTest.storedUser().getName());

        // The photo tap starts a pick. AccountTest.answer returns a picked image as its result,
        // and that change alone makes save visible again.
        root.findViewById(R.id.profile_image).performClick();
        AccountTest.answer(home, 23, Activity.RESULT_OK, AccountTest.pickedPhoto());
        assertEquals(View.VISIBLE, save.getVisibility());
        ImageView toolbarPhoto = home.findViewById(R.id.photo_circle);
        Drawable before = toolbarPhoto.getDrawable();
        // Clearing the toasts makes the next wait see the photo save's own toast, since its text
        // is the same as the name save's.
        ShadowToast.reset();
        save.performClick();
        waitUntil("the photo saved", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        String url = AccountTest.storedUser().getMedia().getUrl();
        // The stored media URL must point at the test server's S3 endpoint.
        assertTrue(url, url.startsWith(SERVER.s3Url() + "/"));
        // The toolbar image must be replaced by a different drawable object, not merely still be
        // present.
        waitUntil("the toolbar photo", () -> toolbarPhoto.getDrawable() != null && toolbarPhoto.getDrawable() != before);

        // A fresh login reloads the user, so the name and the URL must both survive it.
        home = login(email, "senha123");
        assertEquals("Nome Novo", AccountTest.storedUser().getName());
        assertEquals(url, AccountTest.storedUser().getMedia().getUrl());
        home.findViewById(R.id.photo_circle).performClick();
        ImageView photo = waitForFragment(home, ProfileFragment.class).getView().findViewById(R.id.profile_image);
        // The profile photo becomes a BitmapDrawable only after the image from the URL has loaded.
        waitUntil("the profile photo", () -> photo.getDrawable() instanceof BitmapDrawable);

        // a photo picked after the name was cleared does not let the empty name through
        View again = shown(home).getView();
        EditText name2 = again.findViewById(R.id.profile_name);
        // Clears the name first, so the photo pick that follows is the change that shows save.
        name2.setText("");
        settle();
        photo.performClick();
        AccountTest.answer(home, 23, Activity.RESULT_OK, AccountTest.pickedPhoto());
        again.findViewById(R.id.save_profile).performClick();
        assertEquals(AccountTest.text(R.string.save_name_required), AccountTest.dialogText());
        assertEquals(View.VISIBLE, again.findViewById(R.id.save_profile).getVisibility());   // still there to save once named
    }

    @Test
    public void profileRowsOpenNotificationsTermsAndLogout() {
        // A seeded account is enough, because this test changes nothing on the server.
        HomeActivity home = login("joao@exemplo.com", "senha123");
        home.findViewById(R.id.photo_circle).performClick();
        View root = waitForFragment(home, ProfileFragment.class).getView();
        root.findViewById(R.id.terms).performClick();
        // Terms launches a separate activity, which is read from the shadow's next started intent.
        assertEquals(TermsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation first. Dismissing the dialog keeps the session, so the next
        // row can still be tapped.
        assertEquals(AccountTest.text(R.string.application_label_logout), AccountTest.dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        // The notifications row opens the same list as the bell.
        root.findViewById(R.id.notifications).performClick();
        waitForFragment(home, NotificationListFragment.class);
    }
}

/*
 * Drives the event (calendar tab) and place (my_city tab) screens under the pt-BR locale against
 * the in-process SERVER set up by AppTestSupport. Each test signs a new user up over HTTP, logs
 * in, then taps, types and picks images as a user would, waiting on the main looper while the
 * network answers. The helpers lay RecyclerViews out at a fixed size so that row views exist, read
 * the app's dialog and toast text, and answer the image picker with a generated PNG. Results are
 * checked both on screen and by calling the server's endpoints directly, against records the
 * server already holds, such as "Festa do Peão".
 */
package br.com.nortarex.vivajacutinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.GalleryViewHolder;
import br.com.nortarex.vivajacutinga.dialog.CustomLoadingDialog;
import br.com.nortarex.vivajacutinga.fragment.EventDetailsFragment;
import br.com.nortarex.vivajacutinga.fragment.EventFilterFragment;
import br.com.nortarex.vivajacutinga.fragment.EventListFragment;
import br.com.nortarex.vivajacutinga.fragment.LocalCategoriesFragment;
import br.com.nortarex.vivajacutinga.fragment.LocalDetailsFragment;
import br.com.nortarex.vivajacutinga.fragment.LocalEvaluationFragment;
import br.com.nortarex.vivajacutinga.fragment.LocalListFragment;
import br.com.nortarex.vivajacutinga.fragment.NewEventFragment;
import br.com.nortarex.vivajacutinga.fragment.NewPlaceFragment;
import br.com.nortarex.vivajacutinga.model.bean.Filter;
import br.com.nortarex.vivajacutinga.util.Mask;

/** J27-J34: events (calendar tab) and places (my_city tab), as a Brazilian user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class EventsAndPlacesTest extends AppTestSupport {

    // ------------------------------------------------------------------ helpers

    /** Signs a fresh citizen up on the server (the body SignUpActivity sends) and logs in as it. */
    HomeActivity newUser() throws Exception {
        // A random UUID in the address makes the user new in every run, so follows and ratings
        // left by other tests can't match it; the name "Novo" is what listSearchFollowAndDetails
        // looks for in an event's followers.
        String email = "u" + UUID.randomUUID() + "@exemplo.com";
        http("POST", "/usuario/cadastrar", "{\"email\":\"" + email + "\",\"nome\":\"Novo\",\"senha\":\"senha123\"}");
        // With camera and storage already granted, login() may find no permission prompt; it
        // answers one only if HomeActivity asked.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        return login(email, "senha123");
    }

    /**
     * Paths are relative to the server's API base URL, and callServer fails the test on any status
     * of 300 or above.
     */
    static String http(String method, String path, String body) {
        return callServer(method, SERVER.apiUrl() + path, body);
    }

    /**
     * The lookup starts at the fragment's root view, so the fragment's view must already exist
     * when this is called.
     */
    static RecyclerView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * -1 means the adapter is not set yet. calendar() waits for >= 0, which accepts an empty list,
     * while category() waits for > 0.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * The list is measured and laid out at 1080 by 20000 pixels so that the layout manager creates
     * views for every row the tests reach; findViewByPosition returns null for a position that was
     * not laid out.
     */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /**
     * Casts to TextView, so the id must name a TextView inside v.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row whose title is the given name, or null. */
    static View rowNamed(RecyclerView list, String name) {
        // count is read on every pass and row() lays the list out again each time, so the search
        // follows the adapter's current data after a filter or a search.
        for (int i = 0; i < count(list); i++)
            if (text(row(list, i), R.id.row_child_title).equals(name)) return row(list, i);
        return null;
    }

    /**
     * Gives null when no dialog exists, when the latest one is dismissed, or when it has no
     * default text view, so waitUntil can poll for a message without failing early.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d != null && d.isShowing() ? d.findViewById(R.id.default_dialog_text_content) : null;
        return t == null ? null : t.getText().toString();
    }

    /**
     * Presses continue on the same default dialog that dialogText reads.
     */
    static void closeDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.default_dialog_btn_continue).performClick();
    }

    /** Answers the image picker the app opened with a real small PNG file. */
    static void pickImage(Activity home) throws Exception {
        // Takes the startActivityForResult call that the preceding tap made; its action must be
        // GET_CONTENT, or the assertion fails.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Every pick writes a separate 40x30 RGB PNG under a random name in the cache directory,
        // so two picks never share a file.
        File png = new File(app().getCacheDir(), UUID.randomUUID() + ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Returns the file URI as a picker would, then settle gives the app time to load the
        // image.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
    }

    /** Taps the label that opens a spinner's list, then the item at that position (real spinner selection). */
    static void choose(View label, int position) {
        // Real spinner selection is switched on only for this tap. The code expects the label tap
        // to show an AlertDialog whose list view takes the item click, and the property is cleared
        // afterwards.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        settle();
        label.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        settle();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Types key by key, letting the screen react to each. */
    static void typeIn(Fragment f, int id, String text) {
        EditText field = f.getView().findViewById(id);
        // Clearing first makes a second call on the same field replace its text, which createEvent
        // relies on when it retypes the dates.
        field.setText("");
        for (char c : text.toCharArray()) {
            // Appending one key at a time, and idling after each, lets text watchers such as Mask
            // react to every key, as they do when a user types.
            field.append(String.valueOf(c));
            ShadowLooper.idleMainLooper();
        }
    }

    /** Picks pictures for gallery slots 0 and 1, then removes the first: the second keeps its remove icon. */
    static void pickTwoRemoveFirst(Activity home, RecyclerView gallery) throws Exception {
        // Each tap on an empty gallery slot opens the picker, which pickImage answers.
        row(gallery, 0).performClick();
        pickImage(home);
        row(gallery, 1).performClick();
        pickImage(home);
        // Removes the first picture; the assertion then checks that slot 1 still shows its own
        // remove icon.
        row(gallery, 0).findViewById(R.id.img_close_white).performClick();
        assertEquals(View.VISIBLE, row(gallery, 1).findViewById(R.id.img_close_white).getVisibility());
    }

    /** Sends while the network is down for uploads, then while the server refuses a name of spaces. */
    static void sendFailsTwice(Activity home, Fragment form, View send) {
        // Nothing is expected to answer on port 1 of the loopback address, so this send's upload
        // fails. The address is restored right after the click, so the second send in this helper
        // uploads to the real server.
        System.setProperty("vivajacutinga.s3.url", "http://127.0.0.1:1/s3");
        send.performClick();
        // The dialog shown right after the click must be the loading popup; the reference is kept
        // so the test can wait for it to close after the error dialog is dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        System.setProperty("vivajacutinga.s3.url", SERVER.s3Url());
        assertTrue(loading instanceof CustomLoadingDialog);
        waitUntil("the upload error", () -> home.getString(R.string.application_media_upload_error).equals(dialogText()));
        closeDialog();
        waitUntil("the loading popup to go", () -> !loading.isShowing());
        // A name made only of a space lets the uploads through but is refused by the server, which
        // the app reports with the connection-problem toast; callers type the real name back
        // afterwards.
        typeIn(form, R.id.row_name, " ");
        send.performClick();
        waitUntil("the refusal", () -> home.getString(R.string.application_message_connection_problem).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Gives the date as ddMMyyyy digits with no separators, as they are typed into masked fields,
     * e.g. 5 March 2027 gives "05032027". Calendar.add rolls the month and year over, and
     * Locale.ROOT keeps the digits ASCII under pt-BR.
     */
    static String date(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return String.format(Locale.ROOT, "%02d%02d%04d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    /**
     * Expects exactly eight digits, e.g. "05032027" gives "05/03/2027".
     */
    static String slashed(String ddMMyyyy) {
        return ddMMyyyy.substring(0, 2) + "/" + ddMMyyyy.substring(2, 4) + "/" + ddMMyyyy.substring(4);
    }

    /**
     * Waits only for the adapter to exist, so an empty event list is also accepted here.
     */
    EventListFragment calendar(HomeActivity home) {
        home.findViewById(R.id.calendar).performClick();
        EventListFragment f = waitForFragment(home, EventListFragment.class);
        waitUntil("events", () -> count(list(f, R.id.event_list)) >= 0);
        return f;
    }

    /**
     * Waits for at least one place, since every category these tests open has places on the
     * server.
     */
    LocalListFragment category(HomeActivity home, int button) {
        home.findViewById(R.id.my_city).performClick();
        LocalCategoriesFragment categories = waitForFragment(home, LocalCategoriesFragment.class);
        categories.getView().findViewById(button).performClick();
        LocalListFragment f = waitForFragment(home, LocalListFragment.class);
        waitUntil("places", () -> count(list(f, R.id.local_list)) > 0);
        return f;
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void listSearchFollowAndDetails() throws Exception {
        // The event is created over HTTP with no photo and a start one day ahead (86400000 ms), so
        // its row must show no loaded bitmap.
        String plain = "Sarau " + UUID.randomUUID();   // no photo
        http("POST", "/evento/cadastrar", "{\"nome\":\"" + plain + "\",\"dataInicio\":" + (System.currentTimeMillis() + 86400000L)
                + ",\"tipos\":[{\"id\":1}],\"regioes\":[{\"id\":3}]}");
        HomeActivity home = newUser();
        EventListFragment events = calendar(home);
        RecyclerView list = list(events, R.id.event_list);
        assertNotNull(rowNamed(list, "Feira do Tricô"));
        assertNotNull(rowNamed(list, "Missa campal da padroeira"));
        View shown = rowNamed(list, "Festa do Peão");
        ImageView photo = shown.findViewById(R.id.photo_circle);
        waitUntil("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        // Binds the holder showing "Festa do Peão" to the plain event's position, as recycling
        // does; the assertion then checks that the earlier photo does not stay in the reused row.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(shown), list.getChildAdapterPosition(rowNamed(list, plain)));
        assertFalse("the other event's photo", photo.getDrawable() instanceof BitmapDrawable);
        // Rebinds every row to its own position before the rows are looked up again.
        list.getAdapter().notifyDataSetChanged();

        // Typing "Festa" narrows the list to a single event.
        typeIn(events, R.id.event_search, "Festa");
        settle();
        assertEquals(1, count(list));

        // J28 from the row: the tap's state survives a redraw, a second tap unfollows, a third follows again
        BooleanSupplier followedOnServer = () -> http("GET", "/evento/visualizar?eventoId=1", null).contains("\"nome\":\"Novo\"");
        View follow = rowNamed(list, "Festa do Peão").findViewById(R.id.event_follow);
        assertEquals(home.getString(R.string.event_follow), ((TextView) follow).getText().toString());
        follow.performClick();
        assertTrue(follow.isSelected());
        waitUntil("follower stored", followedOnServer);
        // The redraw rebinds the row, so its selected state and label must come from the stored
        // follow and not from the view itself.
        list.getAdapter().notifyDataSetChanged();
        follow = rowNamed(list, "Festa do Peão").findViewById(R.id.event_follow);
        assertTrue(follow.isSelected());
        assertEquals(home.getString(R.string.event_following), ((TextView) follow).getText().toString());
        follow.performClick();
        waitUntil("follower removed", () -> !followedOnServer.getAsBoolean());
        follow = rowNamed(list, "Festa do Peão").findViewById(R.id.event_follow);
        assertFalse(follow.isSelected());
        assertEquals(home.getString(R.string.event_follow), ((TextView) follow).getText().toString());
        follow.performClick();
        waitUntil("follower stored again", followedOnServer);

        // J29
        rowNamed(list, "Festa do Peão").performClick();
        EventDetailsFragment details = waitForFragment(home, EventDetailsFragment.class);
        View v = details.getView();
        assertEquals("Festa do Peão", text(v, R.id.row_child_title));
        // The event is shown as running from 7 to 9 days after today, formatted dd/MM/yyyy and
        // joined by " a ".
        assertEquals(slashed(date(7)) + " a " + slashed(date(9)), text(v, R.id.row_child_date));
        assertEquals("Rodeio, shows sertanejos e barracas de comida típica.", text(v, R.id.row_child_text));
        assertEquals("Parque de Exposições", text(v, R.id.row_child_local));
        assertEquals("Av. dos Expositores, 500, Jacutinga - MG", text(v, R.id.row_child_address));
        assertEquals("Das 18h às 2h", text(v, R.id.row_child_hours));
        // pt-BR uses a decimal comma, so the price must contain "30,00"; the failure message
        // prints the actual text.
        assertTrue(text(v, R.id.row_child_value), text(v, R.id.row_child_value).contains("30,00"));
        assertEquals(home.getString(R.string.event_following), text(v, R.id.event_follow));
        RecyclerView gallery = v.findViewById(R.id.event_gallery_list);
        assertEquals(1, count(gallery));
        // Called only to lay the gallery out, so that the holder at position 0 exists.
        row(gallery, 0);
        assertEquals(R.id.gallery_image, ((GalleryViewHolder) gallery.findViewHolderForAdapterPosition(0)).imageView.getId());

        // The go button must open a VIEW intent with a geo URI that contains the event's address,
        // URL-encoded.
        v.findViewById(R.id.place_btn_go).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo", map.getData().getScheme());
        assertTrue(map.getData().toString().contains(Uri.encode("Av. dos Expositores, 500")));

        // J28 from the details: unfollow, then follow again
        v.findViewById(R.id.event_follow).performClick();
        waitUntil("unfollowed", () -> text(v, R.id.event_follow).equals(home.getString(R.string.event_follow)));
        // After the label changes, the server is asked directly to confirm that the follow was
        // removed.
        assertFalse(http("GET", "/evento/visualizar?eventoId=1", null).contains("\"nome\":\"Novo\""));
        v.findViewById(R.id.event_follow).performClick();
        waitUntil("followed", () -> text(v, R.id.event_follow).equals(home.getString(R.string.event_following)));

        // Rebuilt by the system after the device turns
        HomeActivity again = rotateUnderTheBell(home);
        assertEquals("Festa do Peão", text(waitForFragment(again, EventDetailsFragment.class).getView(), R.id.row_child_title));
    }

    @Test
    public void filterNarrowsTheListAndIsKept() throws Exception {
        HomeActivity home = newUser();
        EventListFragment events = calendar(home);
        events.getView().findViewById(R.id.filter_button).performClick();
        EventFilterFragment filter = waitForFragment(home, EventFilterFragment.class);
        RecyclerView rows = list(filter, R.id.filters);
        // The filter screen has 11 rows once it has loaded.
        waitUntil("filter", () -> count(rows) == 11);
        // types at 1..5, regions at 7..10: keep only the type Religioso (5) and the region Centro (7)
        for (int i : new int[] {1, 2, 3, 4, 8, 9, 10}) row(rows, i).performClick();
        assertFalse(row(rows, 1).findViewById(R.id.checkbox).isSelected());
        assertTrue(row(rows, 5).findViewById(R.id.checkbox).isSelected());
        // Turning notifications off is why the stored filter begins with "isPushAtivado":false.
        filter.getView().findViewById(R.id.receive_notification).performClick();

        // Going back saves the filter; no event is both Religioso and in Centro, so the list is
        // empty and the no_events toast shows.
        home.onBackPressed();
        EventListFragment back = waitForFragment(home, EventListFragment.class);
        waitUntil("no events toast", () -> home.getString(R.string.no_events).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(list(back, R.id.event_list)));
        // The server keeps the filter per user id, so it is read back with the logged-in user's
        // id.
        String kept = http("GET", "/evento/obter-meu-filtro?userId=" + App.getCurrentLoggedUser(home).getId(), null);
        assertTrue(kept, kept.startsWith("{\"isPushAtivado\":false,"));
        assertTrue(kept, kept.contains("{\"id\":5,\"descricao\":\"Religioso\",\"isChecked\":true}"));
        assertTrue(kept, kept.contains("{\"id\":1,\"descricao\":\"Show\",\"isChecked\":false}"));

        // Types Religioso and Esporte, region Centro: only the Corrida (the Missa is in Zona Rural)
        back.getView().findViewById(R.id.filter_button).performClick();
        EventFilterFragment again = waitForFragment(home, EventFilterFragment.class);
        RecyclerView rows2 = list(again, R.id.filters);
        waitUntil("filter", () -> count(rows2) == 11);
        assertFalse(row(rows2, 1).findViewById(R.id.checkbox).isSelected());
        row(rows2, 2).performClick();
        home.onBackPressed();
        EventListFragment last = waitForFragment(home, EventListFragment.class);
        waitUntil("Corrida only", () -> count(list(last, R.id.event_list)) == 1
                && rowNamed(list(last, R.id.event_list), "Corrida da Cidade") != null);

        // Left before the filter arrives (back on the loading dialog, then the tab): nothing to save
        last.getView().findViewById(R.id.filter_button).performClick();
        assertTrue(shown(home) instanceof EventFilterFragment);
        ShadowDialog.getLatestDialog().onBackPressed();
        home.findViewById(R.id.calendar).performClick();
        EventListFragment tab = waitForFragment(home, EventListFragment.class);
        waitUntil("Corrida only", () -> count(list(tab, R.id.event_list)) == 1);
    }

    /** The first load finds no events (the device turned meanwhile); a search then finds none either. */
    @Test
    public void searchAfterAFirstLoadWithNoEvents() throws Exception {
        // The filter is saved on the server before the calendar opens, and this test expects it to
        // match no events.
        HomeActivity turned = newUser();
        http("POST", "/evento/salvar-filtro", "{\"userId\":" + App.getCurrentLoggedUser(turned).getId()
                + ",\"tipos\":[{\"id\":2,\"isChecked\":true}],\"regioes\":[{\"id\":3,\"isChecked\":true}]}");
        // The tab is tapped and the activity is recreated at once, so the first load runs across
        // the rotation.
        turned.findViewById(R.id.calendar).performClick();
        HomeActivity home = rotate(turned);
        EventListFragment events = calendar(home);
        waitUntil("no events toast", () -> home.getString(R.string.no_events).equals(ShadowToast.getTextOfLatestToast()));
        // While the search runs, an uncaught exception on the main thread becomes a test failure,
        // as a crash would on a device; the finally block restores the previous handler.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((t, e) -> { throw new AssertionError("the app crashed", e); }); // as on Android
        try {
            typeIn(events, R.id.event_search, "Festa");
            settle();
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
        assertEquals(0, count(list(events, R.id.event_list)));
    }

    @Test
    public void createEvent() throws Exception {
        // Covers every check of the new event form in turn, then a send that works.
        HomeActivity home = newUser();
        EventListFragment events = calendar(home);
        events.getView().findViewById(R.id.new_event).performClick();
        NewEventFragment form = waitForFragment(home, NewEventFragment.class);
        Spinner types = form.getView().findViewById(R.id.new_event_types_spinner);
        // The types spinner gets its adapter only after the types arrive from the server.
        waitUntil("types", () -> types.getAdapter() != null);
        View send = form.getView().findViewById(R.id.btn_send);

        // no value: new_event_error
        send.performClick();
        assertEquals(home.getString(R.string.new_event_error), dialogText());
        closeDialog();

        String name = "Show de Prêmios " + UUID.randomUUID();
        typeIn(form, R.id.row_name, name);
        typeIn(form, R.id.row_description, "Sorteio de prêmios");
        typeIn(form, R.id.row_value, "1550");
        typeIn(form, R.id.row_local, "Ginásio");
        typeIn(form, R.id.row_address, "Rua Nova, 1");
        typeIn(form, R.id.row_hours, "Das 19h às 22h");
        // Picks position 4 among the types and position 2 among the regions; the labels show the
        // choice with a trailing space.
        choose(form.getView().findViewById(R.id.new_event_types_text), 4); // Feira
        choose(form.getView().findViewById(R.id.new_event_regions_text), 2); // Zona Norte
        assertEquals("Feira ", text(form.getView(), R.id.new_event_types_text));
        assertEquals("Feira", ((Filter) types.getAdapter().getItem(4)).getDescricao()); // the row picked holds the filter shown
        assertEquals("Zona Norte ", text(form.getView(), R.id.new_event_regions_text));

        // date not complete: new_event_date_error
        typeIn(form, R.id.row_date_begin, "1203");
        typeIn(form, R.id.row_date_finish, date(3));
        send.performClick();
        assertEquals(home.getString(R.string.new_event_date_error), dialogText());
        closeDialog();

        // end before start: new_event_error
        typeIn(form, R.id.row_date_begin, date(5));
        send.performClick();
        assertEquals(home.getString(R.string.new_event_error), dialogText());
        closeDialog();

        // ended yesterday: new_event_error
        typeIn(form, R.id.row_date_begin, date(-3));
        typeIn(form, R.id.row_date_finish, date(-1));
        send.performClick();
        assertEquals(home.getString(R.string.new_event_error), dialogText());
        closeDialog();

        // no logo: new_event_logo_error
        typeIn(form, R.id.row_date_finish, date(3));
        typeIn(form, R.id.row_date_begin, date(2));
        send.performClick();
        assertEquals(home.getString(R.string.new_event_logo_error), dialogText());
        closeDialog();

        form.getView().findViewById(R.id.photo_circle).performClick();
        pickImage(home);
        RecyclerView gallery = list(form, R.id.event_gallery_list);
        pickTwoRemoveFirst(home, gallery);
        sendFailsTwice(home, form, send);
        // Slot 4 gets one more picture after the failed sends.
        row(gallery, 4).performClick(); // one more picture after the failed sends
        pickImage(home);
        typeIn(form, R.id.row_name, name);

        send.performClick();
        waitUntil("success", () -> home.getString(R.string.new_place_or_event_succes).equals(dialogText()));
        closeDialog();
        EventListFragment back = waitForFragment(home, EventListFragment.class);
        waitUntil("new event listed", () -> rowNamed(list(back, R.id.event_list), name) != null);
        // Lists the events of type 4 in region 2, the same ids as the positions chosen above.
        String stored = http("POST", "/evento/listar", "{\"tipos\":[{\"id\":4,\"isChecked\":true}],\"regioes\":[{\"id\":2,\"isChecked\":true}]}");
        // The typed digits "1550" must be stored as 15.5, and the logo must be stored under /s3/
        // with principal true.
        assertTrue(stored, stored.matches("(?s).*\"nome\":\"" + name + "\".*\"valor\":15.5,.*\"url\":\"[^\"]*/s3/[^\"]*\",\"principal\":true.*"));
        assertTrue(stored, stored.matches("(?s).*\"url\":\"[^\"]*/s3/[^\"]*\",\"principal\":false.*"));
        // Cuts this event's JSON from its name up to the next "tipos" field; the count is the
        // number of parts minus one, and limit -1 keeps trailing empty parts. Two pictures must be
        // non-principal: slot 1's and slot 4's, since slot 0's was removed.
        String mine = stored.substring(stored.indexOf(name)).split("\"tipos\"")[0];
        assertEquals(mine, 2, mine.split("\"principal\":false", -1).length - 1);
    }

    @Test
    public void placesByCategoryAndSearch() throws Exception {
        HomeActivity home = newUser();
        // Each of the five category buttons must list its known first place.
        int[] buttons = {R.id.sport, R.id.gastronomy, R.id.hotel, R.id.leisure, R.id.turism};
        String[] first = {"Ginásio Poliesportivo", "Pizzaria Bella Serra", "Hotel Serra da Mantiqueira", "Parque Municipal", "Mirante do Cristo"};
        for (int i = 0; i < buttons.length; i++) {
            LocalListFragment places = category(home, buttons[i]);
            assertNotNull(first[i], rowNamed(list(places, R.id.local_list), first[i]));
        }
        String plain = "Lanchonete " + UUID.randomUUID();
        // A type 2 place with no photo and no rating.
        http("POST", "/local/cadastrar", "{\"nome\":\"" + plain + "\",\"tipos\":[{\"id\":2}]}");   // no photo, no rating
        LocalListFragment gastronomy = category(home, R.id.gastronomy);
        RecyclerView list = list(gastronomy, R.id.local_list);
        View rated = rowNamed(list, "Restaurante Fogão de Lenha");
        ImageView photo = rated.findViewById(R.id.photo_circle);
        waitUntil("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        // Binds the rated row's holder to the plain place's position; its title must change, its
        // photo must clear and its ratings must hide.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(rated), list.getChildAdapterPosition(rowNamed(list, plain)));
        assertEquals(plain, text(rated, R.id.row_child_title));
        assertFalse("the rated place's photo", photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, rated.findViewById(R.id.row_child_evaluations).getVisibility());
        typeIn(gastronomy, R.id.local_search, "Pizza");
        settle();
        assertEquals(1, count(list));
        assertNotNull(rowNamed(list, "Pizzaria Bella Serra"));
    }

    @Test
    public void placeDetailsAndRating() throws Exception {
        HomeActivity home = newUser();
        LocalListFragment gastronomy = category(home, R.id.gastronomy);
        rowNamed(list(gastronomy, R.id.local_list), "Restaurante Fogão de Lenha").performClick();
        LocalDetailsFragment details = waitForFragment(home, LocalDetailsFragment.class);
        RecyclerView rows = list(details, R.id.local_details);
        // The details list has three rows: the gallery, the information (with specialties and the
        // rate button), and the ratings.
        waitUntil("details", () -> count(rows) == 3);
        assertEquals(R.id.gallery_image, ((GalleryViewHolder) ((RecyclerView) row(rows, 0).findViewById(R.id.local_gallery_list))
                .findViewHolderForAdapterPosition(0)).imageView.getId());
        assertEquals("Comida mineira", text(row(rows, 1), R.id.row_child_specialties));
        RecyclerView ratings = row(rows, 2).findViewById(R.id.evaluation_list);
        assertEquals("Tutu de feijão excelente!", text(row(ratings, 0), R.id.row_evaluation_comment));

        row(rows, 1).findViewById(R.id.row_start_evaluation).performClick();
        LocalEvaluationFragment rate = waitForFragment(home, LocalEvaluationFragment.class);
        // Sending with no star chosen shows evaluation_answer_stars.
        rate.getView().findViewById(R.id.btn_send).performClick();
        assertEquals(home.getString(R.string.evaluation_answer_stars), dialogText());
        closeDialog();
        ViewGroup stars = rate.getView().findViewById(R.id.stars_container);
        // Star index 3 gives a rating of 4, which the wait below checks.
        stars.getChildAt(3).performClick();
        String comment = "Bom " + UUID.randomUUID();
        typeIn(rate, R.id.row_evaluation_description, comment);
        rate.getView().findViewById(R.id.btn_send).performClick();

        LocalDetailsFragment again = waitForFragment(home, LocalDetailsFragment.class);
        RecyclerView rows2 = list(again, R.id.local_details);
        // Polls until the details have reloaded and show a rating with this comment and four
        // stars.
        waitUntil("my rating shown", () -> {
            if (count(rows2) != 3) return false;
            RecyclerView r = row(rows2, 2).findViewById(R.id.evaluation_list);
            for (int i = 0; i < count(r); i++)
                if (text(row(r, i), R.id.row_evaluation_comment).equals(comment))
                    return ((RatingBar) row(r, i).findViewById(R.id.row_evaluation_stars)).getRating() == 4f;
            return false;
        });
        // A second rating by the same user is refused with a toast, and the screen stays on the
        // details.
        row(rows2, 1).findViewById(R.id.row_start_evaluation).performClick();
        assertEquals(home.getString(R.string.local_already_evaluated), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof LocalDetailsFragment);
    }

    @Test
    public void createPlace() throws Exception {
        HomeActivity home = newUser();
        LocalListFragment leisure = category(home, R.id.leisure);
        leisure.getView().findViewById(R.id.new_local).performClick();
        NewPlaceFragment form = waitForFragment(home, NewPlaceFragment.class);
        View send = form.getView().findViewById(R.id.btn_send);

        send.performClick();
        assertEquals(home.getString(R.string.new_place_error), dialogText());
        closeDialog();

        String name = "Quadra " + UUID.randomUUID();
        typeIn(form, R.id.row_name, name);
        typeIn(form, R.id.row_description, "Quadra de areia");
        typeIn(form, R.id.row_address, "Rua da Praia, 9");
        typeIn(form, R.id.row_hours, "Todos os dias");
        // Typing the phone number key by key must show it masked.
        typeIn(form, R.id.row_contacts, "35998765432");
        assertEquals("(35) 99876-5432", text(form.getView(), R.id.row_contacts));
        ((ViewGroup) form.getView().findViewById(R.id.prices_container)).getChildAt(2).performClick();
        choose(form.getView().findViewById(R.id.new_place_types_text), 4); // Lazer
        // Picking the same type a second time removes it, so the label becomes empty.
        choose(form.getView().findViewById(R.id.new_place_types_text), 4); // Lazer again: off
        assertEquals("", text(form.getView(), R.id.new_place_types_text));
        choose(form.getView().findViewById(R.id.new_place_types_text), 4); // and on

        send.performClick();
        assertEquals(home.getString(R.string.new_local_logo_error), dialogText());
        closeDialog();

        form.getView().findViewById(R.id.photo_circle).performClick();
        pickImage(home);
        pickTwoRemoveFirst(home, list(form, R.id.local_gallery_list));
        sendFailsTwice(home, form, send);
        typeIn(form, R.id.row_name, name);
        send.performClick();
        waitUntil("success", () -> home.getString(R.string.new_place_or_event_succes).equals(dialogText()));
        closeDialog();

        LocalListFragment back = waitForFragment(home, LocalListFragment.class);
        waitUntil("new place listed", () -> rowNamed(list(back, R.id.local_list), name) != null);
        // Lists the places of type 4, the position chosen above.
        String stored = http("POST", "/local/listar", "[{\"id\":4}]");
        // The contact is stored without the mask.
        assertTrue(stored, stored.contains("\"contato\":\"35998765432\",\"descricaoHorarios\":\"Todos os dias\""));
        assertTrue(stored, stored.matches("(?s).*\"nome\":\"" + name + "\".*\"valor\":3.*\"principal\":false.*"));
        // This place must have exactly one principal picture (the logo) and one other (slot 1), as
        // no extra picture is added here.
        String mine = stored.substring(stored.indexOf(name)).split("\"avaliacoes\"")[0];
        assertEquals(mine, 1, mine.split("\"principal\":false", -1).length - 1);
        assertEquals(mine, 1, mine.split("\"principal\":true", -1).length - 1);
    }

    @Test
    public void maskInsertsPatternCharactersAndUnmasks() {
        EditText field = new EditText(app());
        // Mask.insert acts as a text watcher that adds the pattern's characters as digits arrive.
        field.addTextChangedListener(Mask.insert(Mask.DATE_PATTERN, field));
        // Nine digits go in, but the date pattern takes eight, so the last digit is dropped and
        // "12/03/2027" remains.
        for (char c : "120320271".toCharArray()) field.append(String.valueOf(c));
        assertEquals("12/03/2027", field.getText().toString());

        EditText phone = new EditText(app());
        phone.addTextChangedListener(Mask.insert(Mask.PHONE_PATTERN, phone));
        // Setting all the digits at once is masked too, and unmask takes the mask characters back
        // out.
        phone.setText("35998765432");
        assertEquals("(35) 99876-5432", phone.getText().toString());
        assertEquals("35998765432", Mask.unmask(phone.getText().toString()));
    }
}

package br.com.nortarex.vivajacutinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.activity.LoginActivity;
import br.com.nortarex.vivajacutinga.activity.ModalRaffleActivity;
import br.com.nortarex.vivajacutinga.dialog.CustomLoadingDialog;
import br.com.nortarex.vivajacutinga.fragment.AdmTeamFragment;
import br.com.nortarex.vivajacutinga.fragment.AnswerSurveyFragment;
import br.com.nortarex.vivajacutinga.fragment.EventDetailsFragment;
import br.com.nortarex.vivajacutinga.fragment.EventListFragment;
import br.com.nortarex.vivajacutinga.fragment.HomeFragment;
import br.com.nortarex.vivajacutinga.fragment.ListSpokeWellOrBadFragment;
import br.com.nortarex.vivajacutinga.fragment.ListSurveysFragment;
import br.com.nortarex.vivajacutinga.fragment.LocalCategoriesFragment;
import br.com.nortarex.vivajacutinga.fragment.NotificationListFragment;
import br.com.nortarex.vivajacutinga.fragment.PostDetailsFragment;
import br.com.nortarex.vivajacutinga.fragment.ProfileFragment;
import br.com.nortarex.vivajacutinga.gcm.MyInstanceIDListenerService;
import br.com.nortarex.vivajacutinga.util.UtilsPreferences;

/** J7 home shell, J8 unread badge, J9 log out, J10 push registration, J11 receiving and opening a push. */
@RunWith(RobolectricTestRunner.class)
public class HomePushTest extends AppTestSupport {

    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private String email;

    /** A launcher that takes ShortcutBadger's default badge broadcast, so the app's badge calls show. */
    @Before
    public void installBadgeLauncher() {
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        shadowOf(app().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE_UPDATE));
    }

    /**
     * The loading dialog every request shows: a screen's delayed dismiss leaves the next screen's
     * dialog alone, a text set before the first show is kept, and a show cancels a pending dismiss.
     */
    @Test
    public void loadingDialogStaysWithTheScreenThatShowsIt() {
        CustomLoadingDialog first = CustomLoadingDialog.getInstance(startLogin(), null);
        first.show();
        first.dismiss();   // within its minimum time: the dismiss waits
        LoginActivity screen = startLogin();
        CustomLoadingDialog.getInstance(screen, "Carregando");
        CustomLoadingDialog dialog = CustomLoadingDialog.getInstance(screen, "Enviando");
        dialog.show();
        settle();
        assertSame(dialog, CustomLoadingDialog.getInstance(screen, null));
        assertEquals("Enviando", ((TextView) dialog.findViewById(R.id.custom_progress_dialog_text)).getText().toString());

        dialog.dismiss();
        dialog.show();
        settle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void homeShellOpensEveryScreenAndBackPopsOrMovesTheTaskBack() {
        HomeActivity home = login("maria@exemplo.com", "senha123");
        assertTrue(shown(home) instanceof HomeFragment);

        home.findViewById(R.id.toolbar_open_notification).performClick();
        assertTrue(shown(home) instanceof NotificationListFragment);
        home.findViewById(R.id.photo_circle).performClick();
        assertTrue(shown(home) instanceof ProfileFragment);
        home.findViewById(R.id.toolbar_back).performClick();
        waitForFragment(home, NotificationListFragment.class);
        home.onBackPressed();
        waitForFragment(home, HomeFragment.class);
        settle();
        assertEquals(home.getString(R.string.home), home.getHeaderTitle());
        assertEquals(View.GONE, home.findViewById(R.id.toolbar_back).getVisibility());
        assertFalse(shadowOf(home).isTaskMovedToBack());

        int[] tabs = {R.id.speak_well_speak_badly, R.id.adm_team, R.id.surveys, R.id.calendar, R.id.my_city};
        List<Class<?>> screens = List.of(ListSpokeWellOrBadFragment.class, AdmTeamFragment.class,
                ListSurveysFragment.class, EventListFragment.class, LocalCategoriesFragment.class);
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            assertTrue(screens.get(i).isInstance(shown(home)));
            assertTrue(home.findViewById(tabs[i]).isSelected());
        }
        home.findViewById(R.id.photo_circle).performClick();
        home.onBackPressed();
        waitForFragment(home, LocalCategoriesFragment.class);
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());

        home.findViewById(R.id.toolbar_home).performClick();
        assertTrue(shown(home) instanceof HomeFragment);
        settle();
    }

    @Test
    public void unreadBadgeShowsTheServersCountAndHidesWhenAllAreSeen() throws Exception {
        long user = newUser();
        api("GET", "/resources/notificacao/listar?maxResults=1000&userId=" + user, null);   // all seen
        long inbox = JsonParser.parseString(api("POST", "/resources/inbox/nova-mensagem",
                "{\"usuario\":{\"id\":" + user + "},\"tipo\":\"FALE_BEM\",\"texto\":\"Parabéns\"}"))
                .getAsJsonObject().get("id").getAsLong();
        for (String reply : new String[]{"Obrigado", "Encaminhado"}) {
            api("POST", "/admin/inbox/responder", "{\"inboxId\":" + inbox + ",\"texto\":\"" + reply + "\"}");
        }

        HomeActivity home = login(email, "senha123");
        TextView badge = home.findViewById(R.id.notification_badge);
        waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals(2, lastLauncherBadge());

        home.findViewById(R.id.toolbar_open_notification).performClick();   // the list marks them seen
        waitUntil("the badge to hide", () -> badge.getVisibility() == View.GONE);
        assertEquals(0, lastLauncherBadge());
    }

    @Test
    public void logoutRemovesTheDeviceClearsTheUserAndALaterLoginWorks() throws Exception {
        long user = newUser();
        HomeActivity home = login(email, "senha123");
        waitUntil("the token on the server", () -> devices(user) == 1);

        home.findViewById(R.id.photo_circle).performClick();
        Fragment profile = waitForFragment(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.default_dialog_btn_yes).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals(0, devices(user));
        assertNull(App.getsCurrentLoggedUser());
        assertNull(UtilsPreferences.getLoggedUser(app()));
        assertFalse(UtilsPreferences.getSentTokenToServer(app()));

        // the topic still brings pushes; one tapped with nobody signed in opens Home and the raffle, which open the login
        receivePush("{\"id\":921,\"texto\":\"Sorteio\",\"acao\":\"INFORMAR_SORTEIO\",\"sorteioId\":1,\"visualizada\":false}");
        HomeActivity opened = open(postedNotification());
        Intent raffle = nextStarted(opened);
        assertEquals(ModalRaffleActivity.class.getName(), raffle.getComponent().getClassName());
        start(ModalRaffleActivity.class, raffle);
        assertEquals(LoginActivity.class.getName(), nextStarted(opened).getComponent().getClassName());
        shadowOf(opened).clearNextStartedActivities();

        HomeActivity again = login(email, "senha123");
        assertEquals(user, (long) App.getCurrentLoggedUser(again).getId());
        waitUntil("the token on the server again", () -> devices(user) == 1);
    }

    @Test
    public void registrationSendsTheTokenSubscribesItAndClosesTheLoadingDialog() throws Exception {
        long user = newUser();
        HomeActivity home = login(email, "senha123");   // runs RegistrationIntentService
        waitUntil("the token sent", () -> UtilsPreferences.getSentTokenToServer(home));
        String token = UtilsPreferences.getLastNotificationToken(home);
        assertEquals(1, devices(user));
        waitUntil("the topic subscription",
                () -> GcmPubSub.getInstance(home).getSubscribedTopics(token).contains("/topics/global"));

        // the loading dialog it opened; a token refresh runs the registration again, and its
        // "registrationComplete" broadcast closes that dialog
        Dialog loading = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof CustomLoadingDialog && ((ContextWrapper) d.getContext()).getBaseContext() == home).findFirst().get();
        waitUntil("the dialog to close after the first registration", () -> !loading.isShowing());
        loading.show();
        controller(home).pause();   // the user switches away while it runs
        app().startService(new Intent(InstanceIDListenerService.ACTION_INSTANCE_ID)
                .setClass(app(), MyInstanceIDListenerService.class));
        runStartedServices();
        // the app's own requests share this dialog and may close it first: wait for the token too
        waitUntil("the token sent again", () -> UtilsPreferences.getSentTokenToServer(home));
        controller(home).resume();
        waitUntil("the dialog to close", () -> !loading.isShowing());
        assertEquals(1, devices(user));

        // a refresh while a later Home is in front, which found the token sent and has no receiver
        HomeActivity later = login(email, "senha123");
        app().startService(new Intent(InstanceIDListenerService.ACTION_INSTANCE_ID)
                .setClass(app(), MyInstanceIDListenerService.class));
        runStartedServices();
        waitUntil("the refreshed token sent", () -> UtilsPreferences.getSentTokenToServer(later));
        settle();
        assertEquals(1, devices(user));
    }

    @Test
    public void pushesPostANotificationThatOpensThePostTheSurveyAndTheEvent() throws Exception {
        newUser();
        HomeActivity home = login(email, "senha123");
        waitUntil("Home's own unread count", () -> badgeUpdates() == 2);   // its reset, then the server's count, which may land after the push otherwise
        TextView badge = home.findViewById(R.id.notification_badge);

        receivePush("{\"id\":901,\"texto\":\"Ana Lima publicou\",\"acao\":\"NOVO_POST\",\"postId\":1,\"visualizada\":false,\"badge\":7}");
        assertEquals("7", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(7, lastLauncherBadge());
        Notification notification = postedNotification();
        assertEquals("Ana Lima publicou", shadowOf(notification).getContentText().toString());
        HomeActivity opened = open(notification);
        PostDetailsFragment post = waitForFragment(opened, PostDetailsFragment.class);
        waitUntil("the post", () -> text(post, R.id.post_details_description).startsWith("Começaram hoje"));

        receivePush("{\"id\":902,\"texto\":\"Nova pesquisa\",\"acao\":\"NOVA_PESQUISA\",\"pesquisaId\":2,\"visualizada\":false,\"badge\":8}");
        AnswerSurveyFragment survey = waitForFragment(open(postedNotification()), AnswerSurveyFragment.class);
        waitUntil("the survey", () -> text(survey, R.id.tv_survey_name).equals("Transporte escolar"));

        receivePush("{\"id\":903,\"texto\":\"Novo evento\",\"acao\":\"NOVO_EVENTO\",\"eventoId\":1,\"visualizada\":false,\"badge\":9}");
        HomeActivity third = open(postedNotification());
        EventDetailsFragment event = waitForFragment(third, EventDetailsFragment.class);   // after GET /evento/visualizar
        assertEquals("Festa do Peão", text(event, R.id.row_child_title));
        assertTrue(third.findViewById(R.id.calendar).isSelected());

        // one left untapped while the user comes back to the app, then a newer one replaces it
        receivePush("{\"id\":904,\"texto\":\"Curtiram\",\"acao\":\"LIKE\",\"postId\":1,\"visualizada\":false,\"badge\":10}");
        controller(third).pause().stop().restart().resume();
        receivePush("{\"id\":905,\"texto\":\"Lembrete\",\"acao\":\"LEMBRETE_PESQUISA\",\"pesquisaId\":2,\"visualizada\":false,\"badge\":11}");
        waitForFragment(open(postedNotification()), AnswerSurveyFragment.class);
    }

    @Test
    public void stackedPushesOpenTheNotificationListAndABadgelessOneClearsTheLauncherBadge() throws Exception {
        newUser();
        HomeActivity home = login(email, "senha123");
        waitUntil("Home's own unread count", () -> badgeUpdates() == 2);   // its reset, then the server's count, which may land after the push otherwise
        receivePush("{\"id\":911,\"texto\":\"Curtiram\",\"acao\":\"LIKE\",\"postId\":1,\"visualizada\":false,\"badge\":2}");
        assertEquals(2, lastLauncherBadge());
        receivePush("{\"id\":912,\"texto\":\"Aviso\",\"acao\":\"INFORMATIVO\",\"visualizada\":false}");
        assertEquals(0, lastLauncherBadge());

        Notification notification = postedNotification();
        assertEquals("2 Novas Notificações", shadowOf(notification).getContentTitle().toString());
        HomeActivity opened = open(notification);
        Fragment list = waitForFragment(opened, NotificationListFragment.class);
        controller(opened).pause().stop().restart().resume();   // the user leaves the app and comes back
        settle();
        assertSame(list, shown(opened));
    }

    // ---- helpers

    /** GCM delivers the message as the RECEIVE broadcast; GcmReceiver hands it to the app's listener service. */
    private void receivePush(String notificationJson) {
        app().sendBroadcast(new Intent(GcmListenerService.ACTION_RECEIVE).addCategory(app().getPackageName())
                .putExtra("from", "/topics/global").putExtra("message", notificationJson));
        settle();
        runStartedServices();
    }

    private static Notification postedNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    /** Taps the notification: its content intent opens HomeActivity, which routes the push in onResume. */
    private HomeActivity open(Notification notification) throws Exception {
        notification.contentIntent.send();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return start(HomeActivity.class, intent);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static long badgeUpdates() {
        return shadowOf(app()).getBroadcastIntents().stream().filter(sent -> BADGE_UPDATE.equals(sent.getAction())).count();
    }

    private static int lastLauncherBadge() {
        int count = -1;
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (BADGE_UPDATE.equals(sent.getAction())) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    /** Signs up a fresh user on the server (a unique e-mail, kept in email) and returns its id. */
    private long newUser() throws Exception {
        email = "i4-" + UUID.randomUUID() + "@exemplo.com";
        String body = api("POST", "/resources/usuario/cadastrar",
                "{\"email\":\"" + email + "\",\"nome\":\"Teste\",\"senha\":\"senha123\"}");
        return JsonParser.parseString(body).getAsJsonObject().get("id").getAsLong();
    }

    /** How many devices (push tokens) the server holds for the user. */
    private static int devices(long user) {
        try {
            return JsonParser.parseString(api("POST", "/resources/usuario/atualizar-dispositivos", "{\"userId\":" + user + "}"))
                    .getAsJsonObject().get("dispositivos").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String api(String method, String path, String json) {
        return callServer(method, "http://127.0.0.1:" + SERVER.port() + "/VivaJacutinga" + path, json);
    }
}

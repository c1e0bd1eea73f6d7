/*
 * Covers surveys, raffles, the speak well/speak badly inbox and its chat, all driven through the
 * UI against the test server. Many waits key on log lines. logs counts WS_LOG entries, and the
 * survey list counts as loaded once its requests and responses match. Rows are found by their
 * visible text through texts and row, because RecyclerView reuses views between groups. A push is
 * played as a GCM RECEIVE broadcast followed by running the started services, and pushAndTap then
 * fires the PendingIntent of the resulting system notification. The Config qualifier gives a tall
 * screen, so more rows are laid out at once.
 */
package br.com.nortarex.vivajacutinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.activity.ModalRaffleActivity;
import br.com.nortarex.vivajacutinga.connection.WebServicesUrl;
import br.com.nortarex.vivajacutinga.connection.controller.CacheController;
import br.com.nortarex.vivajacutinga.connection.controller.RaffleController;
import br.com.nortarex.vivajacutinga.dialog.FinishedSurveyDialog;
import br.com.nortarex.vivajacutinga.fragment.AnswerSurveyFragment;
import br.com.nortarex.vivajacutinga.fragment.InboxChatFragment;
import br.com.nortarex.vivajacutinga.fragment.ListSpokeWellOrBadFragment;
import br.com.nortarex.vivajacutinga.fragment.ListSurveysFragment;
import br.com.nortarex.vivajacutinga.fragment.NewSpeakWellOrBadFragment;
import br.com.nortarex.vivajacutinga.model.bean.ListHeader;
import br.com.nortarex.vivajacutinga.model.bean.Sorteio;
import br.com.nortarex.vivajacutinga.model.bean.Survey;
import br.com.nortarex.vivajacutinga.util.UtilsFragment;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** J19-J26: surveys and raffles, answering, survey and raffle by id, inbox, speak well/badly, chat, push refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SurveysAndInboxTest extends AppTestSupport {

    /**
     * Appended to each generated e-mail beside nanoTime, so each sign-up differs.
     */
    private static int users;

    @After
    public void resetSchedulers() {
        // A test that installs a TestScheduler hook must not leave it in place for the next test.
        RxJavaHooks.reset();
    }

    // ------------------------------------------------------------------ J19 J20 J21 J22

    @Test
    public void surveysTabGroupsSurveysAndRafflesAndRoutesEachTap() {
        HomeActivity home = newUser();
        // The device turned while the list loads: the late list shows no failure
        home.findViewById(R.id.surveys).performClick();
        home = rotate(home);
        // Counts logged responses that start with the pesquisas key. Exactly one means that the
        // list loaded once across the rotation.
        waitUntil("the survey list", () -> logs("{\"pesquisas\"") == 1);
        settle();
        assertFalse(ShadowToast.showedToast(home.getString(R.string.application_message_connection_problem)));

        RecyclerView list = surveysTab(home);
        // Group headers show their item count in parentheses, so two new surveys give
        // "<survey_new> (2)".
        String fresh = home.getString(R.string.survey_new) + " (2)", raffles = home.getString(R.string.raffle_list) + " (2)";
        waitRow(list, "Transporte escolar");
        // The whole visible list in order: the new-surveys group open with its two titles, then
        // the finished, expired and raffle headers closed.
        assertEquals(List.of(fresh, "Saúde no município", "Transporte escolar", home.getString(R.string.survey_finished) + " (0)",
                home.getString(R.string.surveys_expired) + " (1)", raffles), texts(list));

        // Rows are recycled between the groups: each tap must still do what its row's kind says.
        toggle(list, fresh, "Saúde no município");
        // Closes the new-surveys group, then opens the raffles group and keeps the raffle row.
        View bike = toggle(list, raffles, "Bicicleta aro 29");
        // The raffle row carries its ListHeader as a tag under RAFFLE_INSTITUTION_KEY. That header
        // must be the raffle group, even if the row view was used before for another group.
        assertEquals(raffles, ((ListHeader) bike.getTag(R.integer.RAFFLE_INSTITUTION_KEY)).getTitle());
        bike.performClick();
        // Tapping a raffle starts ModalRaffleActivity. The started intent is replayed to build the
        // activity.
        ModalRaffleActivity raffle = start(ModalRaffleActivity.class, nextStarted(home));
        // The expected draw day is formatted from today minus 5 days, split into day, month and
        // year as the string resource takes them.
        LocalDate drawn = LocalDate.now().minusDays(5);
        // The first four visible texts are the raffle name, its draw day, its winner and the
        // no-numbers line.
        assertEquals(List.of("Bicicleta aro 29", String.format(home.getString(R.string.raffle_product_day),
                        drawn.getDayOfMonth(), drawn.getMonthValue(), drawn.getYear()),
                        String.format(home.getString(R.string.raffle_product_winner), "João Pereira"),
                        home.getString(R.string.raffle_yours_numbers_none)),
                texts(raffle.findViewById(android.R.id.content)).subList(0, 4));

        toggle(list, raffles, "Bicicleta aro 29");
        // An expired survey answers a tap with a toast instead of opening.
        toggle(list, home.getString(R.string.surveys_expired) + " (1)", "Iluminação pública").performClick();
        assertEquals(home.getString(R.string.survey_expired), ShadowToast.getTextOfLatestToast());

        // Reopens the new-surveys group, then taps the survey to open it.
        toggle(list, fresh, "Saúde no município").performClick();
        waitForFragment(home, AnswerSurveyFragment.class);
        assertEquals("Saúde no município", text(shown(home).getView(), R.id.tv_survey_name));

        // the raffle list, as RaffleListFragment asks for it, reaches its listener as raffles
        List<Object> answers = new ArrayList<>();
        // Results are appended to answers from the callback. Returning false from onServiceFailure
        // leaves failures unhandled here.
        new RaffleController(home, new CacheController.ShowServiceResultListener() {
            @Override
            public boolean onServiceFailure(String action, String response, CacheController.CacheType cacheType) {
                return false;
            }

            @Override
            public void onResultService(Object result) {
                answers.add(result);
            }
        }).fetchRaffleList(App.getCurrentLoggedUser(home).getId(), false);
        waitUntil("the raffle list", () -> !answers.isEmpty());
        // Both seeded raffles arrive in this order, as Sorteio objects.
        assertEquals(List.of("Cesta de produtos da roça", "Bicicleta aro 29"),
                ((List<?>) answers.get(0)).stream().map(r -> ((Sorteio) r).getNome()).collect(Collectors.toList()));
    }

    @Test
    public void answeringChecksObligatoryQuestionsSendsTheAnswersAndCountsAsAnswered() {
        TestScheduler typing = new TestScheduler();
        // Replacing the computation scheduler with a TestScheduler lets the test advance the
        // debounce clock by hand. The @After method resets the hook.
        RxJavaHooks.setOnComputationScheduler(s -> typing);   // the free-text answer's debounce
        HomeActivity home = newUser();
        long uid = App.getCurrentLoggedUser(home).getId();
        waitRow(surveysTab(home), "Saúde no município").performClick();
        RecyclerView questions = waitForFragment(home, AnswerSurveyFragment.class).getView().findViewById(R.id.answer_survey_list);
        String obligatory = home.getString(R.string.answer_survey_obligatory_questions_answered);

        // Position 8 is the finish row. Tapping it with nothing answered shows the
        // obligatory-questions dialog.
        finish(questions, 8);
        waitDialog(obligatory).dismiss();
        at(questions, 1).performClick();   // "Toda semana", then changed to "Raramente"
        at(questions, 3).performClick();
        finish(questions, 8);               // the obligatory star question is still unanswered
        waitDialog(obligatory).dismiss();
        // Each star is the first child of one of five groups inside row 5. None may start out
        // selected.
        for (int i = 0; i < 5; i++) {
            assertFalse("no star picked yet", ((ViewGroup) ((ViewGroup) at(questions, 5)).getChildAt(i)).getChildAt(0).isSelected());
        }
        ((ViewGroup) ((ViewGroup) at(questions, 5)).getChildAt(3)).getChildAt(0).performClick();
        ((TextView) at(questions, 7)).setText("Mais médicos");
        // Moving the test scheduler forward by one second lets the debounced text reach the
        // answer.
        typing.advanceTimeBy(1, TimeUnit.SECONDS);
        finish(questions, 8);

        waitUntil("the finished dialog", () -> ShadowDialog.getLatestDialog() instanceof FinishedSurveyDialog);
        // The last ANSWER log line is the body that was sent. Only the later choice, 3, is sent
        // for question 11, then 4 stars for question 12 and the typed text for question 13.
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("ANSWER");
        assertEquals("{\"pesquisa\":{\"id\":1},\"usuario\":{\"id\":" + uid + "},"
                + "\"respostasQuestaoAlternativa\":[{\"resposta\":3,\"questao\":{\"id\":11}}],"
                + "\"respostasQuestaoEstrela\":[{\"resposta\":4,\"questao\":{\"id\":12}}],"
                + "\"respostasQuestaoDissertativa\":[{\"resposta\":\"Mais médicos\",\"questao\":{\"id\":13}}]}",
                sent.get(sent.size() - 1).msg);
        Dialog done = ShadowDialog.getLatestDialog();
        // The user's coupon number, read from the server's raffle view, must match the number that
        // the finished dialog shows.
        String coupon = json("GET", "/sorteio/visualizar?sorteioId=1&userId=" + uid, null).getAsJsonArray("numerosCupons").get(0).getAsString();
        assertEquals(coupon, text(done.getWindow().getDecorView(), R.id.raffle_product_numbers));
        assertEquals("Cesta de produtos da roça", text(done.getWindow().getDecorView(), R.id.raffle_product_name));

        // Continue returns to the survey list. It now has one new survey, and the answered survey
        // sits under finished.
        done.findViewById(R.id.default_dialog_btn_continue).performClick();
        RecyclerView list = waitForFragment(home, ListSurveysFragment.class).getView().findViewById(R.id.survey_list);
        waitRow(list, home.getString(R.string.survey_new) + " (1)");
        toggle(list, home.getString(R.string.survey_finished) + " (1)", "Saúde no município").performClick();
        assertEquals(home.getString(R.string.survey_already_answered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surveyPushOpensTheSurveyByIdUnlessAnsweredOrExpired() {
        newUser();
        // The payload is left open, so each call can append a survey id and the closing brace.
        String push = "{\"acao\":\"NOVA_PESQUISA\",\"texto\":\"Nova pesquisa\",\"visualizada\":false,\"pesquisaId\":";
        HomeActivity home = pushAndTap(push + "2}");
        RecyclerView questions = waitForFragment(home, AnswerSurveyFragment.class).getView().findViewById(R.id.answer_survey_list);
        waitRow(questions, "*Seu filho usa o transporte escolar?");
        assertEquals("Transporte escolar", text(shown(home).getView(), R.id.tv_survey_name));
        // Picks an option, then finishes at row 5, which sends the answer.
        at(questions, 1).performClick();
        finish(questions, 5);
        waitUntil("the finished dialog", () -> ShadowDialog.getLatestDialog() instanceof FinishedSurveyDialog);
        // The finished dialog keeps its raffle section hidden for this survey.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.sorteio_container).getVisibility());

        // The same push now finds survey 2 answered, and survey 3 opens as expired.
        pushAndTap(push + "2}");
        waitDialog(home.getString(R.string.survey_already_answered));
        pushAndTap(push + "3}");
        waitDialog(home.getString(R.string.notification_expired_survey));
    }

    @Test
    public void rafflePushOpensTheRaffleByIdWithTheUsersCoupon() {
        HomeActivity home = newUser();
        long uid = App.getCurrentLoggedUser(home).getId();
        // Answers survey 1 through the API to earn a coupon. The numero in the response is the
        // number the raffle screen must list.
        JsonObject number = json("POST", "/pesquisa/responder", "{\"pesquisa\":{\"id\":1},\"usuario\":{\"id\":" + uid + "},"
                + "\"respostasQuestaoAlternativa\":[{\"resposta\":1,\"questao\":{\"id\":11}}],"
                + "\"respostasQuestaoEstrela\":[{\"resposta\":5,\"questao\":{\"id\":12}}]}");

        home = pushAndTap("{\"acao\":\"INFORMAR_SORTEIO\",\"texto\":\"Sorteio\",\"visualizada\":false,\"sorteioId\":1}");
        ModalRaffleActivity raffle = start(ModalRaffleActivity.class, nextStarted(home));
        View screen = raffle.findViewById(android.R.id.content);
        waitUntil("the raffle", () -> "Cesta de produtos da roça".equals(text(screen, R.id.raffle_product_name)));
        // The winner line is hidden, and the single-number label is used.
        assertEquals(View.GONE, screen.findViewById(R.id.raffle_product_winner).getVisibility());
        assertEquals(home.getString(R.string.raffle_your_numbers_just_one), text(screen, R.id.raffle_product_your_numbers));
        assertEquals(number.get("numero").getAsString(), text(screen, R.id.raffle_product_numbers));
    }

    /** A survey that holds no questions opens as the list opens it, with no rows. */
    @Test
    public void aSurveyWithoutQuestionsOpensWithNoRows() {
        HomeActivity home = newUser();
        waitRow(surveysTab(home), "Transporte escolar");
        // An empty questoes array gives a Survey with no questions. It is shown through the same
        // fragment transaction helper the app uses.
        Survey empty = new Gson().fromJson("{\"id\":99,\"nome\":\"Sem perguntas\",\"questoes\":[]}", Survey.class);
        UtilsFragment.callNextFragment(shown(home), AnswerSurveyFragment.Companion.newInstance(empty, true), R.id.main_container);
        RecyclerView questions = waitForFragment(home, AnswerSurveyFragment.class).getView().findViewById(R.id.answer_survey_list);
        settle();
        // No laid-out children means no rows at all, not even a finish row.
        assertEquals(0, questions.getChildCount());
    }

    // ------------------------------------------------------------------ J23 J24 J25 J26

    @Test
    public void speakWellSendsTextAndImageThenListsTheThread() throws IOException {
        HomeActivity home = newUser();
        home.findViewById(R.id.speak_well_speak_badly).performClick();
        View list = waitForFragment(home, ListSpokeWellOrBadFragment.class).getView();
        // A new user has no threads, so the empty view shows.
        waitUntil("the no_inbox view", () -> list.findViewById(R.id.no_inbox).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.btn_speak_well).performClick();
        View form = waitForFragment(home, NewSpeakWellOrBadFragment.class).getView();
        // Sending with no text shows the error dialog.
        form.findViewById(R.id.btn_send).performClick();
        waitDialog(home.getString(R.string.new_speak_well_or_bad_error)).dismiss();

        // A real 40x30 PNG is written, and storage permission is granted before the image tap, so
        // the tap reaches the picker.
        File picture = File.createTempFile("praca", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.img_new_image).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ((TextView) form.findViewById(R.id.new_speak_well_or_bad_text)).setText("Praça linda");
        form.findViewById(R.id.btn_send).performClick();
        waitDialog(home.getString(R.string.new_speak_well_or_bad_sent));
        RecyclerView threads = waitForFragment(home, ListSpokeWellOrBadFragment.class).getView().findViewById(R.id.rv_spoke_well_or_bad);
        // The first two texts of the new thread are the speak-well label and the message.
        assertEquals(List.of(home.getString(R.string.inbox_spoke_well), "Praça linda"), texts(waitRow(threads, "Praça linda")).subList(0, 2));

        long uid = App.getCurrentLoggedUser(home).getId();
        // The thread id comes from the user's inbox list, and index 0 is the only thread so far.
        long id = JsonParser.parseString(callServer("GET", SERVER.apiUrl() + "/inbox/listar?userId=" + uid, null))
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong();
        JsonObject media = json("GET", "/inbox/visualizar-mensagens?inboxId=" + id, null).getAsJsonArray("mensagens")
                .get(0).getAsJsonObject().getAsJsonObject("midia");
        // A width of 40 matches the PNG. The stored file contains JFIF, the JPEG marker, so the
        // image was re-encoded as JPEG.
        assertEquals(40, media.get("largura").getAsInt());
        String url = media.get("url").getAsString();
        assertTrue(url, url.startsWith(SERVER.s3Url()) && callServer("GET", url, null).contains("JFIF"));

        // speak badly: the image removed while it uploads still leaves the message to go
        waitForFragment(home, ListSpokeWellOrBadFragment.class).getView().findViewById(R.id.btn_speak_bad).performClick();
        View bad = waitForFragment(home, NewSpeakWellOrBadFragment.class).getView();
        bad.findViewById(R.id.img_new_image).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ((TextView) bad.findViewById(R.id.new_speak_well_or_bad_text)).setText("Buraco na rua");
        bad.findViewById(R.id.btn_send).performClick();
        // The close icon is tapped straight after send. The server list is polled directly for the
        // new message.
        bad.findViewById(R.id.img_close_white).performClick();
        waitUntil("the second thread", () -> callServer("GET", SERVER.apiUrl() + "/inbox/listar?userId=" + uid, null).contains("Buraco na rua"));
    }

    @Test
    public void chatShowsMessagesOldestFirstAfterRepliesAndPushRefreshes() {
        HomeActivity home = newUser();
        long uid = App.getCurrentLoggedUser(home).getId();
        // Creates a FALE_MAL thread through the API and builds the matching push for its inbox id.
        long inbox = json("POST", "/inbox/nova-mensagem", "{\"usuario\":{\"id\":" + uid + "},\"texto\":\"A\",\"tipo\":\"FALE_MAL\"}")
                .get("id").getAsLong();
        String push = "{\"acao\":\"FALE_MAL\",\"texto\":\"Resposta\",\"visualizada\":false,\"inboxId\":" + inbox + "}";

        home.findViewById(R.id.speak_well_speak_badly).performClick();
        RecyclerView threads = waitForFragment(home, ListSpokeWellOrBadFragment.class).getView().findViewById(R.id.rv_spoke_well_or_bad);
        waitRow(threads, "A").performClick();
        View screen = waitForFragment(home, InboxChatFragment.class).getView();
        RecyclerView chat = screen.findViewById(R.id.rv_messages);
        waitMessages(chat, "A");
        // Each panel answer is followed by its push, which must refresh the open chat.
        webAnswers(inbox, "B", push);
        waitMessages(chat, "A", "B");
        for (int i = 0; i < 2; i++) {   // the user's message in its colour, the answer in white
            assertEquals(i == 0 ? app().getColor(R.color.inboxUserColorMessage) : Color.WHITE,
                    ((GradientDrawable) chat.getChildAt(i).getBackground()).getColor().getDefaultColor());
        }

        // Sending an empty message shows a dialog instead.
        screen.findViewById(R.id.btn_send).performClick();
        waitDialog(home.getString(R.string.empty_message)).dismiss();
        ((TextView) screen.findViewById(R.id.evaluation_new_message)).setText("C");
        screen.findViewById(R.id.btn_send).performClick();
        // The user's own message is added after the answer, so the order stays oldest first.
        waitMessages(chat, "A", "B", "C");
        webAnswers(inbox, "D", push);
        waitMessages(chat, "A", "B", "C", "D");

        // Rebuilt by the system after the device turns
        home = rotateUnderTheBell(home);
        waitMessages(waitForFragment(home, InboxChatFragment.class).getView().findViewById(R.id.rv_messages), "A", "B", "C", "D");

        // Back on the thread list, the row shows the latest message, D. A further answer with its
        // push must change the row to E without the list being reopened.
        home.findViewById(R.id.speak_well_speak_badly).performClick();
        waitForFragment(home, ListSpokeWellOrBadFragment.class);
        RecyclerView list = shown(home).getView().findViewById(R.id.rv_spoke_well_or_bad);
        waitRow(list, "D");
        webAnswers(inbox, "E", push);
        waitRow(list, "E");
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject json(String method, String path, String body) {
        // Parses the response as a JSON object. Endpoints that return arrays need JsonParser
        // directly, as in the inbox list lookup.
        return JsonParser.parseString(callServer(method, SERVER.apiUrl() + path, body)).getAsJsonObject();
    }

    /** A new citizen (unique e-mail) signed up on the server, logged in through LoginActivity. */
    private HomeActivity newUser() {
        // nanoTime plus the counter keeps each address unique.
        String email = "j19-26." + System.nanoTime() + "." + (users++) + "@exemplo.com";
        json("POST", "/usuario/cadastrar", "{\"email\":\"" + email + "\",\"nome\":\"Cidadã\",\"senha\":\"senha123\"}");
        return login(email, "senha123");
    }

    /**
     * Returns the list as soon as the fragment shows, so its rows may still be loading.
     */
    private static RecyclerView surveysTab(HomeActivity home) {
        home.findViewById(R.id.surveys).performClick();
        return waitForFragment(home, ListSurveysFragment.class).getView().findViewById(R.id.survey_list);
    }

    /** The web panel answers the thread, and GCM delivers its push. */
    private void webAnswers(long inbox, String text, String push) {
        // Replaces "/resources" with the panel path, so the API URL must end in /resources for
        // this to reach the admin endpoint.
        callServer("POST", SERVER.apiUrl().replace("/resources", "/admin/inbox/responder"), "{\"inboxId\":" + inbox + ",\"texto\":\"" + text + "\"}");
        push(push);
    }

    /** As GCM delivers a push: the RECEIVE broadcast, which GcmReceiver hands to the app's listener service. */
    private void push(String notification) {
        // settle lets the receiver run, and runStartedServices then runs the services it started.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("from", "gcm").putExtra("message", notification));
        settle();
        runStartedServices();
    }

    /** A push, then a tap on the system notification it posted. */
    private HomeActivity pushAndTap(String notification) {
        push(notification);
        List<android.app.Notification> posted =
                shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        try {
            // Fires the content intent of the newest posted notification, as a tap would. A
            // cancelled intent fails the test.
            posted.get(posted.size() - 1).contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Sending the PendingIntent only records the started activity, so HomeActivity is built
        // from that intent.
        return start(HomeActivity.class, shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Collects the text of each visible TextView depth first. A hidden TextView is skipped, but
     * the children of a hidden ViewGroup are still visited.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first laid-out row whose visible texts include text, or null. Rows that are off
     * screen are not searched.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View waitRow(RecyclerView list, String text) {
        waitUntil("a row " + text, () -> row(list, text) != null);
        return row(list, text);
    }

    /** Taps a group header, then waits until the child shows or goes; returns the child's row. */
    private static View toggle(RecyclerView list, String header, String child) {
        // Each load of the list replaces it and opens its first group half a second later, and
        // the screen loads again 250 ms after it comes back, so every load must be in first.
        settle();
        // Equal counts of GET requests and pesquisas responses mean that no load is still in
        // flight.
        waitUntil("the survey list's loads", () -> logs("(WS)[GET] " + WebServicesUrl.LIST_SURVEY_AND_RAFFLE) == logs("{\"pesquisas\""));
        settle();
        // open is true when the child is absent now, so the header tap must make it appear.
        // Otherwise the child must go.
        boolean open = row(list, child) == null;
        waitRow(list, header).performClick();
        waitUntil(child + (open ? " to show" : " to go"), () -> (row(list, child) != null) == open);
        // Returns null once the group has closed.
        return row(list, child);
    }

    private static long logs(String start) {
        // Counts the WS_LOG lines that start with the given text.
        return ShadowLog.getLogsForTag("WS_LOG").stream().filter(log -> log.msg.startsWith(start)).count();
    }

    /**
     * Scrolls, then waits for the view holder, because scrollToPosition only lays the rows out
     * later.
     */
    private static View at(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void finish(RecyclerView questions, int position) {
        at(questions, position).findViewById(R.id.row_finish_survey).performClick();
    }

    private static Dialog waitDialog(String text) {
        // A one-slot array lets the lambda store the dialog it found.
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog saying " + text, () -> {
            // Scans every shown dialog, so a dialog opened earlier that is still showing also
            // matches. The last match wins.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View message = dialog.findViewById(R.id.default_dialog_text_content);
                if (dialog.isShowing() && message != null && text.equals(((TextView) message).getText().toString())) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void waitMessages(RecyclerView chat, String... expected) {
        List<String> shown = new ArrayList<>();
        try {
            // Compares the full ordered list of laid-out message texts with expected. On timeout,
            // the error reports the last list seen.
            waitUntil("messages " + List.of(expected), () -> {
                shown.clear();
                for (int i = 0; i < chat.getChildCount(); i++) {
                    shown.add(text(chat.getChildAt(i), R.id.row_message_text));
                }
                return shown.equals(List.of(expected));
            });
        } catch (AssertionError e) {
            throw new AssertionError("shown " + shown, e);
        }
    }
}

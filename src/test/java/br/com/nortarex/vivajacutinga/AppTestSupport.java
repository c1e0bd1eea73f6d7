package br.com.nortarex.vivajacutinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.activity.LoginActivity;
import br.com.nortarex.vivajacutinga.util.NavigationFlow;
import br.com.nortarex.vivajacutinga.util.UtilsFragment;
import standin.server.StandInServer;

/**
 * Shared by the app's tests: the stand-in server runs in-process on a free port, the app's two
 * settings point at it before any app class reads them, and screens are driven the way a user
 * drives them, with the main looper run while the network answers.
 */
public abstract class AppTestSupport {

    protected static final StandInServer SERVER = startServer();

    private final List<ActivityController<?>> started = new ArrayList<>();

    private static StandInServer startServer() {
        StandInServer server = StandInServer.start(0);
        System.setProperty("vivajacutinga.ws.url", server.apiUrl());
        System.setProperty("vivajacutinga.s3.url", server.s3Url());
        return server;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Calls the stand-in server directly (a full URL, a JSON body or none), as the backend's other
     * users would; the call must succeed. Returns the answer's body.
     */
    protected static String callServer(String method, String url, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(c.getResponseCode() + " " + answer, c.getResponseCode() < 300);
                return answer;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, and its clock, until the condition holds (the network is real). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and its clock run for a while, e.g. for delayed posts. */
    protected static void settle() {
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Drives a screen this test started through its lifecycle, e.g. as the user leaves it and comes back. */
    protected ActivityController<?> controller(Activity activity) {
        return started.stream().filter(c -> c.get() == activity).findFirst().get();
    }

    /** Recreates a started activity, as the system does when the device is rotated. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T rotate(T activity) {
        return (T) controller(activity).recreate().get();
    }

    /**
     * Opens the notifications over the current screen, turns the device, then takes the app's back
     * step (NavigationFlow) over the restored back stack, which brings that screen back as the
     * system rebuilt it. HomeActivity itself opens HomeFragment on recreation.
     */
    protected HomeActivity rotateUnderTheBell(HomeActivity home) {
        home.findViewById(R.id.toolbar_open_notification).performClick();
        settle();
        HomeActivity again = rotate(home);
        NavigationFlow.removeCurrentFragment(again);
        settle();
        return again;
    }

    /** The launcher screen, as the manifest's launcher intent opens it. */
    protected LoginActivity startLogin() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(LoginActivity.class, launch);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The next screen the given activity started, waiting for it if the network is involved. The
     * system's permission prompt is not one of the app's screens and is passed over.
     */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** The user accepts the permissions the screen asks for, as the system hands the answer back. */
    protected static void acceptPermissions(Activity activity) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(names);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length])); // all granted (0)
    }

    /** Logs in through LoginActivity and opens the HomeActivity it starts. */
    protected HomeActivity login(String email, String password) {
        LoginActivity login = startLogin();
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login).performClick();
        Intent home = nextStarted(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // HomeActivity covers LoginActivity, which the system then pauses and stops.
        started.get(started.size() - 1).pause().stop();
        HomeActivity activity = start(HomeActivity.class, home);
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            acceptPermissions(activity); // HomeActivity asks for the camera and storage on opening
        }
        runStartedServices();
        return activity;
    }

    /** Starts the services the app asked for, as the system would. */
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Fragment shown(HomeActivity home) {
        return UtilsFragment.getCurrentDisplayedFragment(home.getSupportFragmentManager(), R.id.main_container);
    }

    /** Waits until the main container shows a fragment of the given type. */
    protected static <T extends Fragment> T waitForFragment(HomeActivity home, Class<T> type) {
        waitUntil(type.getSimpleName() + " to show", () -> type.isInstance(shown(home)));
        return type.cast(shown(home));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        App.setsCurrentLoggedUser(null);
    }
}

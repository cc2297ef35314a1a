/*
 * Gives every test a freshly started app. Before each test it fixes Retrofit's platform, clears
 * process-wide singletons, runs the manifest's content providers and resets StubServer, in that
 * order. After each test it waits for in-flight Volley and Retrofit calls and restores swapped
 * routes. Its helpers poll the main looper, because server replies come back on background threads
 * and reach the screens only once the looper runs.
 */
package com.melledor.www.melledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server runs, freshly seeded, behind every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        // The order matters: Retrofit's platform must be fixed before anything loads it, and the
        // lifecycle flag must be cleared before the providers run, or they would skip their
        // set-up.
        mainThreadCallbacks();
        newProcess();
        startProviders();
        StubServer.ensureStarted();
        StubServer.reset();
    }

    /**
     * What the test left in flight answers within it: a process that ends takes its requests along,
     * but here a late answer would land in the next test's fresh start (and its stored session).
     */
    @After
    public void settle() throws Exception {
        // Reaches into the singletons' private fields for their live request sets: OkHttp's
        // dispatcher behind RetrofitClient and Volley's current requests behind RequestHandler.
        Dispatcher calls = ((OkHttpClient) ((Retrofit) field(RetrofitClient.getInstance(), "retrofit")).callFactory()).dispatcher();
        Set<?> requests = (Set<?>) field(field(RequestHandler.getInstance(RuntimeEnvironment.getApplication()), "mRequestQueue"), "mCurrentRequests");
        try {
            waitFor(() -> calls.runningCallsCount() == 0 && requests.isEmpty());
            ShadowLooper.idleMainLooper();
        } finally {
            // Swapped routes go back even when the wait times out; JUnit makes a new instance per
            // test, so swapped starts empty each time.
            StubServer.routes.putAll(swapped);
        }
    }

    private final Map<String, StubServer.Handler> swapped = new HashMap<>();

    /** Until the test ends, the server answers this route (a key of StubServer.routes) with this reply. */
    protected void answerRoute(String route, StubServer.Reply reply) {
        // putIfAbsent keeps the first original, so swapping one route twice still restores the
        // server's own handler, not the earlier swap.
        swapped.putIfAbsent(route, StubServer.routes.get(route));
        StubServer.routes.put(route, req -> reply);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the runtime class, not in its superclasses.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The host's part that Robolectric leaves out: Android creates the manifest's content providers
     * (ProcessLifecycleOwnerInitializer, PicassoProvider, ...) when the app's process starts.
     */
    static void startProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            // Each provider is created with its manifest info, so it starts as it would on a
            // device, in the order the package lists them.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /**
     * Each test is a new start of the app's process: statics still holding the last test's
     * Application (the app's singletons, the lifecycle library's one-time set-up) are cleared.
     */
    static void newProcess() throws Exception {
        // RetrofitClient is left out: it keeps no Context, so its one instance can outlive a
        // test's Application.
        for (Class<?> singleton : new Class<?>[] {SharedPrefManager.class, RequestHandler.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Clearing sInitialized lets the lifecycle provider, run in startProviders, set up again
        // for the new Application.
        java.lang.reflect.Field once = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        once.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) once.get(null)).set(false);
    }

    /**
     * As on a device, Retrofit answers on the main thread: its platform is chosen once, by the VM's
     * name, when the class first loads.
     */
    static void mainThreadCallbacks() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName initializes the class, and only its first load in this JVM reads the
            // VM name; the original name is restored in finally.
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Runs the main looper until the condition holds; answers arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before the check, so a condition met by already posted work returns without
            // sleeping; the 10 s deadline is checked only after a failed check.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, checks its class and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes what it returns, so the one-slot array keeps the intent
        // the lambda found.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits for the dialog with this title and presses one of its buttons. */
    protected static AlertDialog answer(String title, int button) {
        waitFor(() -> shown(title) != null);
        AlertDialog dialog = shown(title);
        // The dialog is looked up again because waitFor's lambda cannot hand it back; idling
        // afterwards runs what the click posted.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The newest dialog with this title now on screen, or null; other screens' dialogs may be newer. */
    protected static AlertDialog shown(String title) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", which no caller's title matches;
            // later matches replace earlier ones, so the newest is kept.
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    /** Logs in through LoginActivity as its user does and returns the screen it opens. */
    protected static Activity login(String phone, String pin, Class<? extends Activity> expected) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextPhoneNo)).setText(phone);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(pin);
        login.findViewById(R.id.buttonLogin).performClick();
        // next waits up to 10 s and checks the started class, so a refused login fails the test
        // here.
        Activity opened = next(login, expected);
        assertNotNull(opened);
        return opened;
    }
}

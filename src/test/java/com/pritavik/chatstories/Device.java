package com.pritavik.chatstories;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritavik.chatstories.SplashScreen.view.SplashScreenActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part under Robolectric: starts the activities and services that the app asks
 * for, runs the main looper while the network answers, and finds views by their id names.
 */
public class Device {
    private static StubServer server;
    private static int port = 0;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** Intents that leave the app (viewers, share, mail), in order. */
    public final List<Intent> external = new ArrayList<>();

    /**
     * Points the three services at one stand-in server on loopback, started once per JVM (the
     * app keeps its Retrofit clients in statics).
     */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            Properties settings = new Properties();
            try (FileInputStream in = new FileInputStream("stubs/server.properties")) {
                settings.load(in);
            }
            server = new StubServer(port, settings);
            server.start();
            String url = "http://127.0.0.1:" + server.getPort() + "/";
            System.setProperty("ads_api_url", url);
            System.setProperty("stats_api_url", url);
            System.setProperty("tracking_api_url", url);
        }
        return server;
    }

    /** Stops the server, so the app's requests fail, until server() starts one on the same port. */
    public static synchronized void serverDown() {
        port = server.getPort();
        server.stop();
        server = null;
    }

    /** Starts the app as the launcher does. */
    public Device launch() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity_.class));
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the app for the given time, as a device would while the user waits: the looper's clock
     * and the wall clock (which the app reads too) both move by ms.
     */
    public Device waitMs(long ms) {
        for (long t = 0; t < ms; t += 50) {
            handOn();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
            try {
                Thread.sleep(Math.min(50, ms - t));
            } catch (InterruptedException ignored) {
            }
        }
        handOn();
        return this;
    }

    /** Taps the n-th shown view with that id name (the app's, or android's as in dialogs). */
    public Device tap(String id_name, int n) {
        View v = find(id_name, n);
        if (v == null) throw new IllegalStateException("no view " + id_name + " #" + n);
        v.performClick();
        return waitMs(100);
    }

    public Device back() {
        top().onBackPressed();
        return waitMs(100);
    }

    /** The n-th shown view with that id name, in the showing dialog first, then the top activity. */
    public View find(String id_name, int n) {
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), id_name, found);
        if (top() != null) collect(top().getWindow().getDecorView(), id_name, found);
        return n < found.size() ? found.get(n) : null;
    }

    private void collect(View v, String id_name, List<View> found) {
        if (!v.isShown()) return;
        if (v.getId() > 0 && id_name.equals(idName(v))) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id_name, found);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** A trace of what is on screen: the top activity, its shown texts, and a showing dialog. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) trace(a.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("-- dialog\n");
            trace(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private void trace(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? idName(v) : null;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(id == null ? "" : "[" + id + "] ").append(((TextView) v).getText()).append('\n');
        } else if (id != null && v.isClickable()) {
            sb.append("  [").append(id).append("] (tap)\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) trace(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Starts what the app asked for and ends what finished or stopped itself. */
    private void handOn() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) startService(intent);
        while ((intent = app.getNextStartedActivity()) != null) start(intent);
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) stack.remove(i).pause().stop().destroy();
        }
        if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
            stack.get(stack.size() - 1).restart().resume();
        }
        for (int i = services.size() - 1; i >= 0; i--) {
            if (shadowOf(services.get(i).get()).isStoppedBySelf()) services.remove(i).destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<? extends Activity> cls = (Class<? extends Activity>) classOf(intent);
        if (cls == null) {
            external.add(intent);
            return;
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            if (!c.get().isFinishing() && !stopped.contains(c)) stopped.add(c.pause().stop());
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<?> cls = classOf(intent);
        if (IntentService.class.isAssignableFrom(cls)) {
            Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
        } else {
            for (ServiceController<? extends Service> running : services) {   // a running service takes the start itself
                if (running.get().getClass() == cls && !shadowOf(running.get()).isStoppedBySelf()) {
                    running.withIntent(intent).startCommand(0, services.size() + 1);
                    return;
                }
            }
            ServiceController<? extends Service> c = Robolectric.buildService((Class<? extends Service>) cls, intent);
            services.add(c.create().startCommand(0, services.size() + 1));
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

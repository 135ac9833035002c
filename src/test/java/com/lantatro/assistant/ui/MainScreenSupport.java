package com.lantatro.assistant.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prompt.ChatSupport;
import com.lantatro.assistant.stub.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the main-screen tests: the stand-in server, launching, waiting, finding views. */
abstract class MainScreenSupport {
    StandInServer server;

    /** Starts the stand-in with freeQuota free uses and points the relay setting at it. */
    void startServer(int freeQuota) {
        server = StandInServer.start(freeQuota);
        System.setProperty(ChatSupport.RELAY_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty(ChatSupport.RELAY_PROPERTY);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A returning user: consent given and onboarding done, so no first-run dialog shows. */
    static MainActivity launchOnboarded() {
        context().getSharedPreferences("chat_reply_prefs", 0).edit().putBoolean("agreed", true).putBoolean("onboarded", true).commit();
        return launch();
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper, with a short step of the clock so layout passes and spinner callbacks run too. */
    static void idle() {
        idle(50);
    }

    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A relay setting no server answers, so the start-up fetches fail and nothing is known of the quota. */
    void offline() {
        System.setProperty(ChatSupport.RELAY_PROPERTY, "http://127.0.0.1:9");
    }

    /** Runs the main looper until cond holds; background threads post their results there. */
    static void await(BooleanSupplier cond) {
        await(cond, 30);
    }

    static void await(BooleanSupplier cond, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void press(AlertDialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** All views of type type under root, depth first. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    /** The visible text view under root whose text contains part. */
    static TextView text(View root, String part) {
        for (TextView view : all(root, TextView.class)) {
            if (view.getText().toString().contains(part) && view.isShown()) {
                return view;
            }
        }
        fail("no text containing " + part);
        return null;
    }
}

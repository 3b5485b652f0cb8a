package com.selvivo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.ValueAnimator;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.LoginResult;
import com.selvivo.stub.StubServer;
import com.selvivo.util.SettingUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Helpers for Robolectric tests (PAUSED looper): run the main looper for a while, and wait for
 * work of other threads (Volley, Glide) to come back to it.
 */
public final class TestUtil {

    private TestUtil() {
    }

    /** Runs the main looper, advancing its clock by ms (delayed messages, animations, layout). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper, at most 10 s of its clock, until the app has started an activity;
     * returns its intent, or null. LaunchActivity's timer and animation take over 2 s.
     */
    public static Intent nextStartedActivity() {
        for (int ms = 0; ms < 10000; ms += 100) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(100);
        }
        return null;
    }

    /**
     * Sleeps 10 ms and runs the main looper (10 ms of its clock) until the condition holds;
     * fails after timeoutMs of real time.
     */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(10);
        }
    }

    /**
     * To run after each test that starts activities, so the next test starts as a new process
     * would. Runs the main looper until the AsyncTasks queued so far have finished: a task that
     * waits for the main thread (Glide's get()) would otherwise hold AsyncTask's serial queue.
     * Drops the animations left running (GeneRaidoActivity's bubbles): nineoldandroids keeps them
     * in static lists whose frame message Robolectric discards, so the next test's animations
     * would never advance. Drops the LocalBroadcastManager singleton with the receivers of this
     * test's activities, which are never destroyed and would otherwise act on the next test's
     * broadcasts. Drops the Glide singleton: a load whose answer to the main thread Robolectric
     * discards at the test's end stays pending in it, and the next loads of that image would wait
     * on it for ever.
     */
    public static void cleanUp() {
        finishAsyncTasks();
        ValueAnimator.clearAllAnimations();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
    }

    /** Runs the main looper until the AsyncTasks queued so far have finished. */
    public static void finishAsyncTasks() {
        final AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                done.set(true);
                return null;
            }
        }.execute();
        waitUntil("queued AsyncTasks", 20000, done::get);
    }

    /** Records what a request hands its OnHttpResultHandler. */
    public static class Reply<T> implements OnHttpResultHandler<T> {
        public volatile boolean finished;
        public T result;
        public int code;
        public String message;
        public boolean failed;

        public void onSuccess(T result) {
            this.result = result;
        }

        public void onError(int code, String message) {
            this.failed = true;
            this.code = code;
            this.message = message;
        }

        public void onFinish() {
            finished = true;
        }
    }

    /** Sends one of the app's requests through SelviVoApp.addRequest and waits for its answer. */
    public static <T> Reply<T> send(Function<? super Reply<T>, Request<T>> request) {
        Reply<T> reply = new Reply<>();
        ((SelviVoApp) RuntimeEnvironment.getApplication()).addRequest(request.apply(reply));
        waitUntil("reply", 10000, () -> reply.finished);
        return reply;
    }

    /**
     * Registers a new phone user (password "secret1") at the started stand-in server and logs the
     * app in as him the way LoginRegisterActivity does (token, phone, uid); returns the uid.
     */
    public static String logInNewUser() {
        final SelviVoApp app = (SelviVoApp) RuntimeEnvironment.getApplication();
        final String phone = "139" + String.format("%08d", (int) (Math.random() * 100000000));
        send((Reply<Void> h) -> HttpRequestManager.getCaptcha(phone, h));
        Reply<LoginResult> registered = send(h -> HttpRequestManager.register(phone, "secret1",
                StubServer.get().captchaFor(phone), h));
        if (registered.failed) {
            throw new AssertionError("register failed: " + registered.message);
        }
        app.setToken(registered.result.getToken());
        SettingUtil.setPhone(app, phone);
        SettingUtil.setUid(app, registered.result.getUid());
        return registered.result.getUid();
    }
}

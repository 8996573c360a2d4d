package com.quanorix.medical;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.service.DownloadService;
import com.quanorix.medical.stubs.KioskServer;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a user would: starts screens as the app asks, lets network answers arrive. */
public final class AppDriver {
    public static KioskServer server;

    /** The stand-in server, one per JVM; each test gets a database and a download service of its own. */
    public static KioskServer start() {
        if (server == null) {
            server = KioskServer.start();
        }
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ReflectionHelpers.setStaticField(ApiServiceManager.class, "sApi", null);
        // a new process: no database, no receivers of the screens of an earlier test, no image cache
        ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        DBManager.init(RuntimeEnvironment.getApplication());
        // the host's part: binding reaches the app's own download service
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class), Robolectric.setupService(DownloadService.class).onBind(null));
        return server;
    }

    /** The device reports no network, and no server answers. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        System.setProperty("http.proxyPort", "1");
        ReflectionHelpers.setStaticField(ApiServiceManager.class, "sApi", null);
    }

    private static final AtomicInteger answered = new AtomicInteger();

    /**
     * Points the app at a server that gives every request this status and body once the returned latch
     * is opened; a cut answer breaks off the connection after the body, before its end.
     */
    public static CountDownLatch answering(int status, String body, boolean cut) throws IOException {
        CountDownLatch open = new CountDownLatch(1);
        answered.set(0);
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            try {
                open.await();
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(status, cut ? 0 : bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.flush();
                if (cut) {
                    throw new IOException("cut");
                }
                ex.close();
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                answered.incrementAndGet();
            }
        });
        other.start();
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        ReflectionHelpers.setStaticField(ApiServiceManager.class, "sApi", null);
        return open;
    }

    /** Runs the main looper until that server has given n answers and the app has had them. */
    public static void untilAnswered(int n) {
        until(() -> answered.get() >= n);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        until(() -> true);
    }

    /** Taps a view inside a parent that handles touches itself (a RecyclerView). */
    public static void tap(ViewGroup parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper (moving its clock) until the condition holds; fails after 15 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the app starts next, once it asks for one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        final Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            return launch(type, started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ", out);
        return out.toString();
    }

    private static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        out.append(indent).append(v.getClass().getSimpleName()).append(text).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }
}

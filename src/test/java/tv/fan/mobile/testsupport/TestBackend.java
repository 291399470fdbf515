package tv.fan.mobile.testsupport;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.FanServer;
import tv.fan.mobile.utils.ResourceUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's network, shared by the tests and the start harness: the replacement backend
 * (stubs/server) started once per JVM on a free loopback port, and a URLStreamHandlerFactory,
 * installed once per JVM before the app starts, that opens every http and https URL as
 * http://127.0.0.1:port/host/path?query. Volley's HurlStack and image loader therefore reach the
 * replacement unchanged. Volley answers on its own threads and posts to the main looper, so a test
 * idles the main looper (idleUntil, settle) while it waits.
 */
public final class TestBackend {

    /** Holds the port once the server runs and URLs are routed, for every class loader of the JVM. */
    private static final String PORT_PROPERTY = "tv.fan.mobile.testsupport.backend.port";
    /** "true" while the phone is offline (setNetwork): URLs then fail as with no network. */
    private static final String OFFLINE_PROPERTY = "tv.fan.mobile.testsupport.backend.offline";

    /**
     * Null when another class loader started the server. sPort 0 means this loader does not know
     * the port yet.
     */
    private static FanServer sServer;
    private static int sPort;

    private TestBackend() {
    }

    /**
     * Starts the replacement backend and routes the JVM's http and https URLs to it, once per JVM;
     * later calls return the same port. The catalog is read from stubs/server (the system property
     * fanserver.dir names another folder). Every call also sets the Android wall clock to real time
     * (see syncWallClock), so call it at the start of each test.
     */
    public static synchronized int start() {
        System.clearProperty(OFFLINE_PROPERTY); // each test starts online
        // ResourceUtils keeps the first test's context for the app's life, and with it these files
        ResourceUtils.getSharedPref("ServerPreference").edit().clear().commit();
        ResourceUtils.getSharedPref("watch_now_Preference").edit().clear().commit();
        return running();
    }

    /**
     * Also resets the wall clock on every call, and server(), loopbackUrl and each settle round
     * all go through it.
     */
    private static synchronized int running() {
        syncWallClock();
        if (sPort != 0) {
            return sPort;
        }
        // System properties are shared by every class loader of the JVM, while static fields are
        // not. A second sandbox reads the port here instead of installing a second factory.
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) {
            // started by another class loader (another Robolectric sandbox) of this JVM
            sPort = Integer.parseInt(running);
            return sPort;
        }
        try {
            FanServer server = new FanServer(new File(System.getProperty("fanserver.dir", "stubs/server")));
            // Port 0 lets the server take a free one.
            int port = server.start(0);
            // Made before the factory is installed, so it keeps the JDK's own http handler: URLs made
            // from it do not come back into the factory.
            final URL base = new URL("http://127.0.0.1:" + port + "/");
            final URLStreamHandler handler = new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // Read on each connection, so setNetwork and setServerDown take effect from
                    // the next request.
                    if (Boolean.getBoolean(OFFLINE_PROPERTY)) {
                        throw new java.net.UnknownHostException(u.getHost() + " (the phone is offline)");
                    }
                    return new URL(base, "/" + u.getHost() + u.getFile()).openConnection();
                }
            };
            // The JVM accepts one factory per run, and a second call throws an Error. Other
            // protocols get null and keep the JDK's handlers.
            URL.setURLStreamHandlerFactory(protocol ->
                    "http".equals(protocol) || "https".equals(protocol) ? handler : null);
            // Set only after the factory is in place, so a loader that sees the port knows URLs
            // are already routed.
            System.setProperty(PORT_PROPERTY, String.valueOf(port));
            sServer = server;
            sPort = port;
            return port;
        } catch (IOException e) {
            throw new IllegalStateException("The replacement backend did not start", e);
        }
    }

    /**
     * Robolectric's Android clock starts near 1970 for each test, while the app's own code and the
     * backend read the real time; this sets the Android wall clock (DateUtils.isToday and the like)
     * to the real time. idleUntil then moves it on with real time.
     */
    public static void syncWallClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * Turns the phone's network off or on: URLs stop or start reaching the backend, the
     * connectivity manager reports the state, and the system's sticky CONNECTIVITY_ACTION broadcast
     * goes to the registered receivers (start() turns it on again).
     */
    public static void setNetwork(boolean up) {
        // Shares the flag with setServerDown, so turning the network on also brings the server
        // back.
        System.setProperty(OFFLINE_PROPERTY, String.valueOf(!up));
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info while the network is down, as on a phone with no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(!up ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Takes the backend down (its URLs fail as with no network) or back up, while the phone stays online. */
    public static void setServerDown(boolean down) {
        System.setProperty(OFFLINE_PROPERTY, String.valueOf(down));
    }

    /** The running backend, or null when another class loader of this JVM started it. */
    public static FanServer server() {
        running();
        return sServer;
    }

    /** The loopback address a URL is routed to, e.g. for the voice-search address in the prefs. */
    public static String loopbackUrl(String hostAndPath) {
        return "http://127.0.0.1:" + running() + "/" + hostAndPath;
    }

    /** Runs the main looper's tasks that are due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper, its clock following real time, until done returns true or timeoutMillis
     * of real time have passed. Returns whether done became true.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMillis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            // Moves the looper's clock on by the real time since the last round, so delays the app
            // posts come due as they would on a phone.
            looper.idleFor(Duration.ofMillis(now - last));
            last = now;
            // done is checked after idling, and once more after the timeout has passed, before
            // giving up.
            if (done.getAsBoolean()) {
                return true;
            }
            if (now >= end) {
                return false;
            }
            // Gives Volley's threads time to answer between rounds.
            sleep(10);
        }
    }

    /**
     * Idles the main looper until the screen settles: no request in flight, none answered for
     * quietMillis, and no main-looper task due within quietMillis; or until timeoutMillis. Returns
     * whether it settled. When another class loader started the backend, it idles for quietMillis.
     */
    public static boolean settle(long quietMillis, long timeoutMillis) {
        final FanServer server = server();
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        final long from = System.currentTimeMillis();
        return idleUntil(() -> {
            long next = nextWorkAt();
            // Quiet when no task is queued, or when the next one is due more than quietMillis
            // ahead.
            boolean looperQuiet = next == 0 || next - SystemClock.uptimeMillis() > quietMillis;
            // At least quietMillis of real time passes even if all looks quiet at once, so a
            // request about to be sent can show up as in flight. With 1500, a settle never returns
            // in under 1.5 s.
            boolean waited = System.currentTimeMillis() - from >= quietMillis;
            // Without a server in this loader, only the wait counts.
            boolean netQuiet = waited && (server == null || server.inFlight() == 0 && server.quietMillis() >= quietMillis);
            return looperQuiet && netQuiet;
        }, timeoutMillis);
    }

    /**
     * Uptime of the main looper's next task that is not a text cursor's blink (a focused field blinks
     * every 500 ms for as long as it shows: nothing to wait for), or 0 when there is none.
     */
    private static long nextWorkAt() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        try {
            // Reads the queue's own list, which is kept in due order, so the first message that is
            // not a blink is the earliest work. The lock is the one MessageQueue takes.
            Field head = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            synchronized (queue) {
                for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                    // A message with no callback always counts as work.
                    if (m.getCallback() == null || !m.getCallback().getClass().getName().equals("android.widget.Editor$Blink")) {
                        return m.getWhen();
                    }
                }
            }
            return 0;
        } catch (ReflectiveOperationException e) {
            // Without those fields, the shadow's next task time is used; that does not skip the
            // blink.
            return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the wait itself goes on.
            Thread.currentThread().interrupt();
        }
    }
}

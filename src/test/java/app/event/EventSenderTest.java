/*
 * Checks EventSender's queue against a local HTTP server: what a tracked URL becomes on the wire,
 * one-at-a-time ordering, the hold on a repeated URL, retries with growing waits, and pause,
 * resume, reset and offline handling. The server logs each request in seen and the listener logs
 * each call in heard; tests read both through next, which advances Robolectric's clock while
 * waiting, so delayed sends come due. restart clears the sender's in-memory fields by reflection
 * and initialises it again, so only what it stored survives.
 */
package app.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class EventSenderTest {

    /**
     * Each request as method, URI and body joined by spaces; a GET with no body ends in a trailing
     * space.
     */
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Volatile because tests change it while the server thread reads it for each response.
     */
    private volatile int status = 200;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        restart();
        EventSender.setListener(new EventSender.EventListener() {
            public void onSend(String url) { heard.add("send " + url); }
            public void onRetry(String url, int count) { heard.add("retry " + count + " " + url); }
            public void onFinish(String url, boolean success) { heard.add("finish " + success + " " + url); }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Drains heard until 300 ms pass with no call, so the sender has gone quiet before the
        // server stops.
        while (heard.poll(300, TimeUnit.MILLISECONDS) != null) {
            // until the sender is quiet
        }
        server.stop(0);
    }

    /** As a new process: no sender state, only what the app's storage kept. */
    private void restart() throws Exception {
        // The three fields are nulled directly, so reset and init start from nothing but the app's
        // storage.
        for (String name : new String[] {"store", "currentEvent", "lastEvent"}) {
            field(name).set(EventSender.getInstance(), null);
        }
        EventSender.reset();
        EventSender.init(app);
    }

    private static Field field(String name) throws Exception {
        Field field = EventSender.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The next item; the fake clock moves 1 s per 100 ms of waiting. */
    private static <T> T next(BlockingQueue<T> queue) throws Exception {
        // Up to 100 polls of 100 ms, about 10 s of real time; each empty poll moves the clock 1 s,
        // so a send held 3 s comes due after about three empty polls. Returns null if nothing
        // arrives.
        for (int i = 0; i < 100; i++) {
            T item = queue.poll(100, TimeUnit.MILLISECONDS);
            if (item != null) return item;
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        return null;
    }

    /** The delay of the sender's next delayed task, once set; run moves the clock to it. */
    private long delayed(boolean run) throws Exception {
        // Reads the sender's private handler and asks its looper when its next task is due.
        ShadowLooper looper = shadowOf(((Handler) field("handler").get(EventSender.getInstance())).getLooper());
        long delay = 0;
        // Checks every 20 ms, at most 100 times, until a task later than now appears, since the
        // sender's thread schedules it on its own time.
        for (int i = 0; i < 100 && delay <= 0; i++) {
            Thread.sleep(20);
            delay = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        }
        if (run) ShadowSystemClock.advanceBy(Duration.ofMillis(delay));
        return delay;
    }

    @Test
    public void trackUrlSendsEveryMacroReplacedAndEncoded() throws Exception {
        // Fifteen macros in one URL, so a single request shows every replacement.
        EventSender.trackUrl(base + "/m?ua=__USER_AGENT__&os=__OS__&v=__OS_VERSION__&mo=__MODEL__&mk=__MAKER__"
                + "&hw=__HARDWARE_VERSION__&t=__SDK_TIME__&l=__LANGUAGE__&d=__DEVICE_TYPE__&c=__COUNTRY__"
                + "&n=__CONNECTION_TYPE__&ca=__CARRIER_NAME__&av=__APP_VERSION__&b=__APP_BUNDLE__&i=__IFA__");
        String got = next(seen);
        // Values are URL-encoded; only the time, as ten digits, and the middle of the user agent
        // are matched loosely, while the carrier name and the IFA come out empty.
        assertTrue(got, got.matches("GET /m\\?ua=Dalvik%2F2.1.0\\+%28Linux%3B\\+U%3B\\+Android\\+15%3B\\+.*%29&os=Android"
                + "&v=15&mo=robolectric&mk=robolectric&hw=1&t=\\d{10}&l=en&d=4&c=US&n=3&ca=&av=1.0&b=com.dorsatro.kitakubu&i= "));
    }

    @Test
    public void trackWithParamsEncodesValuesAndListenerHearsSendAndFinish() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("{q}", "a b&c");
        EventSender.trackWithParams(base + "/w?q={q}&os=__OS__", params);
        // The value for {q} is encoded into the request: the space becomes + and & becomes %26.
        assertEquals("GET /w?q=a+b%26c&os=Android ", next(seen));
        assertEquals("send " + base + "/w?q=a+b%26c&os=Android", next(heard));
        // onSend reports the encoded URL, but onFinish reports it with the raw value put in.
        assertEquals("finish true " + base + "/w?q=a b&c&os=Android", next(heard));
    }

    @Test
    public void eventsGoOneAtATimeInOrderAndARepeatIsHeld() throws Exception {
        String[] paths = {"/a", "/b", "/b"};
        long[] sent = new long[3];
        EventSender.pause(); // all three queued before the first is sent
        for (String path : paths) EventSender.trackUrl(base + path);
        EventSender.resume();
        for (int i = 0; i < 3; i++) {
            assertEquals("send " + base + paths[i], next(heard));
            // System.currentTimeMillis follows Robolectric's clock, which next moves 1 s per empty
            // poll.
            sent[i] = System.currentTimeMillis();
            assertEquals("finish true " + base + paths[i], next(heard));
        }
        assertTrue(sent[1] - sent[0] < 2000);
        // /a and then /b go at once, but the second /b, straight after the first, is held about 3
        // s.
        assertTrue(sent[2] - sent[1] >= 2900);
    }

    @Test
    public void failedSendIsRetriedWithGrowingWaitThenGivenUp() throws Exception {
        status = 500;
        String url = base + "/r";
        EventSender.trackUrl(url);
        assertEquals("send " + url, next(heard));
        for (int count = 1; count <= 5; count++) {
            // The wait before retry n is (n − 1)² × 30 s: none for the first, then 30 s, 120 s,
            // 270 s and 480 s.
            long wait = (count - 1) * (count - 1) * 30_000L;
            if (wait > 0) assertEquals(wait, delayed(true));
            assertEquals("retry " + count + " " + url, next(heard));
            assertEquals("send " + url, next(heard));
        }
        assertEquals("finish false " + url, next(heard));
        // One first send plus five retries reached the server before the sender gave up.
        assertEquals(6, seen.size());
    }

    @Test
    public void retryCountAndQueueOutliveANewInit() throws Exception {
        status = 500;
        String url = base + "/k";
        EventSender.trackUrl(url);
        // 30 s is the wait before retry 2, so the first send and retry 1 have already failed.
        assertEquals(30_000, delayed(false));
        EventSender.pause();
        restart();
        status = 200;
        heard.clear();
        EventSender.resume();
        // 120 s is the wait for retry 3, so the retry count and the queued URL stored before the
        // restart carried over.
        assertEquals(120_000, delayed(true));
        assertEquals("retry 3 " + url, next(heard));
        assertEquals("send " + url, next(heard));
        assertEquals("finish true " + url, next(heard));
    }

    @Test
    public void pauseHoldsEventsUntilResumeAndResetLetsAHeldRepeatGoAtOnce() throws Exception {
        EventSender.pause();
        EventSender.trackUrl(base + "/x");
        EventSender.trackUrl(base + "/x");
        // Two tracks of the same URL while paused bring no listener call within 500 ms.
        assertNull(heard.poll(500, TimeUnit.MILLISECONDS));
        EventSender.resume();
        next(heard);
        long first = System.currentTimeMillis();
        next(heard);
        Thread.sleep(100);
        // reset clears the hold on the repeated /x: it is sent before /y and under 2 s after the
        // first, not about 3 s later.
        EventSender.reset();
        EventSender.trackUrl(base + "/y");
        assertEquals("send " + base + "/x", next(heard));
        assertTrue(System.currentTimeMillis() - first < 2000);
    }

    @Test
    public void nothingIsSentWhileOffline() throws Exception {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        var online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        EventSender.trackUrl(base + "/o");
        // Offline, a tracked URL is neither sent nor reported; once back online, resume sends it.
        assertNull(heard.poll(500, TimeUnit.MILLISECONDS));
        shadowOf(manager).setActiveNetworkInfo(online);
        EventSender.resume();
        assertEquals("GET /o ", next(seen));
    }

    @Test
    public void aFailureOrRetryOfflineLeavesTheEventToTheNextSend() throws Exception {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        var online = manager.getActiveNetworkInfo();
        server.createContext("/off", exchange -> { // the network goes while the request is out
            shadowOf(manager).setActiveNetworkInfo(null);
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        status = 500;
        EventSender.trackUrl(base + "/off");
        assertEquals("send " + base + "/off", next(heard));
        Thread.sleep(300); // its failure comes offline
        shadowOf(manager).setActiveNetworkInfo(online);
        status = 200;
        // A new track once online sends the failed /off before /y, as a plain send with no retry
        // reported, and it succeeds.
        EventSender.trackUrl(base + "/y");
        assertEquals("send " + base + "/off", next(heard));
        assertEquals("finish true " + base + "/off", next(heard));
        shadowOf(manager).setActiveNetworkInfo(online);
        status = 500;
        EventSender.resume();
        // Now /y fails and its second retry is scheduled 30 s ahead; the network is dropped and
        // the clock moved to it.
        assertEquals(30_000, delayed(false));
        shadowOf(manager).setActiveNetworkInfo(null);
        delayed(true);
        Thread.sleep(300); // the retry finds no network
        shadowOf(manager).setActiveNetworkInfo(online);
        status = 200;
        heard.clear();
        EventSender.trackUrl(base + "/z");
        // The retry that found no network left /y queued, so the next track sends it first.
        assertEquals("send " + base + "/y", next(heard));
    }

    @Test
    public void aPauseWhileARequestIsOutNeitherSendsItAgainNorRetriesIt() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // The handler blocks up to 5 s on hold, keeping the /slow request out while the sender is
        // paused and resumed.
        server.createContext("/slow", exchange -> {
            seen.add("slow");
            try { hold.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new IOException(e); }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        status = 500;
        EventSender.trackUrl(base + "/slow");
        EventSender.trackUrl(base + "/n");
        // Waits until the /slow request has reached the server.
        next(seen);
        assertEquals("send " + base + "/slow", next(heard));
        EventSender.pause();
        EventSender.resume();
        assertNull(heard.poll(500, TimeUnit.MILLISECONDS)); // not sent again
        EventSender.pause();
        hold.countDown(); // it fails while paused
        assertNull(heard.poll(500, TimeUnit.MILLISECONDS)); // and is not retried
        status = 200;
        EventSender.resume();
        // After resume with status 200, /slow goes again and then /n, in the order they were
        // tracked.
        for (String path : new String[] {"/slow", "/n"}) {
            assertEquals("send " + base + path, next(heard));
            assertEquals("finish true " + base + path, next(heard));
        }
    }

    @Test
    public void anEventThatCannotStartIsReportedKeptAndTriedAgain() throws Exception {
        // A string that is not a URL is reported sent and failed, yet stays queued and is sent
        // again.
        EventSender.trackUrl("no url");
        assertEquals("send no url", next(heard));
        assertEquals("finish false no url", next(heard));
        assertEquals("send no url", next(heard));
    }
}

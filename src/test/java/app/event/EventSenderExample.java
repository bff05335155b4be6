/*
 * Runs EventSender against a local HTTP server on a free port and prints each request the server
 * gets and each listener call, asserting nothing. The two tracked URLs carry macros, so the
 * printed request lines show what replaced them; the test waits for two onFinish calls or 10 s,
 * whichever comes first, then stops the server.
 */
package app.event;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventSenderExample {

    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("server:   GET " + exchange.getRequestURI());
            // Status 200 with length -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        Semaphore finished = new Semaphore(0);
        EventSender.init(RuntimeEnvironment.getApplication());
        EventSender.setListener(new EventSender.EventListener() {
            public void onSend(String url) { System.out.println("onSend:   " + url); }
            public void onRetry(String url, int count) { System.out.println("onRetry:  " + url); }
            public void onFinish(String url, boolean success) {
                System.out.println("onFinish: " + success + " " + url);
                finished.release();
            }
        });

        EventSender.trackUrl(base + "/install?os=__OS__&model=__MODEL__&app=__APP_BUNDLE__&t=__SDK_TIME__");
        EventSender.trackUrl(base + "/open?lang=__LANGUAGE__&ua=__USER_AGENT__");

        // Two permits, one per tracked URL; the result is not checked, so a timeout only ends the
        // wait.
        finished.tryAcquire(2, 10, TimeUnit.SECONDS);
        server.stop(0);
    }
}

package org.obdezo.agility.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private HttpServer server;
    private final CountDownLatch requested = new CountDownLatch(1);
    private final CountDownLatch answer = new CountDownLatch(1);
    private final CountDownLatch answered = new CountDownLatch(1);
    private final AtomicReference<Object> result = new AtomicReference<Object>();
    private final AtomicReference<Thread> callbackThread = new AtomicReference<Thread>();

    @Before
    public void setUp() throws Exception {
        // Answers "频道" in UTF-8 without naming a charset, once the test lets it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.countDown();
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "频道".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            answered.countDown();
        });
        server.start();
        RequestManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void answersOnTheMainThreadAsUtf8WhenCalledFromAWorker() throws Exception {
        answer.countDown();
        Thread worker = new Thread(() -> RequestManager.doGet(request("a"), listener()));
        worker.start();
        worker.join();

        idleMainLooperUntil(5000);

        assertEquals("频道", result.get());
        assertSame(Looper.getMainLooper().getThread(), callbackThread.get());
    }

    @Test
    public void noCallbackAfterCancel() throws Exception {
        RequestManager.doGet(request("b"), listener());
        requested.await(5, TimeUnit.SECONDS);

        RequestManager.cancel("b");
        answer.countDown();
        answered.await(5, TimeUnit.SECONDS);

        idleMainLooperUntil(500);
        assertNull(result.get());
    }

    private Request request(String tag) {
        Request request = new Request("http://127.0.0.1:" + server.getAddress().getPort() + "/cms/n1_a.php");
        request.setTag(tag);
        return request;
    }

    private RequestManager.OnRequestListener<String> listener() {
        return new RequestManager.OnRequestListener<String>() {
            @Override
            public void onSuccess(String s) {
                callbackThread.set(Thread.currentThread());
                result.set(s);
            }

            @Override
            public void onError(Exception exception) {
                callbackThread.set(Thread.currentThread());
                result.set(exception);
            }
        };
    }

    private void idleMainLooperUntil(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

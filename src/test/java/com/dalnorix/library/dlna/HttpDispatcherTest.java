/*
 * Tests HttpDispatcher against a loopback HTTP server that records each request path and answers
 * with a fixed body and a settable status. dispatch sends one event and pumps Robolectric's main
 * looper until the listener reports success or error, or ten seconds pass. The tests check the URL
 * each event builds, delivery of the answer, fallback across several addresses, and errors for a
 * failing status and for a closed port.
 */
package com.dalnorix.library.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalnorix.library.dlna.event.IMultiscreenEvent;
import com.dalnorix.library.dlna.event.KeyEvent;
import com.dalnorix.library.dlna.event.ProgressEvent;
import com.dalnorix.library.dlna.event.QueryStateEvent;
import com.dalnorix.library.dlna.multicast.MulticastServiceConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Events sent through the app's HttpDispatcher to a TV that is a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDispatcherTest {
    private static final String ANSWER = "<result ret=\"0\"/>";
    /**
     * Synchronized because the server's handler thread adds paths while the test thread reads
     * them.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final IEventDispatcher dispatcher = new HttpDispatcher();
    /**
     * volatile because the test thread sets it and the handler thread reads it.
     */
    private volatile int tvStatus = 200;
    private HttpServer tv;
    private String tvAddress;
    private String success;
    private Exception error;

    @Before
    public void startTv() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into tvAddress.
        tv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tv.createContext("/api/", exchange -> {
            received.add(exchange.getRequestURI().toString());
            byte[] body = ANSWER.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the client reads a fixed-length answer.
            exchange.sendResponseHeaders(tvStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        tv.start();
        tvAddress = "127.0.0.1:" + tv.getAddress().getPort();
    }

    @After
    public void stopTv() {
        tv.stop(0);
        dispatcher.release();
    }

    private static DeviceInfo device(String ctrlAddress) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("stb-1");
        device.setCtrlAddress(ctrlAddress);
        device.setExtra("box1");
        return device;
    }

    /**
     * Binds a free port and closes it at once, giving an address where nothing listens, so
     * connecting there is refused.
     */
    private static String closedAddress() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "127.0.0.1:" + socket.getLocalPort();
    }

    private void dispatch(DeviceInfo device, IMultiscreenEvent event) throws Exception {
        // Cleared so a result from an earlier dispatch is not taken for this one.
        success = null;
        error = null;
        dispatcher.dispatchEvent(device, event, new OnDispatchListener() {
            @Override
            public void onDispatchSuccess(String result) {
                success = result;
            }

            @Override
            public void onDispatchError(Exception e) {
                error = e;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Sleeping gives the network thread time to work, and idle() runs the callbacks it posted
        // to Robolectric's main looper, which runs nothing until asked.
        while (success == null && error == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachEventBuildsTheUrlTheTvExpects() {
        DeviceInfo device = device(tvAddress);
        // The URL uses the host passed in, not the device's address; ex_data comes from setExtra.
        assertEquals("http://10.0.0.5:8080/api/n32_a/v_key?key=VK_LEFT&ex_data=box1",
                new KeyEvent("VK_LEFT").getEventUrl("10.0.0.5:8080", device));
        assertEquals("http://10.0.0.5:8080/api/n32_b/seek?seek_time=120&ex_data=box1",
                new ProgressEvent(120).getEventUrl("10.0.0.5:8080", device));
        assertEquals("http://10.0.0.5:8080/api/n32_b/get_play_state?wait_reply=1&ex_data=box1",
                new QueryStateEvent().getEventUrl("10.0.0.5:8080", device));
    }

    @Test
    public void keyReachesTheTvAndItsAnswerReachesTheListener() throws Exception {
        dispatch(device(tvAddress), new KeyEvent("VK_UP"));
        // Exactly one request arrived, with the path and query the key event builds.
        assertEquals(Collections.singletonList("/api/n32_a/v_key?key=VK_UP&ex_data=box1"), received);
        assertEquals(ANSWER, success);

        // Of several addresses, the first that answers is used and kept for the next events.
        DeviceInfo twoAddresses = device(closedAddress() + MulticastServiceConfig.IP_SEPARATOR + tvAddress);
        dispatch(twoAddresses, new KeyEvent("VK_ENTER"));
        // The address that answered is recorded on the device as its default host.
        assertEquals(tvAddress, twoAddresses.getDefaultHostIP());
        assertEquals("/api/n32_a/v_key?key=VK_ENTER&ex_data=box1", received.get(received.size() - 1));
        assertEquals(ANSWER, success);
    }

    @Test
    public void aRefusingOrAbsentTvReportsAnError() throws Exception {
        // The request still reaches the server, as the received list shows, but the 500 status
        // must end in onDispatchError.
        tvStatus = 500;
        dispatch(device(tvAddress), new KeyEvent("VK_RETURN"));
        assertEquals(Collections.singletonList("/api/n32_a/v_key?key=VK_RETURN&ex_data=box1"), received);
        assertNull(success);
        assertNotNull(error);

        // Nothing listens here, so no request arrives and the connection failure must reach
        // onDispatchError.
        dispatch(device(closedAddress()), new KeyEvent("VK_RETURN"));
        assertNull(success);
        assertNotNull(error);
    }
}

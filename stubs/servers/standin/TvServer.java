/*
 * Answers the box's HTTP commands on a loopback port chosen at start and sends alive datagrams
 * every 2 s until stopAlive, with the API port in both the id and ctrl. v_key and text_show only
 * check that their parameter is non-blank and change no state; play_video stores type, id, length
 * and start position, seek clamps into 0..length, and the position moves only through these two.
 * Blank required parameters or a non-numeric seek_time give 400 and unknown paths 404, both with
 * ret 1, and every request is logged first.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for a set-top box (STB) on the home network: its control API over HTTP
 * (/api/n32_a/v_key, /api/n32_a/text_show, /api/n32_b/seek, /api/n32_b/get_play_state,
 * /api/n32_m/play_video) and the alive datagrams by which the app's MulticastService finds it.
 * The datagrams go to 127.0.0.1:multicastPort instead of the multicast group. It keeps what it
 * plays (play_video sets it, seek moves the position) and logs every request it gets.
 */
public final class TvServer {

    private static final String OK = "<?xml version=\"1.0\" encoding=\"utf-8\"?><result ret=\"0\"/>";

    private final String name;
    private final int multicastPort;
    private final HttpServer http;
    private final ExecutorService httpThreads = Executors.newCachedThreadPool(daemon());
    private ScheduledExecutorService aliveTimer;
    private final DatagramSocket aliveSocket;
    private final List<String> log = new ArrayList<String>();
    private int alivePackets = 0;

    // What the box plays: nothing until play_video.
    private String type = "";
    private String videoId = "";
    private int timeLength = 0;
    private int nowPosition = 0;

    private TvServer(String name, int multicastPort) throws IOException {
        this.name = name;
        this.multicastPort = multicastPort;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(httpThreads);
        aliveSocket = new DatagramSocket();
    }

    /** Starts the HTTP API on a free port and sends the first alive datagram at once, then every 2 s. */
    public static TvServer start(String name, int multicastPort) throws IOException {
        TvServer tv = new TvServer(name, multicastPort);
        tv.http.start();
        tv.startAlive();
        return tv;
    }

    /** The box is heard (again): an alive datagram at once, then every 2 s. */
    public synchronized void startAlive() {
        if (aliveTimer == null || aliveTimer.isShutdown()) {
            aliveTimer = Executors.newSingleThreadScheduledExecutor(daemon());
            aliveTimer.scheduleAtFixedRate(this::sendAlive, 0, 2, TimeUnit.SECONDS);
        }
    }

    /** host:port of the HTTP API, as the alive datagram gives it in ctrl. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** The box goes silent on the network; its HTTP API still answers. */
    public synchronized void stopAlive() {
        aliveTimer.shutdownNow();
    }

    public void stop() {
        stopAlive();
        http.stop(0);
        httpThreads.shutdownNow();
        aliveSocket.close();
    }

    /** One entry per request: the command (last path segment), a space, the decoded query. */
    public synchronized List<String> log() {
        return new ArrayList<String>(log);
    }

    private void sendAlive() {
        String packet;
        synchronized (this) {
            alivePackets++;
            String id = "stb-" + http.getAddress().getPort();
            packet = "<h c=\"alive_req\" f=\"" + id + "\" t=\"\" s=\"" + alivePackets + "\"/>"
                    + "<d id=\"" + id + "\" name=\"" + escape(name) + "\" ctrl=\"" + address()
                    + "\" type=\"STB\" version=\"1.0\"/>";
        }
        byte[] data = packet.getBytes(StandardCharsets.UTF_8);
        try {
            aliveSocket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), multicastPort));
        } catch (IOException e) {
            System.err.println("TvServer: alive not sent: " + e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parseQuery(query);
        int status = 200;
        String body = OK;
        synchronized (this) {
            log.add((path.substring(path.lastIndexOf('/') + 1) + " " + join(params)).trim());
            switch (path) {
                case "/api/n32_a/v_key":
                    if (isEmpty(params.get("key"))) {
                        status = 400;
                    }
                    break;
                case "/api/n32_a/text_show":
                    if (isEmpty(params.get("text"))) {
                        status = 400;
                    }
                    break;
                case "/api/n32_b/get_play_state":
                    body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><result ret=\"0\">"
                            + "<arg name=\"type\" value=\"" + escape(type) + "\"/>"
                            + "<arg name=\"video_id\" value=\"" + escape(videoId) + "\"/>"
                            + "<arg name=\"time_len\" value=\"" + timeLength + "\"/>"
                            + "<arg name=\"now_pos\" value=\"" + nowPosition + "\"/></result>";
                    break;
                case "/api/n32_b/seek":
                    Integer seekTime = toInt(params.get("seek_time"));
                    if (seekTime == null) {
                        status = 400;
                    } else {
                        nowPosition = Math.max(0, Math.min(seekTime, timeLength));
                    }
                    break;
                case "/api/n32_m/play_video":
                    if (isEmpty(params.get("video_id")) || isEmpty(params.get("type"))) {
                        status = 400;
                    } else {
                        type = params.get("type");
                        videoId = params.get("video_id");
                        Integer length = toInt(params.get("time_len"));
                        Integer start = toInt(params.get("init_play_pos"));
                        timeLength = length == null ? 0 : length;
                        nowPosition = start == null ? 0 : start;
                    }
                    break;
                default:
                    status = 404;
                    break;
            }
        }
        byte[] bytes = (status == 200 ? body : "<result ret=\"1\"/>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    /** Values the app sends unencoded (PushEvent) are kept as they came when they do not decode. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    private static Integer toInt(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static ThreadFactory daemon() {
        return runnable -> {
            Thread thread = new Thread(runnable, "tv-standin");
            thread.setDaemon(true);
            return thread;
        };
    }
}

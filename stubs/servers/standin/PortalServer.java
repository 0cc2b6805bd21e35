/*
 * Runs an HTTP server on port 8098 that serves content read from stubs/portal-data.json and a
 * placeholder PNG, both loaded once in the constructor, and it seeds its users from that same
 * data. Each request is logged first and then answered in order: HTTP 500 while down, 503 for the
 * in-network host while refused, the placeholder for /img/, a stored HTML page for /web/, and
 * otherwise /cms/<name>.php is dispatched on name plus nns_func to a map that Gson writes as JSON,
 * or 404 when nothing matches. Users, SMS codes and collects stay in memory under the instance
 * lock. One serial counter numbers collect ids, SMS ids and login tokens together, and each SMS
 * code can be used only once.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the portal, the content and user server of the app: /cms/n1_a.php and the
 * functions behind n3_a_3 (EPG), n3_a_a, n3_a_d, n7_a, n21_a and n301_a, plus the images, the boot
 * ad picture and the discover page. Content comes from stubs/portal-data.json; users, SMS codes and
 * collects live in memory. Answers are JSON named as the app's entity Response classes name them.
 */
public final class PortalServer {
    public static final int PORT = 8098;
    /** The address stubs/hosts gives the portal's hosts (127.0.0.1 as committed). */
    private static final String IP = addressOf("portal-in.example");
    private static final String BASE = "http://" + IP + ":" + PORT;
    /** The in-network host BaseRequestController probes first. */
    private static final String IN_NET_HOST = "portal-in.example";
    /** The guide holds today and the six days before it. */
    private static final int GUIDE_DAYS_BEFORE = 6;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");

    private static PortalServer instance;

    private final HttpServer server;
    private final JsonObject data;
    private final byte[] placeholder;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final List<String> log = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    /** sms_code_id -> {phone, module, code} */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> lastSmsCodes = new HashMap<>();
    /** user id + "/" + collect type -> items as get_collect_list answers them */
    private final Map<String, List<Map<String, String>>> collects = new HashMap<>();
    private int serial;
    private volatile boolean down;
    private volatile boolean inNetRefused;

    private static final class User {
        String password;
        String name;
        String token = "";
    }

    /** Starts the stand-in on port 8098 once; later calls return the running one. */
    public static synchronized PortalServer start() throws IOException {
        if (instance == null) {
            instance = new PortalServer();
        }
        return instance;
    }

    private PortalServer() throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get("stubs", "portal-data.json"))).getAsJsonObject();
        placeholder = Files.readAllBytes(Paths.get("stubs", "placeholder.png"));
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            addUser(text(user, "phone"), text(user, "password"), text(user, "name"));
        }
        server = HttpServer.create(new InetSocketAddress(IP, PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        synchronized (PortalServer.class) {
            server.stop(0);
            instance = null;
        }
    }

    /** While down, every request is answered with HTTP 500. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isDown() {
        return down;
    }

    /** While refused, requests for the in-network host are answered with HTTP 503. */
    public void setInNetRefused(boolean refused) {
        this.inNetRefused = refused;
    }

    /** Each request's path and raw query, in order of arrival. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    public synchronized void addUser(String phone, String password, String name) {
        User user = new User();
        user.password = password;
        user.name = name;
        users.put(phone, user);
    }

    /** The collects of one user (nns_user_id) of one nns_collect_type, as get_collect_list lists them. */
    public synchronized List<Map<String, String>> collects(String userId, String type) {
        return new ArrayList<>(collects.getOrDefault(userId + "/" + type, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String host = exchange.getRequestHeaders().getFirst("Host");
        try {
            synchronized (this) {
                log.add(query == null ? path : path + "?" + query);
            }
            if (down) {
                send(exchange, 500, "text/plain", new byte[0]);
            } else if (inNetRefused && host != null && host.startsWith(IN_NET_HOST)) {
                send(exchange, 503, "text/plain", new byte[0]);
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", placeholder);
            } else if (path.startsWith("/web/") && data.getAsJsonObject("web_pages").has(path.substring(5))) {
                send(exchange, 200, "text/html; charset=utf-8",
                        text(data.getAsJsonObject("web_pages"), path.substring(5)).getBytes(StandardCharsets.UTF_8));
            } else {
                Object answer = null;
                if (path.startsWith("/cms/") && path.endsWith(".php")) {
                    synchronized (this) {
                        answer = answer(path.substring(5, path.length() - 4), parse(query));
                    }
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String value) {
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** The answer to one function, or null for an unknown function or id (HTTP 404). */
    private Object answer(String name, Map<String, String> p) {
        switch (name + "/" + p.getOrDefault("nns_func", "")) {
            case "n1_a/":
                return map("parameter_list", data.get("parameters"), "n3_a_3", url("n3_a_3"), "n7_a", url("n7_a"),
                        "n21_a", url("n21_a"), "n301_a", url("n301_a"));
            case "n3_a_3/":
                return epg();
            case "n3_a_d/get_media_assets_info":
                JsonObject asset = asset(p.get("nns_media_assets_id"));
                return map("category", asset == null ? new ArrayList<>() : asset.get("categories"));
            case "n3_a_d/get_media_assets_item_list":
                return channelList(p.get("nns_media_assets_id"), p.getOrDefault("nns_category_id", ""));
            case "n3_a_a/get_video_info":
                return videoInfo(p.get("nns_video_id"));
            case "n3_a_a/get_playbill":
                return playbill(p.get("nns_video_id"), number(p.get("nns_before_day"), GUIDE_DAYS_BEFORE), number(p.get("nns_after_day"), 0));
            case "n3_a_a/apply_play_video":
                return playUrl(p);
            case "n3_a_a/add_collect":
                return addCollect(p);
            case "n3_a_a/delete_collect":
                List<Map<String, String>> list = collectList(p);
                List<String> ids = Arrays.asList(p.getOrDefault("nns_collect_id", "").split(","));
                list.removeIf(item -> ids.contains(item.get("id")));
                return map("code", "0", "reson", "");
            case "n3_a_a/get_collect_list":
                return map("collect_list", collectList(p));
            case "n3_a_a/search_playbill":
                return search(p);
            case "n21_a/hot_word_list":
                List<JsonElement> words = new ArrayList<>();
                data.getAsJsonArray("hot_words").forEach(words::add);
                int from = number(p.get("nns_page_index"), 0) * number(p.get("nns_page_size"), 8);
                int to = Math.min(words.size(), from + number(p.get("nns_page_size"), 8));
                return map("count", words.size(), "hot_word_list", from < to ? words.subList(from, to) : new ArrayList<>());
            case "n7_a/get_ad_info_by_ad_pos":
                return ad(p.get("nns_ad_pos_id"));
            case "n301_a/get_sms_code":
                return smsCode(p.get("nns_phone_number"), p.get("nns_module_name"));
            case "n301_a/user_registe":
                return register(p);
            case "n301_a/check_mobile_user_v2":
                return login(p.get("nns_phone_number"), p.get("nns_password"));
            case "n301_a/modify_user_info":
                return modifyName(p.get("nns_phone_number"), decode(p.get("nns_user_name")));
            case "n301_a/modify_user_passwd":
                return modifyPassword(p);
            case "n301_a/reset_user_passwd":
                return resetPassword(p);
            default:
                return null;
        }
    }

    private Object epg() {
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("home").entrySet()) {
            List<Object> items = new ArrayList<>();
            for (JsonElement element : group.getValue().getAsJsonArray()) {
                items.add(homeItem(element.getAsJsonObject()));
            }
            // A page without items goes out without an item field.
            groups.add(map("id", group.getKey(), "name", group.getKey(),
                    "page", List.of(items.isEmpty() ? map("page", "1") : map("page", "1", "item", items))));
        }
        return map("metadata", map("data", map("group", groups)),
                "n3_a", map("n3_a_a", map("url", BASE + "/cms/n3_a_a.php?nns_tag=26"), "n3_a_d", url("n3_a_d")));
    }

    /** Copies a home item, turning image, page, days_ago and days_back into the fields the app reads. */
    private Map<String, Object> homeItem(JsonObject source) {
        Map<String, Object> item = new LinkedHashMap<>();
        LocalDate today = LocalDate.now();
        for (Map.Entry<String, JsonElement> field : source.entrySet()) {
            switch (field.getKey()) {
                case "image":
                    item.put("default_img", image(field.getValue().getAsString()));
                    break;
                case "page":
                    item.put("url", BASE + "/web/" + field.getValue().getAsString());
                    break;
                case "days_ago":
                    item.put("nns_day", today.minusDays(field.getValue().getAsInt()).format(DAY));
                    break;
                case "days_back":
                    item.put("nns_day_begin", today.minusDays(field.getValue().getAsInt()).format(DAY));
                    item.put("nns_day_end", today.format(DAY));
                    break;
                default:
                    item.put(field.getKey(), field.getValue());
            }
        }
        return item;
    }

    private Object channelList(String assetId, String categoryId) {
        List<Object> items = new ArrayList<>();
        JsonObject asset = asset(assetId);
        if (asset != null) {
            for (JsonElement element : asset.getAsJsonArray("channels")) {
                JsonObject channel = element.getAsJsonObject();
                if (categoryId.isEmpty() || channel.getAsJsonArray("categories").contains(new JsonPrimitive(categoryId))) {
                    String id = text(channel, "id");
                    items.add(map("id", id, "video_id", id, "name", text(channel, "name"), "desc", text(channel, "desc"),
                            "media_assets_id", assetId, "category_id", categoryId.isEmpty() ? category(channel) : categoryId,
                            "channel_index", String.valueOf(items.size() + 1), "video_type", 1, "ui_style", asset.get("ui_style"),
                            "index_count", 1, "img_h", image(id), "img_s", image(id), "img_v", image(id),
                            "img_small", image(id), "img_big", image(id), "img_normal", image(id)));
                }
            }
        }
        return map("item", items, "count_num", items.size(), "count_pages", 1);
    }

    private Object videoInfo(String videoId) {
        JsonObject channel = channel(videoId);
        if (channel == null) {
            return null;
        }
        List<Object> medias = new ArrayList<>();
        for (JsonElement quality : data.getAsJsonArray("qualities")) {
            medias.add(map("id", mediaId(videoId, quality.getAsString()), "type", quality.getAsString(), "state", "0"));
        }
        String name = text(channel, "name");
        return map("id", videoId, "name", name, "desc", text(channel, "desc"), "service_id", text(channel, "service_id"), "video_type", 1,
                "media_assets_id", assetOf(videoId), "category_id", category(channel),
                "img_h", image(videoId), "img_s", image(videoId), "img_v", image(videoId), "index_count", 1,
                "index_list", map("count_num", 1, "index", List.of(map("index", "0", "name", name, "time_len", 0, "media_list", medias))));
    }

    private Object playbill(String videoId, int before, int after) {
        if (channel(videoId) == null) {
            return null;
        }
        LocalDate today = LocalDate.now();
        LocalDateTime now = LocalDateTime.now();
        List<Object> days = new ArrayList<>();
        for (int offset = -before; offset <= after; offset++) {
            LocalDate day = today.plusDays(offset);
            List<Object> items = new ArrayList<>();
            for (JsonElement element : data.getAsJsonObject("sessions").getAsJsonArray(videoId)) {
                JsonObject session = element.getAsJsonObject();
                items.add(map("begin", text(session, "begin"), "time_len", text(session, "time_len"), "text", text(session, "text"),
                        "can_play", canPlay(day, text(session, "begin"), now)));
            }
            days.add(map("day", day.format(DAY), "item", items));
        }
        return map("pid", videoId, "video_id", videoId, "video_type", "1", "timezone", "8", "day", days);
    }

    private static int canPlay(LocalDate day, String begin, LocalDateTime now) {
        return day.atTime(LocalTime.parse(begin, TIME)).isAfter(now) ? 0 : 1;
    }

    /** The stream url: channel and media, plus day, begin and length for time-shift. */
    private Object playUrl(Map<String, String> p) {
        String videoId = p.get("nns_video_id");
        if (channel(videoId) == null) {
            return null;
        }
        String quality = null;
        for (JsonElement element : data.getAsJsonArray("qualities")) {
            String mediaId = mediaId(videoId, element.getAsString());
            if (quality == null && empty(p.get("nns_media_id")) || mediaId.equals(p.get("nns_media_id"))) {
                quality = element.getAsString();
            }
        }
        if (quality == null) {
            return null;
        }
        String mediaId = mediaId(videoId, quality);
        boolean timeShift = !empty(p.get("nns_day")) && !empty(p.get("nns_begin"));
        String url = BASE + "/live/" + videoId + "/" + mediaId + ".ts";
        if (timeShift) {
            url += "?day=" + p.get("nns_day") + "&begin=" + p.get("nns_begin") + "&time_len=" + p.getOrDefault("nns_time_len", "");
        }
        return map("url", url, "state", "0", "reason", "", "id", mediaId, "quality", quality, "filetype", "ts",
                "type", timeShift ? 1 : 0, "begin_time", timeShift ? p.get("nns_begin") : "", "time_len", timeShift ? p.get("nns_time_len") : "");
    }

    private List<Map<String, String>> collectList(Map<String, String> p) {
        return collects.computeIfAbsent(p.getOrDefault("nns_user_id", "") + "/" + p.getOrDefault("nns_collect_type", ""),
                key -> new ArrayList<>());
    }

    /** Adds the video to the user's list of that type; a video already there is updated in place. */
    private Object addCollect(Map<String, String> p) {
        String videoId = p.get("nns_video_id");
        JsonObject channel = channel(videoId);
        if (channel == null) {
            return map("state", 1);
        }
        List<Map<String, String>> list = collectList(p);
        Map<String, String> item = null;
        for (Map<String, String> old : list) {
            if (old.get("video_id").equals(videoId)) {
                item = old;
            }
        }
        if (item == null) {
            item = new LinkedHashMap<>();
            item.put("id", "clt" + (++serial));
            list.add(item);
        }
        String assetId = assetOf(videoId);
        item.put("video_id", videoId);
        item.put("video_name", empty(p.get("nns_video_name")) ? text(channel, "name") : p.get("nns_video_name"));
        item.put("video_type", p.getOrDefault("nns_video_type", "1"));
        item.put("type", p.get("nns_collect_type"));
        item.put("media_assets_id", assetId);
        item.put("category_id", empty(p.get("nns_category_id")) ? category(channel) : p.get("nns_category_id"));
        item.put("channel_mode_value", data.getAsJsonObject("assets").getAsJsonObject(assetId).get("ui_style").getAsString());
        item.put("video_img_h", image(videoId));
        item.put("video_img_s", image(videoId));
        item.put("video_img_v", image(videoId));
        item.put("video_index", p.getOrDefault("nns_video_index", "0"));
        item.put("ts_begin", p.getOrDefault("nns_tstv_begin_time", ""));
        item.put("ts_time_len", p.getOrDefault("nns_tstv_time_len", ""));
        item.put("played_time", p.getOrDefault("nns_played_time_len", "0"));
        item.put("time_len", p.getOrDefault("view_len", "0"));
        item.put("collect_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        return map("state", 0, "id", item.get("id"));
    }

    /** Sessions of the asset's channels whose text holds the key, on guide days within [begin, end]. */
    private Object search(Map<String, String> p) {
        String key = decode(p.getOrDefault("nns_search_key", ""));
        String dayBegin = p.getOrDefault("nns_day_begin", "");
        String dayEnd = p.getOrDefault("nns_day_end", "");
        LocalDateTime now = LocalDateTime.now();
        List<Object> items = new ArrayList<>();
        JsonObject asset = asset(p.getOrDefault("nns_media_assets_id", ""));
        for (int offset = -GUIDE_DAYS_BEFORE; asset != null && offset <= 0; offset++) {
            LocalDate day = LocalDate.now().plusDays(offset);
            String dayText = day.format(DAY);
            if (!dayBegin.isEmpty() && dayText.compareTo(dayBegin) < 0 || !dayEnd.isEmpty() && dayText.compareTo(dayEnd) > 0) {
                continue;
            }
            for (JsonElement element : asset.getAsJsonArray("channels")) {
                JsonObject channel = element.getAsJsonObject();
                for (JsonElement sessionElement : data.getAsJsonObject("sessions").getAsJsonArray(text(channel, "id"))) {
                    JsonObject session = sessionElement.getAsJsonObject();
                    if (text(session, "text").contains(key)) {
                        items.add(map("video_id", text(channel, "id"), "video_type", 1, "video_name", text(channel, "name"),
                                "day", dayText, "begin", text(session, "begin"), "text", text(session, "text"),
                                "summary", "", "time_len", text(session, "time_len"), "can_play", canPlay(day, text(session, "begin"), now)));
                    }
                }
            }
        }
        return map("item", items, "timezone", 8, "count_num", items.size(), "count_pages", items.isEmpty() ? 0 : 1);
    }

    private Object ad(String position) {
        if (!data.getAsJsonObject("ads").has(position)) {
            return map();
        }
        JsonObject ad = data.getAsJsonObject("ads").getAsJsonObject(position);
        List<Object> images = new ArrayList<>();
        for (JsonElement name : ad.getAsJsonArray("images")) {
            images.add(map("url", image(name.getAsString())));
        }
        return map("ad_info", map("id", text(ad, "id"), "name", text(ad, "name"),
                "image_list", map("images", images, "action", "", "alpha", 0, "scale", 0, "interval", ad.get("interval"))));
    }

    private Object smsCode(String phone, String module) {
        if (empty(phone)) {
            return fail("手机号不能为空");
        }
        if ("user_registe".equals(module) && users.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if ("reset_user_passwd".equals(module) && !users.containsKey(phone)) {
            return fail("该手机号未注册");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        String id = "sms" + (++serial);
        smsCodes.put(id, new String[]{phone, module, code});
        lastSmsCodes.put(phone, code);
        System.out.println("[portal] SMS to " + phone + " (" + module + "): " + code);
        return map("state", 0, "sms_code_id", id);
    }

    /** True, and the code used up, when the code and its id were sent to this phone for this module. */
    private boolean takeSmsCode(Map<String, String> p, String module) {
        String[] sms = smsCodes.get(p.get("nns_sms_code_id"));
        if (sms != null && sms[0].equals(p.get("nns_phone_number")) && sms[1].equals(module) && sms[2].equals(p.get("nns_sms_code"))) {
            smsCodes.remove(p.get("nns_sms_code_id"));
            return true;
        }
        return false;
    }

    private Object register(Map<String, String> p) {
        String phone = p.get("nns_phone_number");
        if (empty(phone) || users.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if (!takeSmsCode(p, "user_registe")) {
            return fail("验证码错误");
        }
        addUser(phone, p.get("nns_password"), decode(p.get("nns_user_name")));
        return login(phone, p.get("nns_password"));
    }

    private Object login(String phone, String password) {
        User user = users.get(phone);
        if (user == null) {
            return fail("用户不存在");
        }
        if (!user.password.equals(password)) {
            return fail("密码错误");
        }
        user.token = "tk" + (++serial);
        return userAnswer(phone, user);
    }

    private Object modifyName(String phone, String name) {
        User user = users.get(phone);
        if (user == null) {
            return fail("用户不存在");
        }
        if (empty(name)) {
            return fail("昵称不能为空");
        }
        user.name = name;
        return userAnswer(phone, user);
    }

    private Object modifyPassword(Map<String, String> p) {
        User user = users.get(p.get("nns_phone_number"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (!user.password.equals(p.get("nns_password_old"))) {
            return fail("原密码错误");
        }
        if (!takeSmsCode(p, "reset_user_passwd")) {
            return fail("验证码错误");
        }
        user.password = p.get("nns_password_new");
        return userAnswer(p.get("nns_phone_number"), user);
    }

    private Object resetPassword(Map<String, String> p) {
        User user = users.get(p.get("nns_phone_number"));
        if (user == null) {
            return fail("该手机号未注册");
        }
        if (!takeSmsCode(p, "reset_user_passwd")) {
            return fail("验证码错误");
        }
        user.password = p.get("nns_password_new");
        return userAnswer(p.get("nns_phone_number"), user);
    }

    private static Object userAnswer(String phone, User user) {
        return map("state", 0, "id", phone, "name", user.name, "token", user.token);
    }

    private static Object fail(String reason) {
        return map("state", 1, "reasion", reason);
    }

    private JsonObject asset(String assetId) {
        JsonObject assets = data.getAsJsonObject("assets");
        return assetId != null && assets.has(assetId) ? assets.getAsJsonObject(assetId) : null;
    }

    /** The asset holding the channel, or null. */
    private String assetOf(String videoId) {
        for (Map.Entry<String, JsonElement> asset : data.getAsJsonObject("assets").entrySet()) {
            for (JsonElement channel : asset.getValue().getAsJsonObject().getAsJsonArray("channels")) {
                if (text(channel.getAsJsonObject(), "id").equals(videoId)) {
                    return asset.getKey();
                }
            }
        }
        return null;
    }

    private JsonObject channel(String videoId) {
        String assetId = assetOf(videoId);
        if (assetId == null) {
            return null;
        }
        for (JsonElement channel : asset(assetId).getAsJsonArray("channels")) {
            if (text(channel.getAsJsonObject(), "id").equals(videoId)) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    private static String category(JsonObject channel) {
        return channel.getAsJsonArray("categories").get(0).getAsString();
    }

    private static String mediaId(String videoId, String quality) {
        return videoId + "_" + quality.toLowerCase();
    }

    private static Map<String, String> url(String name) {
        return map("url", BASE + "/cms/" + name + ".php");
    }

    private static String image(String name) {
        return BASE + "/img/" + name + ".png";
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... keysAndValues) {
        Map<String, V> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }

    private static String addressOf(String host) {
        try {
            return java.net.InetAddress.getByName(host).getHostAddress();
        } catch (IOException e) {
            return "127.0.0.1";
        }
    }
}

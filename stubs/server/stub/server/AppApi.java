/*
 * Keeps all server state in this object's fields, so that state lasts as long as the AppApi
 * instance and starts empty with it. The routes map sends each request path to a handler that
 * answers through Request.json. Package-private methods such as records, reply and setUpdate let
 * tests read and change that state.
 */
package stub.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The endpoints of the app's ApiService that its models call (the _rsa forms and home/redpacket),
 * with what the app sends kept in memory: devices, results, comments, error reports, feedback and
 * replies, users with their profiles and avatars, usage events. Answers are computed from that
 * store and carry the fields the beans read: status 1 is success; status 0 carries error_code
 * (3010: ident or token not valid, 3004/3005: phone or WeChat account taken, 3006: SMS code wrong,
 * 3007/3009: check code wrong or missing, 3008: no WeChat code, 1001/1002: data or sign refused,
 * 1003: a field missing, 4002: order unpaid, 5001: no red packet). Billing creates orders that
 * stay unpaid.
 */
final class AppApi {

    interface Route {
        void handle(Request r, Map<String, String> q) throws IOException;
    }

    /**
     * Medal groups in the order of AchievementAdapter's titles; a level's medal_lev is
     * (group + 1) * 100 + level, e.g. 101 for the first result, 204 for 500 Mbit/s.
     */
    private static final String[] MEDAL_NAMES = {"玩家勋章", "网速勋章", "登录勋章", "城市勋章"};
    private static final String[] MEDAL_KEYS = {"count_medal", "speed_medal", "login_medal", "region_medal"};
    private static final int COUNT = 0, SPEED = 1, LOGIN = 2, REGION = 3;
    /** thresholds per group: results, best download in Mbit/s, logins, cities */
    private static final double[][] MEDAL_STEPS = {{1, 10, 50, 100}, {10, 50, 100, 500}, {1, 7, 30, 100}, {1, 3, 10, 30}};
    private static final String[] NET_CLASSES = {"all", "wifi", "5g", "4g", "3g", "2g"};
    private static final int TOP_SIZE = 20;
    private static final int FEEDBACK_PAGE = 10;

    static final class Device {
        int id;
        String imei = "", brand = "", model = "", version = "", softVersion = "";
    }

    static final class User {
        int id, deviceId;
        String mobile = "", openid = "", token = "", fromType = "0";
        String nickname = "", avatar = "", sex = "0", birthday = "";
        String areaId = "", regionId = "", cityId = "", districtId = "";
        String imei = "", brand = "", model = "", softVersion = "", osVersion = "", lastLoginIp = "";
        long addTime;
        final List<Long> logins = new ArrayList<>();
    }

    static final class Result {
        int id, userId;
        String imei, network, netClass, region, city, address, deviceName;
        double down, up, lat, lng;
        long time, score, rank;
        Map<String, String> fields;
    }

    static final class Feedback {
        int id;
        String imei, content, reply = "";
        long time, replyTime;
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final long startedAt = System.currentTimeMillis() / 1000;
    private int nextDevice = 1, nextUser = 1, nextResult = 1, nextComment = 1, nextFeedback = 1, nextAvatar = 1;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Result> results = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private final Map<String, Long> events = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> checkCodes = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    /** Orders created by unifiedorder/rewardorder; none is ever paid. */
    private int orders;
    private int serverVersion = 0;
    private boolean forceUpdate = false;
    private String updateUrl = "", updateMessage = "";

    final Map<String, Route> routes = new HashMap<>();

    AppApi(StubServer server) {
        this.server = server;
        routes.put("/register/v2_rsa", this::register);
        routes.put("/upload_result/v2_rsa", this::uploadResult);
        routes.put("/near/index_rsa", this::near);
        routes.put("/ads/index_rsa", this::ads);
        routes.put("/top/network_rsa", this::top);
        routes.put("/my/footmark_rsa", this::footmark);
        routes.put("/user/send_code_rsa", this::sendCode);
        routes.put("/user/smscaptcha_rsa", this::smscaptcha);
        routes.put("/user/login_rsa", this::login);
        routes.put("/home/logout_rsa", this::logout);
        routes.put("/home/bind_account_rsa", this::bindAccount);
        routes.put("/comment/index_rsa", this::comment);
        routes.put("/feedback/index_rsa", this::feedback);
        routes.put("/feedback/get_list_rsa", this::feedbackList);
        routes.put("/feedback/new_reply_rsa", this::newReply);
        routes.put("/home/upload_avatar_rsa", this::uploadAvatar);
        routes.put("/home/update_user_rsa", this::updateUser);
        routes.put("/home/del_user_rsa", this::delUser);
        routes.put("/check_update/index_rsa", this::checkUpdate);
        routes.put("/error/index_rsa", this::error);
        routes.put("/api/index_rsa", this::ipInfo);
        routes.put("/event_all/index_rsa", this::events);
        routes.put("/home/package_rsa", this::vipPackages);
        routes.put("/home/unifiedorder_rsa", this::order);
        routes.put("/home/orderquery_rsa", this::orderQuery);
        routes.put("/home/reward_rsa", this::rewardPackages);
        routes.put("/home/rewardorder_rsa", this::order);
        routes.put("/home/rewardquery_rsa", this::orderQuery);
        routes.put("/home/rewardquerylist_rsa", this::rewardQueryList);
        routes.put("/home/medal_list_rsa", this::medals);
        routes.put("/home/redpacket", this::redPacket);
    }

    /** The answer to a request whose data or sign was refused, with the fields its caller reads. */
    Map<String, Object> refused(Request r) {
        Map<String, Object> answer = fail(r.error, r.error.equals(Request.BAD_SIGN) ? "sign error" : "data error");
        if (r.path.equals("/near/index_rsa")) {
            answer.put("data", new ArrayList<>());
        } else if (r.path.equals("/top/network_rsa")) {
            answer.put("data", topData("", new ArrayList<Result>()));
        } else if (r.path.equals("/feedback/new_reply_rsa")) {
            answer.put("has_new_reply", "0");
            answer.put("last_reply_time", "0");
        }
        return answer;
    }

    // ---- device, results, rank ----

    private synchronized void register(Request r, Map<String, String> q) throws IOException {
        Device device = device(get(q, "device_imei"));
        device.brand = get(q, "device_brand");
        device.model = get(q, "device_type");
        device.version = get(q, "device_version");
        device.softVersion = get(q, "soft_version");
        User user = auth(q);
        if (user != null) {
            link(user, device);
        }
        record("register", q);
        String base = r.baseUrl();
        List<Map<String, Object>> downloads = Arrays.asList(
                map("server_id", "1", "url", base + SpeedLine.DOWNLOAD_PATH + "?sid=1"),
                map("server_id", "2", "url", base + SpeedLine.DOWNLOAD_PATH + "?sid=2"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ping_url", r.localIp());
        data.put("upload_url", Collections.singletonList(map("server_id", "2", "url", base + SpeedLine.UPLOAD_PATH)));
        data.put("upload_url2", new ArrayList<>());
        data.put("upload_url3", new ArrayList<>());
        data.put("download_url", downloads);
        data.put("download_url2", downloads);
        data.put("last_update", Long.toString(startedAt));
        data.put("server_name", r.localIp());
        data.put("device_id", Integer.toString(device.id));
        Map<String, Object> answer = ok();
        answer.put("data", data);
        answer.put("need_use_code", 0);
        answer.put("need_update", 0);
        answer.put("ads", map("start_date", "", "end_date", "", "link_url", "", "img_url", "", "is_show", 0));
        answer.put("myad", map("is_show", 0, "img_min_url", "", "img_url", "", "link_url", ""));
        answer.put("mguser", map("id", "", "mobile", "", "status", 0));
        answer.put("activity", map("id", "0", "name", "", "img_url", "", "link", "", "start_time", "", "end_time", ""));
        answer.put("v2Upload", true);
        r.json(answer);
    }

    /**
     * Stores the result; its score is download + upload (kbit/s), its rank and the share it beats
     * are taken among the stored results of the same network type.
     */
    private synchronized void uploadResult(Request r, Map<String, String> q) throws IOException {
        Result result = new Result();
        result.id = nextResult++;
        result.imei = get(q, "device_imei");
        User user = auth(q);
        result.userId = user != null ? user.id : 0;
        result.network = get(q, "device_network");
        result.netClass = netClass(result.network);
        result.down = number(q, "download_value");
        result.up = number(q, "upload_value");
        result.lat = number(q, "device_lat");
        result.lng = number(q, "device_lng");
        result.region = get(q, "region_name");
        result.city = get(q, "city_name");
        result.address = get(q, "test_address");
        result.time = System.currentTimeMillis();
        result.score = Math.round(result.down + result.up);
        Device device = devices.get(result.imei);
        result.deviceName = device != null && !device.model.isEmpty() ? device.model : "UNKNOWN";
        result.fields = new LinkedHashMap<>(q);
        results.add(result);
        record("result", q);

        int same = 0, higher = 0, lower = 0, ofDevice = 0, ofUser = 0;
        for (Result other : results) {
            if (other.netClass.equals(result.netClass)) {
                same++;
                higher += other.score > result.score ? 1 : 0;
                lower += other.score < result.score ? 1 : 0;
            }
            ofDevice += other.imei.equals(result.imei) ? 1 : 0;
            ofUser += user != null ? (other.userId == user.id ? 1 : 0) : (other.imei.equals(result.imei) ? 1 : 0);
        }
        result.rank = higher + 1;
        double percent = same > 1 ? 100.0 * lower / (same - 1) : 0;

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ip", r.remoteIp());
        data.put("rate", Long.toString(result.score));
        data.put("test_count", ofDevice);
        data.put("test_user_count", ofUser);
        data.put("ads", map("start_date", "", "end_date", "", "link_url", "", "amount", 0, "is_show", 0));
        data.put("rdid", result.id);
        data.put("animate", percent >= 90 ? "1" : percent >= 60 ? "2" : percent >= 30 ? "3" : "4");
        data.put("event_status", 0);
        data.put("event_open_share", 0);
        data.put("percent", String.format(Locale.ROOT, "%.2f", percent));
        data.put("isp_name", "未知");
        data.put("rank", Long.toString(result.rank));
        data.put("test_time", time(result.time));
        data.put("share_url", r.baseUrl() + "share/" + result.id);
        data.put("test_address", result.address);
        data.put("device_name", result.deviceName);
        data.put("red_packet_token", "");
        Map<String, Object> answer = ok();
        answer.put("data", data);
        r.json(answer);
    }

    /** Stored results within distance (km) of the place, of the asked network type, nearest first. */
    private synchronized void near(Request r, Map<String, String> q) throws IOException {
        double lat = number(q, "device_lat"), lng = number(q, "device_lng"), km = number(q, "distance");
        String wanted = netClass(get(q, "network"));
        List<Object[]> found = new ArrayList<>();
        for (Result result : results) {
            if (result.lat == 0 && result.lng == 0) {
                continue; // no place known
            }
            double distance = distanceKm(lat, lng, result.lat, result.lng);
            if (distance <= km && (get(q, "network").equalsIgnoreCase("ALL") || result.netClass.equals(wanted))) {
                found.add(new Object[]{distance, result});
            }
        }
        found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Object[] item : found.subList(0, Math.min(found.size(), 100))) {
            Result result = (Result) item[1];
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("rdid", Integer.toString(result.id));
            point.put("lat", Double.toString(result.lat));
            point.put("lng", Double.toString(result.lng));
            point.put("ping_value", get(result.fields, "ping_value"));
            point.put("download_value", get(result.fields, "download_value"));
            point.put("upload_value", get(result.fields, "upload_value"));
            point.put("test_time", time(result.time));
            point.put("device_network", result.network);
            point.put("rate", Long.toString(result.score));
            point.put("isp_id", "0");
            point.put("test_address", result.address);
            point.put("device_name", result.deviceName);
            point.put("distance", String.format(Locale.ROOT, "%.2f", (Double) item[0]));
            point.put("rank", Long.toString(result.rank));
            point.put("server_name", r.localIp());
            point.put("isp_name", "未知");
            data.add(point);
        }
        Map<String, Object> answer = ok();
        answer.put("data", data);
        answer.put("near_distance", (int) Math.round(km * 1000));
        r.json(answer);
    }

    /** Each device's best result per network type, top first, and the asking device's own place. */
    private synchronized void top(Request r, Map<String, String> q) throws IOException {
        Map<String, Object> answer = ok();
        answer.put("data", topData(get(q, "device_imei"), results));
        r.json(answer);
    }

    private Map<String, Object> topData(String imei, List<Result> all) {
        Map<String, Object> rows = new LinkedHashMap<>();
        Map<String, Object> me = new LinkedHashMap<>();
        for (String netClass : NET_CLASSES) {
            Map<String, Result> best = new LinkedHashMap<>();
            for (Result result : all) {
                Result old = best.get(result.imei);
                if ((netClass.equals("all") || result.netClass.equals(netClass)) && (old == null || result.score > old.score)) {
                    best.put(result.imei, result);
                }
            }
            List<Result> ranked = new ArrayList<>(best.values());
            ranked.sort((a, b) -> a.score != b.score ? Long.compare(b.score, a.score) : Long.compare(a.time, b.time));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < ranked.size(); i++) {
                Map<String, Object> bean = rankBean(ranked.get(i), i + 1, imei);
                if (i < TOP_SIZE) {
                    list.add(bean);
                }
                if (ranked.get(i).imei.equals(imei)) {
                    me.put(netClass, bean);
                }
            }
            rows.put(netClass, list);
        }
        return map("rows", rows, "me", me);
    }

    private Map<String, Object> rankBean(Result result, int rank, String imei) {
        Device device = devices.get(result.imei);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("rank", Integer.toString(rank));
        bean.put("download_value", get(result.fields, "download_value"));
        bean.put("upload_value", get(result.fields, "upload_value"));
        bean.put("rate", Long.toString(result.score));
        bean.put("isp_name", "未知");
        bean.put("network", result.network);
        bean.put("time", time(result.time));
        bean.put("brand", device != null ? device.brand : "");
        bean.put("model", device != null ? device.model : "");
        bean.put("distance", "");
        bean.put("device_name", result.deviceName);
        bean.put("device_id", device != null ? Integer.toString(device.id) : "");
        bean.put("is_me", result.imei.equals(imei) ? 1 : 0);
        return bean;
    }

    /** The user's results counted per city, grouped by region. */
    private synchronized void footmark(Request r, Map<String, String> q) throws IOException {
        User user = signedIn(r, q);
        if (user == null) {
            return;
        }
        Map<String, Map<String, Integer>> regions = new LinkedHashMap<>();
        for (Result result : results) {
            if (result.userId == user.id) {
                Map<String, Integer> cities = regions.computeIfAbsent(orUnknown(result.region), k -> new LinkedHashMap<>());
                cities.merge(orUnknown(result.city), 1, Integer::sum);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        int cityId = 1;
        for (Map.Entry<String, Map<String, Integer>> region : regions.entrySet()) {
            List<Map<String, Object>> children = new ArrayList<>();
            int total = 0;
            for (Map.Entry<String, Integer> city : region.getValue().entrySet()) {
                children.add(map("id", Integer.toString(cityId++), "name", city.getKey(), "total", city.getValue().toString()));
                total += city.getValue();
            }
            rows.add(map("children", children, "name", region.getKey(), "region_name", region.getKey(), "total", Integer.toString(total)));
        }
        Map<String, Object> answer = ok();
        answer.put("data", map("rows", rows));
        r.json(answer);
    }

    /** Medal levels reached by the user's results and logins, with their holders counted. */
    private synchronized void medals(Request r, Map<String, String> q) throws IOException {
        User user = signedIn(r, q);
        if (user == null) {
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (int group = 0; group < MEDAL_KEYS.length; group++) {
            long[] mine = medalTimes(user, group);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int level = 0; level < mine.length; level++) {
                if (mine[level] == 0) {
                    continue;
                }
                int total = 0, rank = 1;
                for (User other : users) {
                    long reached = medalTimes(other, group)[level];
                    if (reached != 0) {
                        total++;
                        rank += reached < mine[level] || (reached == mine[level] && other.id < user.id) ? 1 : 0;
                    }
                }
                rows.add(map("medal_lev", Integer.toString((group + 1) * 100 + level + 1), "add_time", time(mine[level]),
                        "medal_rank", rank, "medal_total", total));
            }
            data.put(MEDAL_KEYS[group], map("name", MEDAL_NAMES[group], "medal_cls", rows.size(), "row", rows));
        }
        Map<String, Object> answer = ok();
        answer.put("data", data);
        r.json(answer);
    }

    /** When the user reached each level of the group (0: not reached). */
    private long[] medalTimes(User user, int group) {
        double[] steps = MEDAL_STEPS[group];
        long[] reached = new long[steps.length];
        List<Long> times = new ArrayList<>();
        if (group == LOGIN) {
            times.addAll(user.logins);
        } else {
            double best = 0;
            Set<String> cities = new HashSet<>();
            for (Result result : results) {
                if (result.userId != user.id) {
                    continue;
                }
                if (group == SPEED && result.down / 1024 > best) {
                    best = result.down / 1024;
                    for (int level = 0; level < steps.length; level++) {
                        if (best >= steps[level] && reached[level] == 0) {
                            reached[level] = result.time;
                        }
                    }
                }
                if (group == COUNT || (group == REGION && !result.city.isEmpty() && cities.add(result.city))) {
                    times.add(result.time);
                }
            }
        }
        for (int level = 0; group != SPEED && level < steps.length; level++) {
            if (times.size() >= steps[level]) {
                reached[level] = times.get((int) steps[level] - 1);
            }
        }
        return reached;
    }

    // ---- sign-in (stand-in: codes are logged and kept, no SMS or WeChat is reached) ----

    private synchronized void sendCode(Request r, Map<String, String> q) throws IOException {
        String mobile = get(q, "mobile");
        if (mobile.isEmpty()) {
            r.json(fail("1003", "mobile missing"));
            return;
        }
        int code = 100000 + random.nextInt(900000);
        checkCodes.put(mobile, Integer.toString(code));
        server.log("check code for " + mobile + ": " + code);
        Map<String, Object> answer = ok();
        answer.put("data", "");
        answer.put("code", code);
        r.json(answer);
    }

    /**
     * Sends (here: keeps and logs) an SMS code. While an unused SMS code waits for this mobile, a
     * request without a code field is refused with 3009; with a code field, that check code must match.
     */
    private synchronized void smscaptcha(Request r, Map<String, String> q) throws IOException {
        String mobile = get(q, "mobile");
        if (mobile.isEmpty()) {
            r.json(fail("1003", "mobile missing"));
            return;
        }
        if (!q.containsKey("code") && smsCodes.containsKey(mobile)) {
            r.json(fail("3009", "check code needed"));
            return;
        }
        if (q.containsKey("code")) {
            if (get(q, "code").isEmpty()) {
                r.json(fail("3009", "check code missing"));
                return;
            }
            if (!get(q, "code").equals(checkCodes.get(mobile))) {
                r.json(fail("3007", "check code wrong"));
                return;
            }
            checkCodes.remove(mobile);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        server.log("SMS code for " + mobile + ": " + code);
        Map<String, Object> answer = ok();
        answer.put("data", "");
        r.json(answer);
    }

    private synchronized void login(Request r, Map<String, String> q) throws IOException {
        User user;
        if (q.containsKey("open_code")) {
            if (get(q, "open_code").isEmpty()) {
                r.json(fail("3008", "third-party login failed"));
                return;
            }
            String openid = openId(get(q, "open_code"));
            user = find(u -> u.openid.equals(openid));
            if (user == null) {
                user = newUser();
                user.openid = openid;
                user.fromType = "1";
            }
        } else {
            String mobile = get(q, "mobile");
            if (!useSmsCode(mobile, get(q, "code"))) {
                r.json(fail("3006", "SMS code wrong"));
                return;
            }
            user = find(u -> u.mobile.equals(mobile));
            if (user == null) {
                user = newUser();
                user.mobile = mobile;
            }
        }
        user.token = AuthCodec.md5(random.nextLong() + ":" + System.nanoTime());
        user.logins.add(System.currentTimeMillis());
        user.lastLoginIp = r.remoteIp();
        user.imei = get(q, "device_imei");
        Device device = devices.get(user.imei);
        if (device != null) {
            link(user, device);
        }
        Map<String, Object> answer = ok();
        answer.put("data", "");
        answer.put("token", user.token);
        answer.put("userInfo", userInfo(user));
        r.json(answer);
    }

    private synchronized void logout(Request r, Map<String, String> q) throws IOException {
        User user = signedIn(r, q);
        if (user == null) {
            return;
        }
        user.token = "";
        r.json(done());
    }

    /** type 1 binds a phone (with its SMS code), type 2 a WeChat account. */
    private synchronized void bindAccount(Request r, Map<String, String> q) throws IOException {
        User user = signedIn(r, q);
        if (user == null) {
            return;
        }
        if (get(q, "type").equals("1")) {
            String mobile = get(q, "mobile");
            if (find(u -> u != user && u.mobile.equals(mobile)) != null) {
                r.json(fail("3004", "phone already registered"));
                return;
            }
            if (!useSmsCode(mobile, get(q, "code"))) {
                r.json(fail("3006", "SMS code wrong"));
                return;
            }
            user.mobile = mobile;
        } else if (get(q, "type").equals("2")) {
            if (get(q, "open_code").isEmpty()) {
                r.json(fail("3008", "open id error"));
                return;
            }
            String openid = openId(get(q, "open_code"));
            if (find(u -> u != user && u.openid.equals(openid)) != null) {
                r.json(fail("3005", "WeChat account already registered"));
                return;
            }
            user.openid = openid;
        } else {
            r.json(fail("1003", "type missing"));
            return;
        }
        r.json(done());
    }

    // ---- profile ----

    private synchronized void uploadAvatar(Request r, Map<String, String> q) throws IOException {
        User user = signedIn(r, q);
        if (user == null) {
            return;
        }
        Request.Part part = r.parts.get("avatar");
        if (part == null || part.data.length == 0) {
            r.json(fail("1003", "avatar missing"));
            return;
        }
        String ext = part.fileName != null && part.fileName.contains(".")
                ? part.fileName.substring(part.fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "jpg";
        String name = user.id + "_" + nextAvatar++ + "." + ext;
        avatars.put(name, part.data);
        user.avatar = r.baseUrl() + "avatar/" + name;
        Map<String, Object> answer = done();
        answer.put("avatar", user.avatar);
        r.json(answer);
    }

    /** GET avatar/{name}: an uploaded avatar. */
    synchronized byte[] avatar(String name) {
        return avatars.get(name);
    }

    private synchronized void updateUser(Request r, Map<String, String> q) throws IOException {
        User user = signedIn(r, q);
        if (user == null) {
            return;
        }
        user.nickname = get(q, "nickname");
        user.avatar = get(q, "avatar");
        user.sex = get(q, "sex");
        user.birthday = get(q, "birthday");
        user.areaId = get(q, "area_id");
        user.regionId = get(q, "region_id");
        user.cityId = get(q, "city_id");
        user.districtId = get(q, "district_id");
        r.json(done());
    }

    private synchronized void delUser(Request r, Map<String, String> q) throws IOException {
        User user = signedIn(r, q);
        if (user == null) {
            return;
        }
        users.remove(user);
        avatars.keySet().removeIf(name -> name.startsWith(user.id + "_"));
        r.json(done());
    }

    // ---- reports ----

    private synchronized void comment(Request r, Map<String, String> q) throws IOException {
        int id = nextComment++;
        Map<String, String> comment = new LinkedHashMap<>(q);
        comment.put("comment_id", Integer.toString(id));
        record("comment", comment);
        Map<String, Object> answer = ok();
        answer.put("comment_id", id);
        r.json(answer);
    }

    private synchronized void error(Request r, Map<String, String> q) throws IOException {
        record("error", q);
        r.json(done());
    }

    /** The body holds "code<TAB>count" lines; the counts are added up per code. */
    private synchronized void events(Request r, Map<String, String> q) throws IOException {
        String text = new String(r.body, StandardCharsets.UTF_8);
        for (String line : text.split("\n")) {
            String[] item = line.trim().split("\t");
            if (item.length == 2 && item[1].trim().matches("\\d+")) {
                events.merge(item[0].trim(), Long.parseLong(item[1].trim()), Long::sum);
            }
        }
        Map<String, String> event = new LinkedHashMap<>(q);
        event.put("body", text);
        record("event", event);
        r.json(done());
    }

    // ---- feedback ----

    /** feedback_content comes Base64 encoded (FeedbackPresenter); it is kept as the text. */
    private synchronized void feedback(Request r, Map<String, String> q) throws IOException {
        Feedback item = new Feedback();
        item.id = nextFeedback++;
        item.imei = get(q, "device_imei");
        try {
            item.content = new String(Base64.getDecoder().decode(get(q, "feedback_content")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            item.content = get(q, "feedback_content");
        }
        item.time = System.currentTimeMillis();
        feedback.add(item);
        record("feedback", q);
        Map<String, Object> answer = ok();
        answer.put("data", Integer.toString(item.id));
        r.json(answer);
    }

    /** The device's feedback, newest first, by pages; last_reply_time moves to its newest reply. */
    private synchronized void feedbackList(Request r, Map<String, String> q) throws IOException {
        List<Feedback> mine = new ArrayList<>();
        long last = (long) number(q, "last_reply_time");
        for (Feedback item : feedback) {
            if (item.imei.equals(get(q, "device_imei"))) {
                mine.add(0, item);
                last = Math.max(last, item.replyTime);
            }
        }
        int page = Math.max(1, (int) number(q, "page"));
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = (page - 1) * FEEDBACK_PAGE; i < Math.min(mine.size(), page * FEEDBACK_PAGE); i++) {
            Feedback item = mine.get(i);
            data.add(map("fid", Integer.toString(item.id), "date_time", time(item.time), "feedback_content", item.content,
                    "reply_time", item.replyTime == 0 ? "" : Long.toString(item.replyTime),
                    "is_reply", item.replyTime == 0 ? "0" : "1", "reply_content", item.reply));
        }
        Map<String, Object> answer = ok();
        answer.put("data", data);
        answer.put("total", Integer.toString(mine.size()));
        answer.put("last_reply_time", Long.toString(last));
        answer.put("page_size", FEEDBACK_PAGE);
        r.json(answer);
    }

    private synchronized void newReply(Request r, Map<String, String> q) throws IOException {
        long last = (long) number(q, "last_reply_time");
        boolean news = false;
        for (Feedback item : feedback) {
            news |= item.imei.equals(get(q, "device_imei")) && item.replyTime > last;
        }
        Map<String, Object> answer = ok();
        answer.put("data", "");
        answer.put("has_new_reply", news ? "1" : "0");
        answer.put("last_reply_time", Long.toString(last));
        r.json(answer);
    }

    /** An answer to feedback fid, as its reader would write it; false when there is no such feedback. */
    synchronized boolean reply(int fid, String content) {
        for (Feedback item : feedback) {
            if (item.id == fid) {
                item.reply = content;
                item.replyTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    // ---- update, IP, ads ----

    synchronized void setUpdate(int version, boolean force, String downloadUrl, String message) {
        serverVersion = version;
        forceUpdate = force;
        updateUrl = downloadUrl;
        updateMessage = message;
    }

    private synchronized void checkUpdate(Request r, Map<String, String> q) throws IOException {
        Map<String, Object> answer = ok();
        answer.put("data", map("force_update", forceUpdate ? "1" : "0", "server_version", Integer.toString(serverVersion),
                "download_url", updateUrl, "update_message", updateMessage));
        r.json(answer);
    }

    /** The caller's address; with no address database here only its kind is known. */
    private void ipInfo(Request r, Map<String, String> q) throws IOException {
        String ip = r.remoteIp();
        String isp = "未知";
        try {
            InetAddress address = InetAddress.getByName(ip);
            isp = address.isLoopbackAddress() ? "本机" : address.isSiteLocalAddress() || address.isLinkLocalAddress() ? "局域网" : isp;
        } catch (UnknownHostException e) {
            // stays unknown
        }
        Map<String, Object> answer = ok();
        answer.put("data", map("add_time", time(System.currentTimeMillis()), "area", "", "area_id", "", "city", "", "city_id", "",
                "country", isp, "country_id", "", "county", "", "county_id", "", "id", "0", "ip", ip, "isp", isp, "isp_id", "",
                "region", "", "region_id", ""));
        r.json(answer);
    }

    private void ads(Request r, Map<String, String> q) throws IOException {
        Map<String, Object> answer = ok();
        answer.put("data", map("rows", new ArrayList<>()));
        r.json(answer);
    }

    // ---- billing: packages are listed, nothing can be paid ----

    private synchronized void vipPackages(Request r, Map<String, String> q) throws IOException {
        packages(r, q, new String[][]{{"1", "月度会员", "6.00", "1"}, {"2", "季度会员", "15.00", "3"}, {"3", "年度会员", "50.00", "12"}});
    }

    private synchronized void rewardPackages(Request r, Map<String, String> q) throws IOException {
        packages(r, q, new String[][]{{"1", "打赏", "1.00", "1"}, {"2", "打赏", "5.00", "3"}, {"3", "打赏", "10.00", "6"}, {"4", "打赏", "30.00", "12"}});
    }

    private void packages(Request r, Map<String, String> q, String[][] catalogue) throws IOException {
        if (signedIn(r, q) == null) {
            return;
        }
        String created = time(startedAt * 1000);
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] item : catalogue) {
            data.add(map("id", item[0], "name", item[1], "price", item[2], "duration", item[3], "indate", "",
                    "create_time", created, "update_time", created, "opt_uid", "0", "remark", "", "deleted", "0"));
        }
        Map<String, Object> answer = ok();
        answer.put("data", data);
        r.json(answer);
    }

    private synchronized void order(Request r, Map<String, String> q) throws IOException {
        if (signedIn(r, q) == null) {
            return;
        }
        // The order is created; no payment ever reaches it, so its query answers unpaid.
        String prepayId = "prepay" + ++orders + "-" + Long.toHexString(System.nanoTime());
        Map<String, Object> answer = ok();
        String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String[] fields = {"appid", "stub", "data", "", "noncestr", nonce, "package", "Sign=WXPay",
                "partnerid", "stub", "prepayid", prepayId};
        for (int i = 0; i < fields.length; i += 2) {
            answer.put(fields[i], fields[i + 1]);
        }
        answer.put("sign", AuthCodec.md5(prepayId + nonce));
        r.json(answer);
    }

    private synchronized void orderQuery(Request r, Map<String, String> q) throws IOException {
        if (signedIn(r, q) == null) {
            return;
        }
        Map<String, Object> answer = fail("4002", "order not paid");
        answer.put("vip_indate", "0");
        answer.put("amount", "0");
        r.json(answer);
    }

    private synchronized void rewardQueryList(Request r, Map<String, String> q) throws IOException {
        if (signedIn(r, q) == null) {
            return;
        }
        Map<String, Object> answer = ok();
        answer.put("order_list", new ArrayList<>());
        r.json(answer);
    }

    private void redPacket(Request r, Map<String, String> q) throws IOException {
        Map<String, Object> answer = fail("5001", "no red packet");
        answer.put("data", "");
        r.json(answer);
    }

    // ---- what tests read ----

    synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    synchronized String checkCode(String mobile) {
        return checkCodes.get(mobile);
    }

    synchronized List<Map<String, String>> records(String kind) {
        List<Map<String, String>> list = records.get(kind);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    synchronized long eventCount(String code) {
        Long count = events.get(code);
        return count == null ? 0 : count;
    }

    /** The stored user with this ident (mobile or WeChat open id), as login hands it out; null if none. */
    synchronized Map<String, Object> user(String ident) {
        User user = find(u -> !ident.isEmpty() && (u.mobile.equals(ident) || u.openid.equals(ident)));
        return user == null ? null : userInfo(user);
    }

    // ---- helpers ----

    private interface Match {
        boolean test(User user);
    }

    private User find(Match match) {
        for (User user : users) {
            if (match.test(user)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose ident (mobile or open id) and token the request carries, or null. */
    private User auth(Map<String, String> q) {
        String ident = get(q, "ident"), token = get(q, "token");
        if (ident.isEmpty() || token.isEmpty()) {
            return null;
        }
        return find(u -> (ident.equals(u.mobile) || ident.equals(u.openid)) && token.equals(u.token));
    }

    /** The user that auth finds, or null once the request is answered that its sign-in expired. */
    private User signedIn(Request r, Map<String, String> q) throws IOException {
        User user = auth(q);
        if (user == null) {
            r.json(fail("3010", "ident or token not valid"));
        }
        return user;
    }

    private boolean useSmsCode(String mobile, String code) {
        if (mobile.isEmpty() || code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    /** The stand-in for WeChat's code-to-account exchange: one code names one account. */
    private static String openId(String openCode) {
        return "wx" + AuthCodec.md5("wechat:" + openCode).substring(0, 26);
    }

    private User newUser() {
        User user = new User();
        user.id = nextUser++;
        user.addTime = System.currentTimeMillis();
        users.add(user);
        return user;
    }

    private Device device(String imei) {
        Device device = devices.get(imei);
        if (device == null) {
            device = new Device();
            device.id = nextDevice++;
            device.imei = imei;
            devices.put(imei, device);
        }
        return device;
    }

    private static void link(User user, Device device) {
        user.deviceId = device.id;
        user.imei = device.imei;
        user.brand = device.brand;
        user.model = device.model;
        user.softVersion = device.softVersion;
        user.osVersion = device.version;
    }

    private Map<String, Object> userInfo(User user) {
        int count = 0;
        for (Result result : results) {
            count += result.userId == user.id ? 1 : 0;
        }
        long lastLogin = user.logins.isEmpty() ? user.addTime : user.logins.get(user.logins.size() - 1);
        return map("id", Integer.toString(user.id), "nickname", user.nickname, "avatar", user.avatar, "mobile", user.mobile,
                "point", "0", "device_id", user.deviceId == 0 ? "" : Integer.toString(user.deviceId),
                "login_count", Integer.toString(user.logins.size()), "login_status", user.token.isEmpty() ? "0" : "1",
                "add_time", time(user.addTime), "last_login_time", time(lastLogin), "last_login_ip", user.lastLoginIp,
                "is_delete", "0", "openid", user.openid, "from_type", user.fromType, "beizhu", "", "uid", Integer.toString(user.id),
                "sex", user.sex, "birthday", user.birthday, "imei", user.imei, "brand", user.brand, "model", user.model,
                "soft_version", user.softVersion, "os_type", "Android", "os_version", user.osVersion,
                "area_id", user.areaId, "region_id", user.regionId, "city_id", user.cityId, "district_id", user.districtId,
                "reportCount", Integer.toString(count), "reportUserCount", Integer.toString(count), "vip_indate", "0");
    }

    private void record(String kind, Map<String, String> fields) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(new LinkedHashMap<>(fields));
    }

    /** wifi, 5g, 4g, 3g, 2g or other, from the network names the app sends (WIFI, LTE, 4G, NR …) */
    static String netClass(String network) {
        String name = network.toUpperCase(Locale.ROOT);
        if (name.contains("WIFI")) {
            return "wifi";
        } else if (name.contains("5G") || name.equals("NR")) {
            return "5g";
        } else if (name.contains("4G") || name.contains("LTE")) {
            return "4g";
        } else if (name.contains("3G")) {
            return "3g";
        } else if (name.contains("2G")) {
            return "2g";
        }
        return "other";
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String get(Map<String, String> q, String key) {
        String value = q.get(key);
        return value == null ? "" : value;
    }

    private static double number(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(get(q, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String orUnknown(String name) {
        return name.isEmpty() ? "未知" : name;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok() {
        return map("status", 1, "message", "SUCCESS", "timestamp", System.currentTimeMillis() / 1000, "error_code", "");
    }

    private static Map<String, Object> done() {
        Map<String, Object> answer = ok();
        answer.put("data", "");
        return answer;
    }

    private static Map<String, Object> fail(String code, String message) {
        return map("status", 0, "message", message, "timestamp", System.currentTimeMillis() / 1000, "error_code", code);
    }
}

/*
 * A working replacement for the app's servers, run on this machine (JDK HttpServer, loopback only):
 * the content server of HttpMethodUtils (Browser/DoutuApi/*, Browser/AppData/*, LR_WaterMark/AppData/AdviceReport),
 * the account and VIP server of HttpVipMethodUtils (api/*), the category file (dbjson/doututype.json),
 * the image-cartoon service of MakeHeadActivity (imageCartoon/), the web pages (pages/NAME.html) and the
 * emoji pictures (img/NAME.png, img/NAME.gif, drawn by StubImages) and the update package (download/NAME).
 * It answers from the JSON files in stubs/server (another folder through -Dstubserver.data, or server/ on the
 * class path) and from what it is sent; users, tokens, orders, feedback and search counts live in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.thl.doutuframe.utils.HttpMethodUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DouServer implements HttpHandler {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir = new File(System.getProperty("stubserver.data", "stubs/server"));
    private final StubImages images = new StubImages();

    // data files
    private final List<JsonObject> emojis = new ArrayList<>();
    private final JsonElement classes;
    private final JsonArray vipConfigs;
    private final JsonArray giftList;
    private final JsonObject shareConfig;
    private final JsonObject contact;
    private final JsonObject versions;

    // state: account/VIP users by id, tokens, orders, registered users (RegUser), feedback, search counts
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> regUsers = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, JsonObject> hotKeys = new LinkedHashMap<>();
    // the version GetAppUpdate offers instead of version.json's (offerVersion)
    private JsonObject offeredVersion;
    private long lastUserId = 1000;
    private long lastOrderId = 0;

    private DouServer(int port) throws IOException {
        for (JsonElement e : load("emojis.json").getAsJsonArray()) {
            emojis.add(e.getAsJsonObject());
        }
        // newest first, the order every list is served in
        emojis.sort((a, b) -> str(b, "F_ModifyDate").compareTo(str(a, "F_ModifyDate")));
        classes = load("doututype.json");
        vipConfigs = load("vip_config.json").getAsJsonArray();
        giftList = load("gift_list.json").getAsJsonArray();
        shareConfig = load("share_config.json").getAsJsonObject();
        contact = load("contact.json").getAsJsonObject();
        versions = load("version.json").getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static DouServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        DouServer douServer = new DouServer(port);
        douServer.server.start();
        return douServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the app's GENERAL_HOSTs take, ending with '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * Makes GetAppUpdate answer with these VersionModel fields (null: version.json's again); an empty Md5 of an
     * AppUrl under download/ is filled with the real MD5 of the package served there.
     */
    public synchronized void offerVersion(JsonObject version) {
        offeredVersion = version;
    }

    /** The feedback received through LR_WaterMark/AppData/AdviceReport, oldest first. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server alone until killed: java stubserver.DouServer [port] (8866 by default). */
    public static void main(String[] args) throws IOException {
        DouServer douServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
        System.out.println("DouServer listening on " + douServer.baseUrl());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            // The raw text, because java.net.URI reads "//Browser/..." as a host; "//" counts as "/".
            String raw = ex.getRequestURI().toString();
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/").replaceAll("^/|/$", "");
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = new HashMap<>();
            if (q >= 0) parseForm(raw.substring(q + 1), p);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, UTF_8), p);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + "/";
            if (path.startsWith("img/")) {
                byte[] png = images.picture(path.substring(4));
                if (png == null) send(ex, 404, "text/plain", "no such picture".getBytes(UTF_8));
                else send(ex, 200, path.endsWith(".gif") ? "image/gif" : "image/png", png);
            } else if (path.startsWith("download/")) {
                send(ex, 200, "application/octet-stream", download(path.substring(9)));
            } else if (path.matches("pages/\\w+\\.html")) {
                send(ex, 200, "text/html; charset=utf-8", readAll(open(path)));
            } else if (path.equals("imageCartoon")) {
                byte[] upload = contentType == null ? null : multipartPart(body, contentType, "image");
                byte[] cartoon = upload == null ? null : StubImages.cartoon(upload);
                if (cartoon == null) send(ex, 400, "text/plain", "field image is not a picture".getBytes(UTF_8));
                else send(ex, 200, "image/png", cartoon);
            } else {
                JsonElement reply = reply(path, p, base);
                if (reply == null) send(ex, 404, "text/plain", ("no such path: " + path).getBytes(UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
            }
        } catch (FileNotFoundException e) {
            send(ex, 404, "text/plain", e.getMessage().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonElement reply(String path, Map<String, String> p, String base) {
        switch (path) {
            case "dbjson/doututype.json":
                return classes;
            case "Browser/DoutuApi/DoutuTypeList12":
            case "Browser/DoutuApi/DoutuTypeList": {
                JsonObject e = entity(p.get("stringEntity"), "1".equals(p.get("code")));
                if (e == null) return model(false, "参数错误", null);
                boolean older = num(e, "isLoadMoreold", 0) == 1;
                return model(true, "", rows(num(e, "type", 0), older ? str(e, "modifyDatemin") : "",
                        older ? "" : str(e, "modifyDatemax"), num(e, "rows", 20), base));
            }
            case "Browser/DoutuApi/DoutuNewList": {
                JsonObject e = entity(p.get("stringEntity"), "1".equals(p.get("code")));
                if (e == null) return model(false, "参数错误", null);
                JsonArray data = new JsonArray();
                for (int type = 0; type < 3; type++) {
                    data.addAll(rows(type, "", str(e, "modifyDatemax" + (type == 0 ? "" : type)), num(e, "rows", 20), base));
                }
                return model(true, "", data);
            }
            case "Browser/DoutuApi/DoutuQueryList":
                return query(entity(p.get("stringEntity"), "1".equals(p.get("code"))), base);
            case "Browser/DoutuApi/DoutuHotcount": {
                JsonObject e = entity(p.get("stringEntity"), "1".equals(p.get("code")));
                if (e == null) return model(false, "参数错误", null);
                List<JsonObject> keys = new ArrayList<>(hotKeys.values());
                keys.sort((a, b) -> num(b, "F_Count", 0) - num(a, "F_Count", 0));
                JsonArray data = new JsonArray();
                for (int i = 0; i < keys.size() && i < num(e, "rows", 10); i++) data.add(keys.get(i));
                return model(true, "", data);
            }
            case "Browser/AppData/GetAppUpdate": {
                JsonElement v = offeredVersion != null ? offeredVersion : versions.get(String.valueOf(p.get("appname")));
                if (v == null) return model(false, "没有该应用的版本信息", null);
                JsonObject version = v.getAsJsonObject().deepCopy();
                if (str(version, "Md5").isEmpty() && str(version, "AppUrl").startsWith("download/")) {
                    version.addProperty("Md5", md5(download(str(version, "AppUrl").substring(9))));
                }
                version.addProperty("AppUrl", absolute(str(version, "AppUrl"), base));
                return model(true, "", version);
            }
            case "Browser/AppData/RegUser":
                return regUser(entity(p.get("stringUserEntity"), false));
            case "Browser/AppData/UnRegUserCode": {
                JsonObject e = entity(p.get("stringUserEntity"), true);
                if (e == null) return model(false, "参数错误", null);
                return regUsers.remove(str(e, "F_UserId")) == null ? model(false, "用户不存在", null) : model(true, "注销成功", null);
            }
            case "LR_WaterMark/AppData/AdviceReport": {
                JsonObject e = entity(p.get("strEntity"), false);
                if (e == null) return model(false, "参数错误", null);
                if (str(e, "F_Advice").trim().isEmpty()) return model(false, "请输入内容", null);
                e.addProperty("F_CreateDate", now());
                feedback.add(e);
                return model(true, "提交成功", null);
            }
            default:
                return path.startsWith("api/") ? vipApi(path.substring(4), p, base) : null;
        }
    }

    /** Rows of one type, newest first: older than {@code before} and newer than {@code after} when given. */
    private JsonArray rows(int type, String before, String after, int rows, String base) {
        JsonArray data = new JsonArray();
        for (JsonObject row : emojis) {
            String date = str(row, "F_ModifyDate");
            if (num(row, "F_Type", -1) != type || num(row, "F_EnabledMark", 0) != 1
                    || !before.isEmpty() && date.compareTo(before) >= 0 || !after.isEmpty() && date.compareTo(after) <= 0) {
                continue;
            }
            if (data.size() >= rows) break;
            data.add(withUrls(row, base));
        }
        return data;
    }

    private JsonObject query(JsonObject e, String base) {
        if (e == null) return model(false, "参数错误", null);
        String keyword = str(e, "keyword").trim();
        if (keyword.isEmpty()) return model(false, "请输入关键词", null);
        int page = Math.max(1, num(e, "page", 1));
        int rows = num(e, "rows", 20);
        if (page == 1) {
            JsonObject hot = hotKeys.get(keyword);
            if (hot == null) {
                hot = new JsonObject();
                hot.addProperty("F_Id", UUID.randomUUID().toString());
                hot.addProperty("F_KeyWord", keyword);
                hot.addProperty("F_Count", 0);
                hot.addProperty("F_CreateDate", now());
                hotKeys.put(keyword, hot);
            }
            hot.addProperty("F_Count", num(hot, "F_Count", 0) + 1);
        }
        String k = keyword.toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        int skip = (page - 1) * rows;
        for (JsonObject row : emojis) {
            if (num(row, "F_EnabledMark", 0) != 1 || num(row, "F_Type", 0) == 2 || !(str(row, "F_Title") + "," + str(row, "F_KeyWord")).toLowerCase(Locale.ROOT).contains(k)) {
                continue;
            }
            if (skip-- > 0) continue;
            if (data.size() >= rows) break;
            data.add(withUrls(row, base));
        }
        return model(true, "", data);
    }

    private JsonObject regUser(JsonObject e) {
        if (e == null) return model(false, "参数错误", null);
        String appName = str(e, "F_AppName");
        String infoId = str(e, "F_InfoId");
        String userId = null;
        for (JsonObject u : regUsers.values()) {
            if (appName.equals(str(u, "F_AppName")) && !infoId.isEmpty() && infoId.equals(str(u, "F_InfoId"))) {
                userId = str(u, "F_UserId");
            }
        }
        JsonObject user = e.deepCopy();
        user.addProperty("F_UserId", userId == null ? UUID.randomUUID().toString() : userId);
        regUsers.put(str(user, "F_UserId"), user);
        JsonObject data = user.deepCopy();
        for (String k : new String[]{"F_InfoId", "F_AppName", "F_VersionCode", "F_Channel"}) data.remove(k);
        return model(true, "注册成功", data);
    }

    private JsonObject vipApi(String name, Map<String, String> p, String base) {
        Long uid = tokens.get(String.valueOf(p.get("token")));
        JsonObject user = uid == null ? null : users.get(uid);
        switch (name) {
            case "login": {
                String deviceId = String.valueOf(p.get("device_id"));
                if (p.get("device_id") == null || deviceId.isEmpty()) return vip(false, "缺少设备号", null);
                user = null;
                for (JsonObject u : users.values()) {
                    if (deviceId.equals(str(u, "device_id"))) user = u;
                }
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("user_id", ++lastUserId);
                    user.addProperty("device_id", deviceId);
                    setGuest(user);
                    users.put(lastUserId, user);
                }
                String token = "tk" + UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user.get("user_id").getAsLong());
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                data.add("user_id", user.get("user_id"));
                return vip(true, "登录成功", data);
            }
            case "getConfig":
                return vip(true, "", vipConfigs);
            case "contact":
                return vip(true, "", contact);
            case "giftList":
                return vip(true, "", giftList);
            case "shareConfig": {
                JsonObject data = shareConfig.deepCopy();
                data.addProperty("url", absolute(str(data, "url"), base));
                data.addProperty("icon", absolute(str(data, "icon"), base));
                return vip(true, "", data);
            }
            case "baseInfo":
            case "bindUser":
            case "logout":
            case "cancel":
            case "order":
                break;
            default:
                return null;
        }
        if (user == null) return vip(false, "登录已失效，请重新登录", null);
        switch (name) {
            case "bindUser":
                if (String.valueOf(p.get("code")).isEmpty() || String.valueOf(p.get("account")).isEmpty()) {
                    return vip(false, "缺少账号信息", null);
                }
                user.addProperty("login_type", p.get("code"));
                user.addProperty("account", p.get("account"));
                user.addProperty("nickname", p.get("nickname"));
                user.addProperty("avatar", p.get("avatar"));
                user.addProperty("mobile", p.get("mobile"));
                return vip(true, "绑定成功", profile(user));
            case "logout":
                tokens.values().removeIf(uid::equals);
                setGuest(user);
                return vip(true, "已退出登录", null);
            case "cancel":
                tokens.values().removeIf(uid::equals);
                users.remove(uid);
                orders.values().removeIf(o -> uid == o.get("user_id").getAsLong());
                return vip(true, "账号已注销", null);
            case "order":
                return order(user, p);
            default:
                return vip(true, "", profile(user));
        }
    }

    /** Creates an unpaid order; the payment goes through the billing stand-ins, which answer unpaid. */
    private JsonObject order(JsonObject user, Map<String, String> p) {
        JsonObject config = null;
        for (JsonElement c : vipConfigs) {
            if (str(c.getAsJsonObject(), "config_id").equals(p.get("config_id"))) config = c.getAsJsonObject();
        }
        if (config == null) return vip(false, "套餐不存在", null);
        String payType = String.valueOf(p.get("pay_type"));
        if (!payType.equals("wx") && !payType.equals("ali")) return vip(false, "不支持的支付方式", null);
        String price = str(config, "1".equals(p.get("is_origin")) ? "origin" : "price");
        JsonObject order = new JsonObject();
        order.addProperty("order_id", String.valueOf(++lastOrderId));
        order.addProperty("trade_no", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%06d", lastOrderId));
        order.add("user_id", user.get("user_id"));
        order.addProperty("config_id", str(config, "config_id"));
        order.addProperty("title", str(config, "title"));
        order.addProperty("price", price);
        order.addProperty("pay_type", payType);
        // No request handled by this server changes an order's status or marks it paid, so every
        // order stays unpaid until it is removed with its user by api/cancel.
        order.addProperty("status", "unpaid");
        order.addProperty("create_time", now());
        orders.put(str(order, "order_id"), order);
        JsonObject data = order.deepCopy();
        // Unlike the order strings the Alipay SDK gets from a real payment backend, this link has
        // no app_id, biz_content or sign, so it only carries the trade number, amount and title.
        if (payType.equals("ali")) {
            // the order string the Alipay SDK takes
            data.addProperty("link", "out_trade_no=" + str(order, "trade_no") + "&total_amount=" + price + "&subject=" + str(config, "title"));
        } else {
            // the fields of a WeChat pay request
            data.addProperty("prepayid", str(order, "trade_no"));
            // Unlike a real WeChat Pay request, these fields have no appid, partnerid or sign, and
            // prepayid is just this order's trade_no rather than an id issued by WeChat Pay.
            data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("package", "Sign=WXPay");
        }
        return vip(true, "下单成功", data);
    }

    private static void setGuest(JsonObject user) {
        user.addProperty("login_type", "skip");
        user.addProperty("nickname", "游客" + user.get("user_id").getAsLong());
        user.addProperty("avatar", "");
        user.addProperty("status", "1");
        user.addProperty("expire_date", "");
        user.remove("account");
        user.remove("mobile");
    }

    /** The UserVipModel fields of a user. */
    private static JsonObject profile(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", String.valueOf(user.get("user_id").getAsLong()));
        for (String k : new String[]{"login_type", "nickname", "avatar", "status", "expire_date"}) {
            data.addProperty(k, str(user, k));
        }
        return data;
    }

    /** The JSON object of a request entity, read back from AES (the app's AESEncrypUtil) when encrypted; null if unreadable. */
    private static JsonObject entity(String text, boolean encrypted) {
        if (text == null) return null;
        try {
            if (encrypted) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HttpMethodUtils.AES_KEY.getBytes(UTF_8), "AES"));
                text = new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
            }
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** BaseModel: code 200 is success. */
    private static JsonObject model(boolean ok, String info, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", ok ? 200 : 400);
        o.addProperty("info", info);
        o.add("data", data);
        return o;
    }

    /** BaseVipModel: code 1 is success. */
    private static JsonObject vip(boolean ok, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", ok ? 1 : 0);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    /** A copy of an emoji row with its picture paths made absolute on this server. */
    private static JsonObject withUrls(JsonObject row, String base) {
        JsonObject copy = row.deepCopy();
        for (String k : new String[]{"F_OutUrls", "F_ViewOutUrls"}) {
            String[] urls = str(row, k).split(",");
            for (int i = 0; i < urls.length; i++) urls[i] = absolute(urls[i], base);
            copy.addProperty(k, String.join(",", urls));
        }
        return copy;
    }

    private static String absolute(String url, String base) {
        return url.isEmpty() || url.startsWith("http://") || url.startsWith("https://") ? url : base + url;
    }

    /** The update package served at download/NAME. */
    private static byte[] download(String name) {
        // Unlike a real update package, the bytes are a short UTF-8 line naming the file, so an
        // app that installs or checks the package gets text; GetAppUpdate's filled-in Md5 is the
        // MD5 of this same text.
        return ("doutu update package " + name).getBytes(UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key, int def) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private InputStream open(String name) throws IOException {
        File f = new File(dataDir, name);
        InputStream in = f.isFile() ? new FileInputStream(f) : DouServer.class.getResourceAsStream("/server/" + name);
        if (in == null) throw new FileNotFoundException("no data file " + f.getPath());
        return in;
    }

    /** A data file; Gson reads it leniently, so the files may begin with a comment. */
    private JsonElement load(String name) throws IOException {
        try (Reader r = new InputStreamReader(open(name), UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The content of the multipart/form-data field {@code name}, or null. */
    private static byte[] multipartPart(byte[] body, String contentType, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        byte[] delimiter = ("--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim()).getBytes(LATIN_1);
        byte[] headEnd = "\r\n\r\n".getBytes(LATIN_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int next = indexOf(body, delimiter, pos + delimiter.length);
            int head = indexOf(body, headEnd, pos);
            if (next < 0 || head < 0) return null;
            if (head < next && new String(body, pos, head - pos, LATIN_1).contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, head + 4, next - 2);
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

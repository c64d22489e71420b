/*
 * Stand-in for the app's backend, written from the app's own calls (see BACKEND.md in the team notes): the LMS REST
 * server (GlobalSettings/Settings BASE_URL), the distributor check (DIST_CHECK_URL, /returnapi/Load_verify_guest) and
 * the promotion list (Settings.Cross_App_Promote, /SSL_PHP_API/app_promotion.php), all on one server, plus the files
 * the app opens: videos (one short solid-colour clip), PDF lessons, thumbnails, certificates, business tool files
 * and uploaded profile pictures. State is kept in memory, seeded from stubs/backend/seed.json (relative to the
 * working directory). JDK HTTP server and Gson only.
 */
package lmsbackend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class LmsBackend {
    static final Path DIR = Paths.get("stubs", "backend");
    static final List<String> AUTH_CALLS = Arrays.asList("insert_notification", "change_password", "update_profile",
            "upload_profilepic", "education-card-v1", "education-card", "user_certificate", "category_wise_video",
            "video_list_by_category", "video_bookmark", "video_likes_dislikes", "show_video_bookmark",
            "search_category_wise_video", "get_user_notification", "video_watch_time", "quiz", "submit_ans");
    static final List<String> FILE_KINDS = Arrays.asList("media", "pdf", "thumb", "certificate", "biztool", "uploads");
    static final List<String> PATH_USER_CALLS = Arrays.asList("upload_profilepic", "education-card-v1", "education-card");

    static class Seed { String about_glaze; List<Distributor> distributors; List<User> users; List<Notice> notices;
        List<Category> categories; List<Quiz> quizzes; List<Promo> promoted_apps; List<String> tool_files; }
    static class Distributor { String id, first_name, last_name, email, phone, rankid; }
    static class User {
        String user_id, user_type, name, email_id, mobileno, password, distributor_id = "", distributor_level = "",
                status = "1", profile_pic = "";
        Map<String, Integer> watch_time = new HashMap<>();
        Set<String> liked = new HashSet<>();
        LinkedHashSet<String> bookmarked = new LinkedHashSet<>();
        transient String token;
        transient Set<String> devices = new HashSet<>();
        transient Map<String, String> scores = new HashMap<>();
    }
    static class Notice { String user_id, notification_title, notification_body, created; }
    static class Category { String cat_id, category_name, level; List<Video> videos; }
    static class Video { String video_id, title, description, trainername; int duration; boolean pdf;
        List<String> qualities = new ArrayList<>(); transient Category cat; }
    static class Quiz { String id, video_id, quiz_title; List<Question> questions; }
    static class Question { String id, quiz_question, answer; List<Option> options; }
    static class Option { String id, option_value; }
    static class Promo { String for_app, app_name, app_description, app_package, icon; }
    static class Part {
        final String filename, type;
        final byte[] data;
        Part(String filename, String type, byte[] data) { this.filename = filename; this.type = type; this.data = data; }
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "lms-backend");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private Seed seed;
    private final Map<String, Part> uploads = new HashMap<>();

    private LmsBackend(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static LmsBackend start(int port) {
        try {
            return new LmsBackend(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Drops every change (accounts, sessions, likes, uploads...) and loads the seed again. */
    public synchronized void reset() {
        try (Reader r = Files.newBufferedReader(DIR.resolve("seed.json"), UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DIR.resolve("seed.json").toAbsolutePath(), e);
        }
        for (Category c : seed.categories) for (Video v : c.videos) v.cat = c;
        uploads.clear();
    }

    public static void main(String[] a) {
        LmsBackend b = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(b.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            int slash = path.indexOf('/');
            String head = slash < 0 ? path : path.substring(0, slash), rest = slash < 0 ? "" : path.substring(slash + 1);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
            if (FILE_KINDS.contains(head)) {
                serveFile(ex, head, rest);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            JsonElement answer;
            try {
                synchronized (this) {
                    answer = api(ex, head, rest, body, base);
                }
            } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
                answer = msg("400", "Invalid request: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = msg("500", "Server error: " + e);
            }
            if (answer == null) send(ex, 404, "application/json", msg("404", "Not found").toString().getBytes(UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String t) {
        try {
            return URLDecoder.decode(t, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            String[] p = kv.split("=", 2);
            if (decode(p[0]).equals(key)) return p.length > 1 ? decode(p[1]) : "";
        }
        return "";
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return o;
    }

    static JsonObject msg(String status, String msg) { return o("status", status, "msg", msg); }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject json(byte[] body) {
        String t = new String(body, UTF_8).trim();
        JsonElement e = t.isEmpty() ? null : JsonParser.parseString(t);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    // ---- the app's calls ----

    private JsonElement api(HttpExchange ex, String head, String rest, byte[] body, String base) {
        switch (head) {
            case "returnapi": return rest.equals("Load_verify_guest") ? verifyGuest(query(ex, "ID").trim()) : null;
            case "SSL_PHP_API": return rest.equals("app_promotion.php") ? promotions(query(ex, "app_id"), base) : null;
            case "login_v2": return login(json(body));
            case "user_registration": return register(json(body));
            case "send_otp": return s(json(body), "phone").trim().isEmpty() ? msg("400", "Mobile number is required")
                    : o("status", "200", "otp", otp(), "msg", "OTP sent");
            case "forgot_password": {
                String email = s(json(body), "email_id").trim();
                if (email.isEmpty()) return msg("400", "Please enter your registered Email id");
                return seed.users.stream().anyMatch(x -> x.email_id.equalsIgnoreCase(email))
                        ? msg("200", "A link to reset your password has been sent to " + email)
                        : msg("404", "This email id is not registered");
            }
            case "logout": {
                JsonObject in = json(body);
                User u = seed.users.stream().filter(x -> x.user_id.equals(s(in, "user_id"))).findFirst().orElse(null);
                if (u == null) return msg("401", "Unknown user");
                u.devices.remove(s(in, "devicetoken"));
                u.token = null;
                return msg("200", "You have been logged out");
            }
        }
        if (!AUTH_CALLS.contains(head)) return null;
        String token = ex.getRequestHeaders().getFirst("Authorization");
        User u = seed.users.stream().filter(x -> x.token != null && x.token.equals(token)).findFirst().orElse(null);
        boolean pathUser = PATH_USER_CALLS.contains(head);
        if (u == null || (pathUser && !rest.equals(u.user_id)))
            return o(head.equals("quiz") ? "result" : "status", "401", "msg", "Your session has expired, please log in again");
        if (head.equals("upload_profilepic")) return uploadPicture(u, ex.getRequestHeaders().getFirst("Content-Type"), body, base);
        JsonObject in = json(body);
        Video v = video(s(in, "video_id"));
        switch (head) {
            case "insert_notification":
                if (s(in, "devicetoken").trim().isEmpty()) return msg("400", "Device token is missing");
                u.devices.add(s(in, "devicetoken"));
                return msg("200", "Device registered for notices");
            case "change_password":
                if (s(in, "password").trim().isEmpty()) return msg("400", "New password should not be empty");
                u.password = s(in, "password");
                return msg("200", "Password changed successfully, please log in again");
            case "update_profile":
                if (s(in, "name").trim().isEmpty() || s(in, "mobileno").trim().isEmpty())
                    return o("status", "400", "data", "Name and mobile number are required");
                u.name = s(in, "name").trim();
                u.mobileno = s(in, "mobileno").trim();
                return o("status", "200", "data", "Profile updated successfully");
            case "education-card-v1": return reportCard(u, base);
            case "education-card": return o("status", "200", "data", educationCard(u));
            case "user_certificate":
                if (v == null || v.pdf) return msg("404", "Unknown video");
                if (watched(u, v) < v.duration) return msg("400", "Watch the whole video to get its certificate");
                return o("status", "200", "data", base + "certificate/" + u.user_id + "_" + v.video_id + ".pdf");
            case "category_wise_video": {
                JsonArray data = new JsonArray();
                for (Category c : seed.categories) data.add(category(c, u, base, c.videos));
                return o("status", "200", "msg", "Success", "data", data);
            }
            case "video_list_by_category": {
                Category c = seed.categories.stream().filter(x -> x.cat_id.equals(s(in, "cat_id"))).findFirst().orElse(null);
                if (c == null) return msg("404", "Unknown category");
                JsonArray data = new JsonArray();
                data.add(category(c, u, base, c.videos.stream().filter(x -> !x.pdf).collect(Collectors.toList())));
                return o("status", "200", "msg", "Success", "data", data);
            }
            case "search_category_wise_video": {
                String kw = s(in, "search_keyword").trim().toLowerCase(Locale.ROOT);
                JsonArray data = new JsonArray();
                if (kw.isEmpty()) return o("status", "200", "msg", "Please enter a keyword to search", "data", data);
                for (Category c : seed.categories) {
                    List<Video> found = c.videos.stream()
                            .filter(x -> !x.pdf && x.title.toLowerCase(Locale.ROOT).contains(kw)).collect(Collectors.toList());
                    if (!found.isEmpty()) data.add(category(c, u, base, found));
                }
                return o("status", "200", "msg", data.size() == 0 ? "No video found" : "Success", "data", data);
            }
            case "video_bookmark":
                if (v == null) return msg("404", "Unknown video");
                if (s(in, "status").equals("1")) { u.bookmarked.remove(v.video_id); return msg("200", "Bookmark removed"); }
                if (s(in, "status").equals("0")) { u.bookmarked.add(v.video_id); return msg("200", "Video bookmarked"); }
                return msg("400", "Invalid bookmark status");
            case "video_likes_dislikes":
                if (v == null) return msg("404", "Unknown video");
                if (s(in, "like_status").equals("1")) { u.liked.add(v.video_id); return msg("200", "You liked this video"); }
                if (s(in, "like_status").equals("0")) { u.liked.remove(v.video_id); return msg("200", "Like removed"); }
                return msg("400", "Invalid like status");
            case "show_video_bookmark": {
                JsonArray data = new JsonArray();
                for (String id : u.bookmarked) data.add(record(video(id), u, base));
                return o("status", "200", "msg", data.size() == 0 ? "You have not bookmarked any video yet" : "Success", "data", data);
            }
            case "get_user_notification": {
                List<Notice> mine = seed.notices.stream().filter(n -> n.user_id.isEmpty() || n.user_id.equals(u.user_id))
                        .sorted(Comparator.comparing((Notice n) -> n.created).reversed()).collect(Collectors.toList());
                int from = s(in, "offset").trim().isEmpty() ? 0 : Math.max(0, Integer.parseInt(s(in, "offset").trim()));
                int limit = s(in, "limit").trim().isEmpty() ? mine.size() : Math.max(0, Integer.parseInt(s(in, "limit").trim()));
                JsonArray data = new JsonArray();
                for (Notice n : mine.subList(Math.min(from, mine.size()), (int) Math.min(mine.size(), (long) from + limit)))
                    data.add(o("notification_title", n.notification_title, "notification_body", n.notification_body, "created", n.created));
                return o("status", "200", "msg", data.size() == 0 ? "No notices yet" : "Success", "data", data);
            }
            case "video_watch_time": {
                if (v == null) return msg("404", "Unknown video");
                int t = (int) Math.max(0, Math.min(v.duration, Double.parseDouble(s(in, "watch_time").trim())));
                u.watch_time.merge(v.video_id, t, Math::max);
                return msg("200", "Watch time saved");
            }
            case "quiz": {
                Quiz q = quiz(s(in, "quiz_id"));
                if (q == null) return o("result", "0", "msg", "No quiz found");
                if (u.scores.containsKey(q.id)) return o("result", "0", "msg", "You have already taken this quiz. " + u.scores.get(q.id));
                JsonArray questions = new JsonArray();
                for (Question x : q.questions)
                    questions.add(o("id", x.id, "quiz_question", x.quiz_question, "options", new Gson().toJsonTree(x.options)));
                return o("result", "1", "msg", "Success", "data", o("quiz_id", q.id, "quiz_title", q.quiz_title, "question", questions));
            }
            case "submit_ans": {
                Quiz q = quiz(s(in, "quiz_id"));
                if (q == null) return msg("404", "No quiz found");
                if (u.scores.containsKey(q.id)) return msg("409", "You have already submitted this quiz");
                Map<String, String> given = new HashMap<>();
                JsonElement list = in.get("question_Ans_list");
                if (list != null && list.isJsonArray()) for (JsonElement a : list.getAsJsonArray())
                    if (a.isJsonObject()) given.put(s(a.getAsJsonObject(), "question_id"), s(a.getAsJsonObject(), "answer"));
                long right = q.questions.stream().filter(x -> x.answer.equals(given.get(x.id))).count();
                String score = "You scored " + right + " out of " + q.questions.size();
                u.scores.put(q.id, score);
                return msg("200", score);
            }
        }
        return null;
    }

    private JsonElement login(JsonObject in) {
        String id = s(in, "email_id").trim();
        if (id.isEmpty()) return msg("400", "Please enter your registered Email id");
        User u = userBy(id);
        if (u == null) return msg("404", "No account found for " + id);
        if (!u.password.equals(s(in, "password"))) return msg("403", "Invalid password");
        boolean otp = s(in, "is_otp").equals("1");
        if (!otp || u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject d = o("name", u.name, "email_id", u.email_id, "mobileno", u.mobileno, "user_id", u.user_id,
                "user_type", u.user_type, "distributor_id", u.distributor_id, "distributor_level", u.distributor_level,
                "status", u.status, "logged_in", "1", "about_glaze", seed.about_glaze, "profile_pic", u.profile_pic);
        if (otp) d.addProperty("otp", otp());
        JsonArray userdata = new JsonArray();
        userdata.add(d);
        return o("status", "200", "msg", "Login successful", "token", u.token, "userdata", userdata);
    }

    private JsonElement register(JsonObject in) {
        String email = s(in, "email_id").trim(), dist = s(in, "distributor_id").trim();
        if (s(in, "name").trim().isEmpty() || email.isEmpty() || s(in, "mobileno").trim().isEmpty() || s(in, "password").isEmpty())
            return msg("400", "Name, email id, mobile number and password are required");
        if (seed.users.stream().anyMatch(x -> x.email_id.equalsIgnoreCase(email)))
            return msg("409", "This email id is already registered");
        boolean isDist = s(in, "user_type").equals("1");
        if (isDist) {
            if (seed.distributors.stream().noneMatch(d -> d.id.equalsIgnoreCase(dist))) return msg("404", "Unknown distributor id " + dist);
            if (seed.users.stream().anyMatch(x -> x.distributor_id.equalsIgnoreCase(dist)))
                return msg("409", "This distributor id is already registered");
        }
        User u = new User();
        u.user_id = String.valueOf(seed.users.stream().mapToInt(x -> Integer.parseInt(x.user_id)).max().orElse(0) + 1);
        u.user_type = s(in, "user_type");
        u.name = s(in, "name").trim();
        u.email_id = email;
        u.mobileno = s(in, "mobileno").trim();
        u.password = s(in, "password");
        u.distributor_id = isDist ? dist : "";
        u.distributor_level = isDist ? s(in, "distributor_level") : "";
        u.status = s(in, "status").isEmpty() ? "1" : s(in, "status");
        seed.users.add(u);
        return msg("200", "Registration successful, please log in");
    }

    private JsonElement verifyGuest(String id) {
        Distributor d = seed.distributors.stream().filter(x -> x.id.equalsIgnoreCase(id)).findFirst().orElse(null);
        JsonArray a = new JsonArray();
        a.add(d == null ? o("FName", "", "LName", "", "rankid", "", "EmailID", "", "PhoneNo", "", "Message", "Invalid distributor id")
                : o("FName", d.first_name, "LName", d.last_name, "rankid", d.rankid, "EmailID", d.email, "PhoneNo", d.phone, "Message", ""));
        return a;
    }

    private JsonElement promotions(String appId, String base) {
        JsonArray data = new JsonArray();
        for (Promo p : seed.promoted_apps) if (p.for_app.equals(appId))
            data.add(o("app_name", p.app_name, "app_description", p.app_description,
                    "app_icon", base + "thumb/" + p.icon + ".png", "app_package", p.app_package));
        return data.size() == 0 ? o("status", "404", "msg", "No promoted apps for " + appId, "data", data) : o("status", "200", "data", data);
    }

    private JsonElement uploadPicture(User u, String contentType, byte[] body, String base) {
        Part p = multipart(contentType, body).get("profile_pic");
        if (p == null || p.data.length == 0) return o("status", "400", "msg", "Please choose a picture", "data", "");
        String f = p.filename == null ? "" : p.filename.toLowerCase(Locale.ROOT);
        String name = "profile_" + u.user_id + "_" + (uploads.size() + 1) + (f.matches(".*\\.\\w+") ? f.substring(f.lastIndexOf('.')) : ".jpg");
        uploads.put(name, p);
        u.profile_pic = base + "uploads/" + name;
        return o("status", "200", "msg", "Profile picture updated", "data", u.profile_pic);
    }

    private JsonElement reportCard(User u, String base) {
        JsonArray info = new JsonArray(), list = new JsonArray();
        info.add(o("name", u.name, "distributor_id", u.distributor_id, "distributor_level", u.distributor_level));
        for (Category c : seed.categories) for (Video v : c.videos) if (!v.pdf && watched(u, v) > 0)
            list.add(o("id", v.video_id, "title", v.title, "watch_time", watched(u, v), "duration", v.duration,
                    "thumbnail_small", base + "thumb/" + v.video_id + ".png"));
        return o("status", "200", "msg", "Success", "data", o("data", o("info", info, "list", list)));
    }

    private String educationCard(User u) {
        StringBuilder h = new StringBuilder("<html><body><h2>Education card</h2><p>").append(esc(u.name));
        if (!u.distributor_id.isEmpty()) h.append(" (").append(esc(u.distributor_id)).append("), level ").append(esc(u.distributor_level));
        h.append("</p>");
        int done = 0, all = 0;
        for (Category c : seed.categories) {
            h.append("<h3>").append(esc(c.level)).append(": ").append(esc(c.category_name)).append("</h3><table>");
            for (Video v : c.videos) {
                if (v.pdf) continue;
                int pct = watched(u, v) * 100 / v.duration;
                all++;
                if (pct >= 100) done++;
                h.append("<tr><td>").append(esc(v.title)).append("</td><td>").append(pct).append(" %</td></tr>");
            }
            h.append("</table>");
        }
        h.append("<p>Videos completed: ").append(done).append(" of ").append(all).append("</p><ul>");
        for (Quiz q : seed.quizzes) if (u.scores.containsKey(q.id))
            h.append("<li>").append(esc(q.quiz_title)).append(": ").append(esc(u.scores.get(q.id))).append("</li>");
        return h.append("</ul></body></html>").toString();
    }

    private JsonObject category(Category c, User u, String base, List<Video> videos) {
        JsonArray records = new JsonArray(), quizzes = new JsonArray();
        for (Video v : videos) {
            JsonObject r = record(v, u, base);
            records.add(r);
            quizzes.addAll(r.getAsJsonArray("quiz"));
        }
        return o("cat_id", c.cat_id, "category_name", c.category_name, "level", c.level, "videodetails", records, "quiz", quizzes);
    }

    private JsonObject record(Video v, User u, String base) {
        String[] urls = new String[3];
        String[] q = {"low", "mid", "high"};
        for (int i = 0; i < 3; i++)
            urls[i] = v.pdf ? (i == 0 ? base + "pdf/" + v.video_id + ".pdf" : "")
                    : v.qualities.contains(q[i]) ? base + "media/" + v.video_id + "_" + q[i] + ".mp4" : "";
        String main = !urls[2].isEmpty() ? urls[2] : !urls[1].isEmpty() ? urls[1] : urls[0];
        JsonArray quiz = new JsonArray();
        for (Quiz x : seed.quizzes) if (x.video_id.equals(v.video_id))
            quiz.add(o("id", x.id, "quiz_title", x.quiz_title, "quiz_status", u.scores.containsKey(x.id) ? "1" : "0"));
        long likes = seed.users.stream().filter(x -> x.liked.contains(v.video_id)).count();
        return o("video_id", v.video_id, "cat_id", v.cat.cat_id, "title", v.title, "description", v.description,
                "duration", v.duration, "watch_time", watched(u, v), "total_likes", likes,
                "like_dislike", u.liked.contains(v.video_id) ? "1" : "0",
                "is_bookmarked", u.bookmarked.contains(v.video_id) ? "1" : "0",
                "video_url1", urls[0], "video_url2", urls[1], "video_url3", urls[2], "videoUrl", main,
                "thumbnail_small", base + "thumb/" + v.video_id + ".png", "trainername", v.trainername,
                "watch_status", watched(u, v) >= v.duration ? "1" : "0", "quiz", quiz);
    }

    private User userBy(String emailOrDistId) {
        return seed.users.stream().filter(x -> x.email_id.equalsIgnoreCase(emailOrDistId)
                || (!x.distributor_id.isEmpty() && x.distributor_id.equalsIgnoreCase(emailOrDistId))).findFirst().orElse(null);
    }

    private Video video(String id) {
        for (Category c : seed.categories) for (Video v : c.videos) if (v.video_id.equals(id)) return v;
        return null;
    }

    private Quiz quiz(String id) { return seed.quizzes.stream().filter(q -> q.id.equals(id)).findFirst().orElse(null); }

    private static int watched(User u, Video v) { return u.watch_time.getOrDefault(v.video_id, 0); }

    private String otp() { return String.format("%06d", random.nextInt(1_000_000)); }

    private static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---- files ----

    private void serveFile(HttpExchange ex, String kind, String name) throws IOException {
        byte[] data = null;
        String type = "application/octet-stream";
        synchronized (this) {
            String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            String ext = name.substring(stem.length()).toLowerCase(Locale.ROOT);
            Matcher m;
            if (kind.equals("media") && (m = Pattern.compile("(\\w+)_(low|mid|high)\\.mp4").matcher(name)).matches()) {
                Video v = video(m.group(1));
                if (v != null && !v.pdf && v.qualities.contains(m.group(2))) {
                    data = Files.readAllBytes(DIR.resolve("media").resolve("clip.mp4"));
                    type = "video/mp4";
                }
            } else if (kind.equals("pdf") && ext.equals(".pdf")) {
                Video v = video(stem);
                if (v != null && v.pdf) data = pdf(v.title, v.description, v.cat.level + ": " + v.cat.category_name);
            } else if (kind.equals("thumb") && ext.equals(".png")) {
                if (video(stem) != null || seed.promoted_apps.stream().anyMatch(p -> p.icon.equals(stem))) data = image(stem, "png");
            } else if (kind.equals("certificate") && ext.equals(".pdf") && stem.contains("_")) {
                String uid = stem.substring(0, stem.indexOf('_'));
                User u = seed.users.stream().filter(x -> x.user_id.equals(uid)).findFirst().orElse(null);
                Video v = video(stem.substring(uid.length() + 1));
                if (u != null && v != null && !v.pdf && watched(u, v) >= v.duration)
                    data = pdf("Certificate of Completion", "This certifies that " + u.name, "has completed the video",
                            v.title, v.cat.level + ": " + v.cat.category_name);
            } else if (kind.equals("biztool") && seed.tool_files.contains(name)) {
                data = ext.equals(".pdf") ? pdf("Business tool", stem) : ext.equals(".png") ? image(stem, "png")
                        : ext.equals(".jpg") ? image(stem, "jpg") : null;
            } else if (kind.equals("uploads") && uploads.containsKey(name)) {
                data = uploads.get(name).data;
                if (uploads.get(name).type != null) type = uploads.get(name).type;
            }
            if (ext.equals(".pdf")) type = "application/pdf";
            else if (ext.equals(".png")) type = "image/png";
            else if (ext.equals(".jpg") || ext.equals(".jpeg")) type = "image/jpeg";
        }
        if (data == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (r.matches() && !(r.group(1).isEmpty() && r.group(2).isEmpty())) {
            int len = data.length;
            long start = r.group(1).isEmpty() ? Math.max(0, len - Long.parseLong(r.group(2))) : Long.parseLong(r.group(1));
            long end = r.group(1).isEmpty() || r.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(r.group(2)));
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            send(ex, 206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
            return;
        }
        send(ex, 200, type, data);
    }

    /** A solid-colour 160x90 picture, its colour taken from the name. */
    static byte[] image(String name, String format) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(),
                Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f) & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A one-page PDF showing the given lines. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 60 800 Td 24 TL");
        for (String l : lines)
            text.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(")
                    .replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(ISO_8859_1);
    }

    /** The parts of a multipart/form-data body, by field name. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return parts;
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headEnd - start, UTF_8);
            Matcher n = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            if (n.find()) parts.put(n.group(1), new Part(f.find() ? f.group(1) : null, t.find() ? t.group(1).trim() : null,
                    Arrays.copyOfRange(body, headEnd + 4, next)));
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}

// Stand-in for the app's PHP backend: answers /android/<script>.php, serves uploads/ and web_admin/ files and a payment gateway that never pays, from an H2 database seeded by seed.sql.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.h2.tools.RunScript;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
    static final int PAGE = 3;
    static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    static final DateTimeFormatter T1 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** A calendar day as epoch milliseconds: noon UTC of that date, the same date in every device time zone. */
    static final String EPOCH = "(datediff(DAY, date '1970-01-01', %s) * 86400000 + 43200000)";
    /** The payment gateway's open transactions: temporary id -> the request's fields and its token. */
    static final Map<String, Map<String, String>> PAYMENTS = new java.util.concurrent.ConcurrentHashMap<>();
    static final Map<String, Script> SCRIPTS = new HashMap<>();
    static Connection db;
    static HttpServer http, https;

    interface Script { Object run(Req r) throws Exception; }

    /** Query, form and multipart parameters of one request, plus its file parts (field -> file name, bytes). */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, SimpleEntry<String, byte[]>> files = new HashMap<>();

        String p(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
        Object[] ps(String... ks) { Object[] v = new Object[ks.length]; for (int i = 0; i < ks.length; i++) v[i] = p(ks[i]); return v; }
        /** The values of ks, then more. */
        Object[] ps(String[] ks, Object... more) { Object[] v = java.util.Arrays.copyOf(ps(ks), ks.length + more.length); System.arraycopy(more, 0, v, ks.length, more.length); return v; }
        int page() { try { return Math.max(1, Integer.parseInt(p("page"))); } catch (NumberFormatException e) { return 1; } }
    }

    public static synchronized void start() {
        if (db != null) return;
        try {
            db = new org.h2.Driver().connect("jdbc:h2:mem:stub" + UUID.randomUUID(), new java.util.Properties());
            reset();
            http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), Integer.getInteger("stub.httpPort", 80)), 50);
            serve(http);
            File ks = new File(System.getProperty("stub.keystore", "target/stub-tls.jks"));
            if (!ks.isFile()) { System.err.println("backend stand-in: no keystore " + ks + ", https is off"); return; }
            KeyStore store = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), Integer.getInteger("stub.httpsPort", 443)), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            serve(https = s);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = https = null;
        try { if (db != null) db.close(); } catch (Exception ignored) { }
        db = null;
    }

    /** Restores the seed: database, stored files, chat messages and chat accounts. */
    public static synchronized void reset() {
        if (db == null) { start(); return; }
        try {
            try (Statement s = db.createStatement()) { s.execute("drop all objects"); }
            PAYMENTS.clear();
            RunScript.execute(db, new InputStreamReader(Backend.class.getResourceAsStream("seed.sql"), UTF_8));
            Path dir = files();
            if (Files.exists(dir)) Files.walk(dir).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery("select path, data from seed_file")) {
                while (rs.next()) write(dir.resolve(rs.getString(1)), rs.getBytes(2));
            }
            // an empty chat server; the teachers' chat accounts, made by the institute (the students make theirs at sign-in)
            com.google.firebase.database.FirebaseDatabase.getInstance().clear();
            com.google.firebase.auth.FirebaseAuth.getInstance().clear();
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery("select email, password from users where type = '0'")) {
                while (rs.next()) com.google.firebase.auth.FirebaseAuth.getInstance().createUserWithEmailAndPassword(rs.getString(1), rs.getString(2));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one SQL statement on the stand-in's data (for tests that change what only an admin could). */
    public static synchronized int exec(String sql, Object... args) throws Exception { start(); return u(sql, args); }

    static Path files() { return Paths.get(System.getProperty("stub.files", "target/stub-files")).toAbsolutePath(); }

    static void write(Path f, byte[] data) throws Exception { Files.createDirectories(f.getParent()); Files.write(f, data); }

    static void serve(HttpServer s) {
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; }));
        s.createContext("/", Backend::handle);
        s.start();
    }

    static void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath().replaceAll("/+", "/"), type = "text/plain";
            int code = 200;
            byte[] out;
            Matcher m = Pattern.compile("/android/(\\w+)\\.php").matcher(path);
            if (path.startsWith("/paynetz/")) {
                type = "text/html";
                out = gateway(x, path).getBytes(UTF_8);
                if (x.getResponseHeaders().containsKey("Location")) code = 302;
            } else if (m.matches() && SCRIPTS.containsKey(m.group(1))) {
                Req r = parse(x);
                Object o;
                synchronized (Backend.class) { o = SCRIPTS.get(m.group(1)).run(r); }
                if (!(o instanceof String)) { type = "application/json"; o = GSON.toJson(o); }
                out = ((String) o).getBytes(UTF_8);
            } else {
                String rel = path.startsWith("/android/uploads/") ? path.substring(9) : path.substring(1);
                Path f = files().resolve(rel).normalize();
                if ((rel.startsWith("uploads/") || rel.startsWith("web_admin/")) && f.startsWith(files()) && Files.isRegularFile(f)) {
                    out = Files.readAllBytes(f);
                    String t = URLConnection.guessContentTypeFromName(f.toString());
                    type = t != null ? t : "application/octet-stream";
                } else {
                    code = 404;
                    out = ("Not found: " + path).getBytes(UTF_8);
                }
            }
            x.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
            x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            x.getResponseBody().write(out);
        } catch (Throwable e) {
            e.printStackTrace();
            try { x.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            x.close();
        }
    }

    /**
     * Payment gateway: a fund-transfer request gets a transaction and the address of its page; that page sends the
     * browser to the result, which always declines (f_code=F): no payment is ever made.
     */
    static String gateway(HttpExchange x, String path) throws Exception {
        Req r = parse(x);
        String id = r.p("tempTxnId");
        Map<String, String> t = PAYMENTS.get(id);
        if (path.equals("/paynetz/epi/fts") && x.getRequestMethod().equals("POST")) {
            if (!r.p("ttype").matches("(CC|NB)FundTransfer") || !r.p("amt").matches("\\d+(\\.\\d+)?")) return "Error :: request refused: bad ttype or amt";
            t = new HashMap<>(r.params);
            t.put("token", UUID.randomUUID().toString().replace("-", ""));
            PAYMENTS.put(id = "T" + System.nanoTime(), t);
            return "<?xml version=\"1.0\"?><MMP><MERCHANT><RESPONSE><url>https://gateway-test.example/paynetz/epi/fts</url>"
                    + "<param name=\"ttype\">" + t.get("ttype") + "</param><param name=\"tempTxnId\">" + id + "</param>"
                    + "<param name=\"token\">" + t.get("token") + "</param><param name=\"txnStage\">1</param></RESPONSE></MERCHANT></MMP>";
        }
        if (t == null || !t.get("token").equals(r.p("token"))) return "Error :: unknown transaction";
        if (path.equals("/paynetz/epi/fts")) {
            x.getResponseHeaders().set("Location", "/paynetz/param?tempTxnId=" + id + "&token=" + t.get("token"));
            return "";
        }
        return "<html><head><title>Payment result</title></head><body><h5>|mmp_txn=" + id + "|mer_txn=" + t.getOrDefault("txnid", "").replaceAll("[^\\w.-]", "")
                + "|amt=" + t.get("amt") + "|f_code=F|desc=declined, no payment gateway in this build</h5></body></html>";
    }

    /** Query string values come raw from the app (an email is not encoded); bodies are form or multipart. */
    static Req parse(HttpExchange x) throws Exception {
        Req r = new Req();
        form(r, x.getRequestURI().getRawQuery(), true);
        byte[] body = readAll(x);
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/") && b.find()) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
                if (h < 0 || !n.find()) continue;
                String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (fn.find() && fn.start() < h) r.files.put(n.group(1), new SimpleEntry<>(fn.group(1), v.getBytes(ISO_8859_1)));
                else r.params.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
            }
        } else {
            form(r, new String(body, UTF_8), false);
        }
        return r;
    }

    static byte[] readAll(HttpExchange x) throws Exception {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = x.getRequestBody().read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    static void form(Req r, String s, boolean raw) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try { v = URLDecoder.decode(raw ? v.replace("+", "%2B") : v, "UTF-8"); } catch (Exception ignored) { }
            r.params.put(k, v);
        }
    }

    // ---- data helpers ----

    static PreparedStatement st(String sql, Object... a) throws Exception {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < a.length; i++) ps.setObject(i + 1, a[i]);
        return ps;
    }

    /** Rows as maps of lower-case column label -> text ("" for SQL null). */
    static List<Map<String, String>> q(String sql, Object... a) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        try (PreparedStatement ps = st(sql, a); ResultSet rs = ps.executeQuery()) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i <= n; i++) { String v = rs.getString(i); row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), v == null ? "" : v); }
                rows.add(row);
            }
        }
        return rows;
    }

    static String one(String sql, Object... a) throws Exception {
        List<Map<String, String>> r = q(sql, a);
        return r.isEmpty() ? null : r.get(0).values().iterator().next();
    }

    static int u(String sql, Object... a) throws Exception { try (PreparedStatement ps = st(sql, a)) { return ps.executeUpdate(); } }

    static String ok(boolean b) { return b ? "0" : "1"; }

    static String now() { return LocalDateTime.now(IST).format(T1); }

    static String epoch(String col) { return String.format(EPOCH, col); }

    /** Each row gets the count the app compares with its badge counters as "total". */
    static List<Map<String, String>> total(List<Map<String, String>> rows, int total) {
        for (Map<String, String> row : rows) row.put("total", String.valueOf(total));
        return rows;
    }

    /** The page asked for by the "page" parameter (1-based). */
    static List<Map<String, String>> page(List<Map<String, String>> rows, Req r) {
        int from = Math.min(rows.size(), (r.page() - 1) * PAGE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    /** Dates the app sends: "M/D/YYYY[ hh:mm:ss]", or a locale's short date with "-" (M-d-yy, d-M-yyyy, yyyy-M-d). */
    static LocalDate day(String s) {
        String[] n = s.trim().split("\\D+");
        int a = Integer.parseInt(n[0]), b = Integer.parseInt(n[1]), c = Integer.parseInt(n[2]);
        if (a > 31) return LocalDate.of(a, b, c);
        if (c < 100) c += 2000;
        return a > 12 ? LocalDate.of(c, b, a) : LocalDate.of(c, a, b);
    }

    /** Stores an uploaded file part as uploads/<name>; name is the wanted name, given the original extension when it has none. */
    static String save(Req r, String field, String wanted) throws Exception {
        SimpleEntry<String, byte[]> f = r.files.get(field);
        if (f == null) return null;
        String orig = f.getKey(), name = wanted.isEmpty() ? UUID.randomUUID().toString().substring(0, 8) : wanted;
        if (!name.contains(".") && orig.contains(".")) name += orig.substring(orig.lastIndexOf('.'));
        name = name.replaceAll("^\\.+|[/\\\\]", "_");
        write(files().resolve("uploads").resolve(name), f.getValue());
        return name;
    }

    static String mediaType(String file) { return file.matches("(?i).*\\.(mp4|3gp|mkv|webm|avi|mov|m4v)") ? "2" : "1"; }

    static void on(String script, Script s) { SCRIPTS.put(script, s); }

    // ---- scripts ----

    static final String POSTS = "select p.post_id, p.user_email, coalesce(u.profile_photo, '') user_img, coalesce(u.name, '') post_user_name,"
            + " p.post_discription, p.post_file, p.post_file_type, p.time,"
            + " (select count(*) from post_like l where l.post_id = p.post_id) total_likes,"
            + " (select count(*) from post_comment c where c.post_id = p.post_id) total_comment,"
            + " (select count(*) from post_like l where l.post_id = p.post_id and l.email = ?) like_status"
            + " from post p left join users u on u.email = p.user_email where p.branch_id = ? order by p.seq desc";
    static final String DISCUSSIONS = "select d.id, d.title, d.content, d.user_email, coalesce(u.name, '') user_name, d.time,"
            + " coalesce(u.profile_photo, '') user_img, d.tag, d.anoynamus,"
            + " (select count(*) from discussion_view v where v.id = d.id) total_views,"
            + " (select count(*) from discussion_comment c where c.dis_id = d.id) total_comment"
            + " from discussion d left join users u on u.email = d.user_email where d.branch_id = ? order by d.seq desc";
    static final String COMMENTS = "select c.id, coalesce(u.name, '') user_name, c.user_email, coalesce(u.profile_photo, '') user_img,"
            + " c.user_commnt, c.comment_media, c.time from discussion_comment c left join users u on u.email = c.user_email where c.dis_id = ?";
    static final String TASKS = "select a.assignment_id, a.batch_id, a.title, a.content, a.time, coalesce(t.name, '') name,"
            + " coalesce(t.profile_photo, '') profile_pic, (select count(*) from assignment_media m where m.assignment_id = a.assignment_id) count"
            + " from assignment a left join users t on t.email = a.email where ";
    static final String MINE = "a.email = ? order by a.assignment_id desc";
    static final String MY_BATCHES = "a.batch_id in (select batch_id from member_batch where email = ?) order by a.assignment_id desc";
    static final String QUESTION = "select id, course, subcourse, subject, chapter, question, option_a, option_b, option_c, option_d, option_e,"
            + " correct, solution, marks, negative_marks, question_type, difficulty, status from question";

    static List<Map<String, String>> onDay(List<Map<String, String>> rows, String date) {
        LocalDate d = day(date);
        rows.removeIf(t -> !LocalDateTime.parse(t.get("time"), T1).atZone(IST).withZoneSameInstant(ZoneId.systemDefault()).toLocalDate().equals(d));
        return rows;
    }

    static Object discussions(Req r, boolean mine) throws Exception {
        List<Map<String, String>> rows = q(DISCUSSIONS, r.p("branch_id"));
        int total = rows.size();
        if (mine) rows.removeIf(d -> !d.get("user_email").equals(r.p("email")));
        return page(total(rows, total), r);
    }

    static Object tasks(Req r, String where) throws Exception {
        List<Map<String, String>> rows = q(TASKS + where, r.p("email"));
        return page(total(rows, rows.size()), r);
    }

    static {
        // users, login, profile, keys
        on("login", r -> { List<?> l = q("select api_key, branch_id, name, profile_photo profile, status from users where email = ? and password = ? and type = '1'", r.ps("email", "password")); return l.isEmpty() ? "1" : l; });
        on("teacher_login", r -> { List<?> l = q("select branch_id, name, profile_photo profile, status from users where email = ? and password = ? and type = '0'", r.ps("email", "password")); return l.isEmpty() ? "1" : l; });
        on("getUserStatus", r -> chatCount(r.p("email"), q("select coalesce(u.verification_status, '1') verification_status, coalesce(u.active, '1') status, coalesce(u.left_days, '') \"interval\","
                + " (select count(*) from discussion d where d.branch_id = u.branch_id) discussion_count, (select count(*) from post p where p.branch_id = u.branch_id) post_count,"
                + " '0' message_count, (select count(*) from assignment a where a.batch_id in (select batch_id from member_batch m where m.email = u.email)) assign_count,"
                + " s.val app_version from settings s left join student u on u.email = ? where s.name = 'app_version'", r.p("email"))));
        on("getTeacherStatus", r -> q("select (select count(*) from discussion d where d.branch_id = u.branch_id) discussion_count,"
                + " (select count(*) from post p where p.branch_id = u.branch_id) post_count, s.val app_version"
                + " from settings s left join users u on u.email = ? and u.type = '0' where s.name = 'app_version'", r.p("email")));
        on("getUserData", r -> q("select name, profile_photo, dob, api_key, left_days \"interval\", ref_id, fathers_name, category, phone, class, gender, city, state,"
                + " nationality, branch_id from student where email = ?", r.p("email")));
        on("getTeacherData", r -> q("select u.name, u.profile_photo, u.phone mobile, u.gender, u.dob, u.qualification, u.category_id, coalesce(c.name, '') category_name,"
                + " u.subject, u.fb_id, u.twitter_id, u.linked_id, u.skype_id, u.id_document, u.qualification_document"
                + " from users u left join teacher_category c on c.id = u.category_id where u.email = ? and u.type = '0'", r.p("email")));
        on("updateProfile", r -> ok(u("update users set name = ?, fathers_name = ?, phone = ?, class = ?, dob = ?, gender = ?, category = ?, city = ?, state = ?,"
                + " nationality = ? where email = ? and type = '1'", r.ps("user_name", "user_father", "user_phone", "user_class", "user_dob", "user_gender",
                "user_category", "user_city", "user_state", "user_nationality", "user_email")) > 0));
        on("updatePassword", r -> ok(!r.p("user_pass").isEmpty() && u("update users set password = ? where email = ? and password = ? and type = '1'", r.ps("user_pass", "user_email", "user_old_pass")) > 0));
        on("updateTeacherProfile", r -> ok(u("update users set name = ?, dob = ?, phone = ?, gender = ?, qualification = ?, category_id = ?, subject = ?, fb_id = ?,"
                + " twitter_id = ?, linked_id = ?, skype_id = ? where email = ? and type = '0'", r.ps("user_name", "user_dob", "user_phone", "user_gender",
                "user_qualification", "user_category", "user_subject", "user_fb_id", "user_twitter_id", "user_linked_id", "user_skype_id", "user_email")) > 0));
        on("updateTeacherPassword", r -> ok(!r.p("user_pass").isEmpty() && u("update users set password = ? where email = ? and password = ? and type = '0'", r.ps("user_pass", "user_email", "user_old_pass")) > 0));
        on("getTeacherCategory", r -> q("select id, name from teacher_category where branch_id = ? order by id", r.p("branch_id")));
        on("uploadProfile", r -> setFile(r, "profile_photo"));
        on("uploadTeacherProfilePicture", r -> setFile(r, "profile_photo"));
        on("uploadTeacherIdPicture", r -> setFile(r, "id_document"));
        on("uploadTeacherQualification", r -> setFile(r, "qualification_document"));
        on("updateFCM", r -> ok(u("update users set firebase_id = ? where email = ?", r.ps("firebase_id", "user_email")) > 0));
        on("sendResetEmail", r -> ok(one("select email from users where email = ?", r.p("email")) != null
                && u("insert into reset_request values (?, ?, ?)", r.p("email"), UUID.randomUUID().toString(), now()) > 0));
        on("keyValidation", r -> "1"); // licence keys: none is valid
        // institute, branches, enquiry, report
        on("getBranches", r -> q("select id, name, mobile from branch order by id"));
        on("getInstituteDetails", r -> q("select name, address, about, mobile, email, state, city, logo, website from institute"));
        on("addEnquiry", r -> ok(u("insert into enquiry(course_name, student_name, student_mobile, parent_name, parent_mobile, email, dob, branch_id, time)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", r.ps(new String[]{"course_name", "student_name", "student_mobile", "parent_name", "parent_mobile",
                "email", "dob", "branch_id"}, now())) > 0));
        on("reportToDeveloper", r -> ok(u("insert into report(title, subject, body, app_name, time) values (?, ?, ?, ?, ?)",
                r.ps(new String[]{"title", "subject", "body", "app_name"}, now())) > 0));
        // batches and members
        on("userbatchData", r -> q("select b.batch_id, b.batch_name, coalesce(t.name, '') teacher, b.start_time, b.end_time, b.duration, b.schedule,"
                + " b.course_id course_name, b.subcourse_id subcourse, b.subject_id subject from batch b join member_batch m on m.batch_id = b.batch_id"
                + " left join users t on t.email = b.teacher_email where m.email = ? order by b.batch_id", r.p("email")));
        on("allBatches", r -> q("select b.batch_id, b.batch_name, case when exists (select 1 from batch_member m where m.batch_id = b.batch_id and m.email = ?)"
                + " then '1' else '0' end status from batch b where b.branch_id = (select branch_id from users where email = ?) order by b.batch_id", r.ps("email", "email")));
        on("sendRequest", r -> {
            if (one("select batch_id from batch where batch_id = ? and branch_id = ?", r.ps("batch_id", "branch_id")) == null) return "3";
            String state = one("select state from batch_member where email = ? and batch_id = ?", r.ps("user_email", "batch_id"));
            if (state != null) return state.equals("1") ? "4" : "2";
            return ok(u("insert into batch_member values (?, ?, ?, '0')", r.ps("user_email", "batch_id", "branch_id")) > 0);
        });
        on("getStudentList", r -> q("select m.batch_id, u.email, u.name, u.profile_photo from batch_member m join users u on u.email = m.email"
                + " join batch b on b.batch_id = m.batch_id where m.state = '1' and b.teacher_email = ? order by m.batch_id, u.name", r.p("email")));
        on("getMemberList", r -> q("select m.batch_id, u.email, u.name, u.profile_photo from member_batch m join users u on u.email = m.email"
                + " order by m.batch_id, u.type, u.name"));
        on("getCourses", r -> q("select id, name from course order by id"));
        // posts
        on("getPosts", r -> page(q(POSTS, r.p("email"), r.p("id")), r));
        on("insertPost", r -> putPost(r, "", "0"));
        on("addPost", r -> { String f = save(r, "image", r.p("random_name")); return f == null ? "1" : putPost(r, f, mediaType(f)); });
        on("updatePost", r -> ok(r.p("image").equals("1")
                ? u("update post set post_discription = ?, post_file = '', post_file_type = '0' where post_id = ?", r.ps("title", "dis_id")) > 0
                : u("update post set post_discription = ? where post_id = ?", r.ps("title", "dis_id")) > 0));
        on("updateMediaPost", r -> {
            String f = save(r, "image", "");
            return ok(f != null && u("update post set post_discription = ?, post_file = ?, post_file_type = ? where post_id = ?", r.p("title"), f, mediaType(f), r.p("dis_id")) > 0);
        });
        on("deletePost", r -> {
            u("delete from post_like where post_id = ?", r.p("post_id"));
            u("delete from post_comment where post_id = ?", r.p("post_id"));
            return ok(u("delete from post where post_id = ?", r.p("post_id")) > 0);
        });
        on("getPostComments", r -> q("select c.id, coalesce(u.name, '') user_name, c.user_email, coalesce(u.profile_photo, '') user_img, c.user_commnt, c.time"
                + " from post_comment c left join users u on u.email = c.user_email where c.post_id = ? order by c.id", r.p("id")));
        on("addPostComments", r -> ok(one("select post_id from post where post_id = ?", r.p("id")) != null && !r.p("commnt").isEmpty()
                && u("insert into post_comment(post_id, user_email, user_commnt, time) values (?, ?, ?, ?)", r.p("id"), r.p("user_email"), r.p("commnt"), now()) > 0));
        on("setLikeStatus", r -> ok(one("select post_id from post where post_id = ?", r.p("post_id")) != null
                && u("merge into post_like key(post_id, email) values (?, ?)", r.ps("post_id", "email")) >= 0));
        on("deleteLikeStatus", r -> ok(one("select post_id from post where post_id = ?", r.p("post_id")) != null
                && u("delete from post_like where post_id = ? and email = ?", r.ps("post_id", "email")) >= 0));
        // discussions
        on("getDiscussions", r -> discussions(r, false));
        on("getMyDiscussions", r -> discussions(r, true));
        on("insertDiscussions", r -> ok(!r.p("uq_id").isEmpty() && u("merge into discussion(id, branch_id, user_email, title, content, tag, anoynamus, time) key(id)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?)", r.ps(new String[]{"uq_id", "branch_id", "email", "title", "content", "tag", "anoynamus"}, now())) > 0));
        on("updateDiscussion", r -> ok(u("update discussion set title = ?, tag = ?, content = ? where id = ?", r.ps("title", "tag", "content", "uq_id")) > 0));
        on("deleteDiscussion", r -> {
            for (String t : new String[]{"discussion_media where dis_id", "discussion_comment where dis_id", "discussion_view where id"})
                u("delete from " + t + " = ?", r.p("discussion_id"));
            return ok(u("delete from discussion where id = ?", r.p("discussion_id")) > 0);
        });
        on("addDiscussionFile", r -> { String f = save(r, "image", r.p("random_name")); return ok(f != null && u("insert into discussion_media(dis_id, file) values (?, ?)", r.p("dis_id"), f) > 0); });
        on("getDiscussionMedia", r -> q("select id, file from discussion_media where dis_id = ? order by id", r.p("id")));
        on("addDiscussionViews", r -> ok(u("merge into discussion_view key(id, email) values (?, ?)", r.ps("unique_id", "user_email")) > 0));
        on("getDiscussionLastComments", r -> q("select * from (" + COMMENTS + " order by c.id desc limit 3) order by id", r.p("id")));
        on("getDiscussionComments", r -> q(COMMENTS + " order by c.id", r.p("id")));
        on("addDiscussionComments", r -> {
            if (one("select id from discussion where id = ?", r.p("id")) == null) return "No such discussion";
            String f = save(r, "image", r.p("random_name"));
            return ok(u("insert into discussion_comment(dis_id, user_email, user_commnt, comment_media, time) values (?, ?, ?, ?, ?)",
                    r.p("id"), r.p("user_email"), r.p("commnt"), f == null ? "" : f, now()) > 0);
        });
        // assignments
        on("addAssignmentFile", r -> {
            if (one("select batch_id from batch where batch_id = ? and teacher_email = ?", r.ps("batch", "email")) == null || r.p("title").isEmpty()) return "1";
            u("insert into assignment(dis_id, batch_id, email, title, content, time) values (?, ?, ?, ?, ?, ?)", r.p("dis_id"), r.p("batch"), r.p("email"), r.p("title"), r.p("content"), now());
            String id = one("select max(assignment_id) from assignment");
            for (int i = 0; r.files.containsKey("image" + i); i++)
                u("insert into assignment_media(assignment_id, file) values (?, ?)", id, save(r, "image" + i, r.p("random_name" + i)));
            return "0";
        });
        on("getAssignments", r -> tasks(r, MINE));
        on("getStudentAssignment", r -> tasks(r, MY_BATCHES));
        on("getAllTeacherAssignments", r -> onDay(q(TASKS + MINE, r.p("email")), r.p("date_filter")));
        on("getAllStudentAssignments", r -> onDay(q(TASKS + MY_BATCHES, r.p("email")), r.p("date_filter")));
        on("getAssignmentMedia", r -> q("select id, file from assignment_media where assignment_id = ? order by id", r.p("task_id")));
        on("deleteTask", r -> {
            u("delete from assignment_media where assignment_id = ?", r.p("task_id"));
            return ok(u("delete from assignment where assignment_id = ?", r.p("task_id")) > 0);
        });
        // attendance and holidays
        on("getUserAttendence", r -> r.p("status").equals("2")
                ? q("select " + epoch("dt") + " date from holiday where batch_id = ? or (batch_id = '' and branch_id = (select branch_id from batch where batch_id = ?))"
                + " order by dt", r.ps("batch_id", "batch_id"))
                : q("select " + epoch("dt") + " date from attendance where email = ? and batch_id = ? and status = ? order by dt", r.ps("email", "batch_id", "status")));
        on("getHolidayDetails", r -> {
            List<Map<String, String>> l = q("select reason date from holiday where dt = ?", LocalDate.ofEpochDay(Math.floorDiv(Long.parseLong(r.p("time")), 86400000L)));
            return l.isEmpty() ? "No data available" : l;
        });
        on("addStudentAttendence", r -> {
            LocalDate d = day(r.p("date"));
            String batch = r.p("batch_id");
            if (one("select id from attendance where batch_id = ? and dt = ?", batch, d) != null) return "3";
            Map<String, String> marks = new LinkedHashMap<>();
            for (Map<String, String> m : q("select email from batch_member where batch_id = ? and state = '1'", batch)) marks.put(m.get("email"), "1");
            for (JsonElement e : GSON.fromJson(r.p("array"), JsonArray.class)) {
                JsonObject o = e.getAsJsonObject();
                marks.put(o.get("email").getAsString(), o.has("status") ? o.get("status").getAsString() : "0");
            }
            if (marks.isEmpty()) return "No students in this batch";
            for (Map.Entry<String, String> m : marks.entrySet())
                u("insert into attendance(branch_id, batch_id, email, dt, status) values (?, ?, ?, ?, ?)", r.p("branch_id"), batch, m.getKey(), d, m.getValue());
            return "0";
        });
        on("getFilterAttendence", r -> q("select a.id, coalesce(u.name, '') name, a.email, coalesce(u.profile_photo, '') profile_photo, a.status from attendance a"
                + " left join users u on u.email = a.email where a.batch_id = ? and a.dt = ? order by name", r.p("batch_id"), day(r.p("date"))));
        // the app sends the mark shown before the tap; the tap switches it
        on("updateAttendence", r -> ok(u("update attendance set status = ? where id = ?", r.p("status").equals("0") ? "1" : "0", r.p("id")) > 0));
        // syllabus
        on("getSyllabus", r -> q("select t.id, t.topic, t.course, t.sub_course, t.subject, t.course_id, t.subcourse_id, t.subject_id, coalesce(s.status, '1') status"
                + " from batch b join topic t on t.branch_id = b.branch_id and t.course_id = b.course_id and t.subcourse_id = b.subcourse_id and t.subject_id = b.subject_id"
                + " left join topic_status s on s.batch_id = b.batch_id and s.topic_id = t.id where b.batch_id = ? order by t.id", r.p("batch_id")));
        on("updateSyllabus", r -> {
            if (one("select batch_id from batch where batch_id = ?", r.p("batch_id")) == null) return "1";
            String[] t = r.p("topic_id").split(","), s = r.p("status_id").split(",");
            for (int i = 0; i < t.length && i < s.length; i++)
                if (!t[i].trim().isEmpty()) u("merge into topic_status key(batch_id, topic_id) values (?, ?, ?)", r.p("batch_id"), t[i].trim(), s[i].trim());
            return "0";
        });
        // practice tests
        on("getSubjectSyllabus", r -> Collections.singletonMap("syllabus_question", q("select t.id, t.topic, t.course_id course, t.subcourse_id sub_course,"
                + " t.subject_id subject, (select count(*) from question q where q.chapter = t.id) total,"
                + " (select count(*) from question q where q.chapter = t.id and q.id not in (select ques_id from attempted where email = ?)) total_unattempted,"
                + " (select count(*) from question q where q.chapter = t.id and q.id in (select ques_id from attempted where email = ?)) total_attempted, t.branch_id"
                + " from topic t where t.branch_id = (select branch_id from users where email = ?) order by t.id", r.ps("email", "email", "email"))));
        on("getFilterPracticeQuestion", r -> {
            String[] chapters = r.p("chapter").split(","), counts = r.p("question").split(",");
            List<Map<String, String>> out = new ArrayList<>();
            for (int i = 0; i < chapters.length && i < counts.length; i++)
                if (counts[i].trim().matches("\\d+"))
                    out.addAll(q(QUESTION + " where chapter = ? and id not in (select ques_id from attempted where email = ?) order by id limit ?",
                            chapters[i].trim(), r.p("email"), Integer.parseInt(counts[i].trim())));
            return out;
        });
        on("deleteAttemptedQuestion", r -> ok(u("delete from attempted where email = ? and ques_id in (select id from question where chapter = ?)", r.ps("user_email", "id")) >= 0));
        on("addAttemptedQuestion", r -> ok(one("select id from question where id = ?", r.p("ques_id")) != null
                && u("merge into attempted key(email, ques_id) values (?, ?)", r.ps("user_email", "ques_id")) > 0));
        on("addPracticeTestDetails", r -> {
            GSON.fromJson(r.p("test_details"), JsonArray.class); // must be a JSON array
            return ok(!r.p("test_id").isEmpty() && u("merge into test(test_id, email, total_questions, total_time, obtained_marks, total_marks, test_details,"
                    + " batch_id, branch_id, test_time) key(test_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", r.ps(new String[]{"test_id", "email", "total_question", "total_time",
                    "obtained_marks", "total_marks", "test_details", "batch_id", "branch_id"}, now())) > 0);
        });
        on("getUserPracticeTestList", r -> q("select test_id, test_time, total_questions, total_marks, obtained_marks, total_time from test where email = ? order by seq desc", r.p("user_email")));
        on("getTestIdDetails", r -> {
            String d = one("select test_details from test where test_id = ?", r.p("test_id"));
            JsonArray a = d == null ? new JsonArray() : GSON.fromJson(d, JsonArray.class);
            for (JsonElement e : a) e.getAsJsonObject().add("ansStatus", e.getAsJsonObject().get("status"));
            return GSON.toJson(a);
        });
        // fees
        on("getOverallFeeDetails", r -> q("select f.total_fee, (select coalesce(sum(amount), 0) from fee_payment p where p.email = f.email) paid_fee, f.discount,"
                + " f.scholarship from fee f where f.email = ?", r.p("email")));
        on("getFeeDetails", r -> q("select date, amount, mode, receipt, details from fee_payment where email = ? order by id", r.p("email")));
        // notifications, events, referrals, resources
        on("getNotification", r -> {
            List<Map<String, String>> rows = q("select n.id, n.batch_id, n.title, n.content, n.time, n.target from notification n where n.email = ?"
                    + " or (n.email = '' and (n.batch_id in (select batch_id from member_batch where email = ?)"
                    + " or (n.batch_id = '' and n.branch_id = (select branch_id from users where email = ?)))) order by n.id desc", r.ps("email", "email", "email"));
            return page(total(rows, rows.size()), r);
        });
        on("getEvents", r -> q("select id, title, " + epoch("start_dt") + " start, " + epoch("end_dt") + " \"end\", color from events where branch_id = ? order by start_dt", r.p("branch_id")));
        on("getReferals", r -> q("select s.name, s.profile_photo, s.email from users s join users me on me.ref_id <> '' and s.referred_by = me.ref_id"
                + " where me.email = ? order by s.name", r.p("email")));
        on("getResources", r -> q("select display_name, yr \"year\", mon \"month\", type, link, course, batch from resource order by id"));
        // chat rooms (the messages themselves go through the Firebase stand-in)
        on("getRecentChats", r -> lastMessages(q("select c.room_id, coalesce(u.profile_photo, '') sender_img_url, coalesce(u.name, '') sender_name, u.email sender_email,"
                + " case when c.email1 = u.email then c.uid1 else '' end sender_uid, '' message, 'text' message_type, c.time message_time"
                + " from chat_room c join users u on u.email = case when c.email1 = ? then c.email2 else c.email1 end where ? in (c.email1, c.email2)"
                + " order by c.time desc", r.ps("email", "email"))));
        // two callers: req_email + list_email, or email + user_email
        on("getRoomStatus", r -> {
            Object[] pair = {r.p("req_email") + r.p("email"), r.p("list_email") + r.p("user_email")};
            return q("select room_id from chat_room where (email1 = ? and email2 = ?) or (email2 = ? and email1 = ?)", pair[0], pair[1], pair[0], pair[1]);
        });
        on("createChatRoom", r -> {
            String a = r.p("req_email") + r.p("email"), b = r.p("list_email") + r.p("user_email");
            return ok(!r.p("room_id").isEmpty() && !a.isEmpty() && !b.isEmpty()
                    && u("merge into chat_room key(room_id) values (?, ?, ?, ?, ?)", r.p("room_id"), a, b, r.p("uid"), now()) > 0);
        });
        on("uploadMessageFiles", r -> ok(save(r, "image", r.p("random_name")) != null));
        on("getFileSize", r -> {
            String url = r.p("url");
            Path f = files().resolve("uploads").resolve(url.substring(url.lastIndexOf('/') + 1));
            if (!Files.isRegularFile(f)) return "Not found";
            long n = Files.size(f);
            return n < 1024 ? n + " B" : n < 1048576 ? n / 1024 + " KB" : n / 1048576 + " MB";
        });
    }

    /** A chat room's messages, oldest first, as the chat server (the Firebase stand-in, under coaching/<room>) holds them. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> messages(String room) {
        return (List<Map<String, Object>>) (List<?>) com.google.firebase.database.FirebaseDatabase.getInstance().values("coaching", room);
    }

    /** The status row gets the count of the messages in the user's chat rooms. */
    static List<Map<String, String>> chatCount(String email, List<Map<String, String>> status) throws Exception {
        int count = 0;
        for (Map<String, String> room : q("select room_id from chat_room where ? in (email1, email2)", email)) count += messages(room.get("room_id")).size();
        for (Map<String, String> row : status) row.put("message_count", String.valueOf(count));
        return status;
    }

    /** Each room with messages shows its last one: text, type and time. */
    static List<Map<String, String>> lastMessages(List<Map<String, String>> rooms) {
        for (Map<String, String> room : rooms) {
            List<Map<String, Object>> m = messages(room.get("room_id"));
            if (m.isEmpty()) continue;
            Map<String, Object> last = m.get(m.size() - 1);
            room.put("message", String.valueOf(last.get("messageText")));
            room.put("message_type", String.valueOf(last.get("messageType")));
            room.put("message_time", java.time.Instant.ofEpochMilli((Long) last.get("messageTime")).atZone(IST).format(T1));
        }
        return rooms;
    }

    static String putPost(Req r, String file, String type) throws Exception {
        return ok(u("merge into post(post_id, branch_id, user_email, post_discription, post_file, post_file_type, time) key(post_id) values (?, ?, ?, ?, ?, ?, ?)",
                r.p("dis_id"), r.p("branch_id"), r.p("email"), r.p("title"), file, type, now()) > 0);
    }

    static String setFile(Req r, String column) throws Exception {
        if (one("select email from users where email = ?", r.p("email")) == null) return "1";
        String f = save(r, "image", r.p("random_name"));
        return ok(f != null && u("update users set " + column + " = ? where email = ?", f, r.p("email")) > 0);
    }
}

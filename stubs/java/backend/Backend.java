// Stand-in for the Hurrah product backend, which can't be had here: a small working replacement on the
// JDK's HTTP server, in memory, seeded from seed.json (what the employer side would have created).
// Contract: ../shared/api-map.md (from the repo root). Success: HTTP 200 {"code":1,...}; refusal: 4xx {"code":0,"message":...}
// (HTTP 200 where the app reads code 0 itself).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class Backend {
  public static final int DEFAULT_PORT = 8089;
  static final int PAGE_SIZE = 5;
  static final int RATING_DAYS = 30;

  /** A refused call: HTTP status + human readable message (+ optional extra keys). */
  static final class Refused extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;
    final Map<String, Object> extra = new LinkedHashMap<>();
    Refused(int status, String message) { super(message); this.status = status; }
  }

  private Backend() {}

  private static HttpServer server;
  private static ExecutorService pool;
  private static int port = DEFAULT_PORT;
  private static final Object LOCK = new Object();

  // ---- state (records are maps, ids are ints)
  private static List<Map<String, Object>> areas, tags, companies, jobs, users, requests, messages, logs, ratings;
  private static final Map<Integer, byte[]> images = new HashMap<>();

  static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
  static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

  // ------------------------------------------------------------------ lifecycle

  /** Starts on 127.0.0.1:port unless already running there, and (re)seeds the state. */
  public static synchronized void start(int p) {
    if (server != null && port != p) stop();
    if (server == null) {
      try {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
        pool = Executors.newCachedThreadPool(r -> {
          Thread t = new Thread(r, "hurrah-backend");
          t.setDaemon(true);
          return t;
        });
        s.setExecutor(pool);
        s.createContext("/", Backend::handle);
        s.start();
        server = s;
        port = p;
      } catch (IOException e) {
        throw new IllegalStateException("Cannot start the backend on port " + p + ": " + e, e);
      }
    }
    reset();
  }

  /** Reseeds the state in place from seed.json. */
  public static void reset() {
    synchronized (LOCK) { seed(); }
  }

  public static synchronized void stop() {
    if (server != null) {
      server.stop(0);
      pool.shutdownNow();
      server = null;
    }
  }

  public static void main(String[] args) throws InterruptedException {
    int p = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    start(p);
    System.out.println("Hurrah backend stand-in on http://127.0.0.1:" + p + "/ (worker@hurrah.dk / secret123)");
    new CountDownLatch(1).await();
  }

  // ------------------------------------------------------------------ seed

  @SuppressWarnings("unchecked")
  private static void seed() {
    Map<String, Object> s;
    try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
      if (in == null) throw new IllegalStateException("seed.json not found next to backend.Backend");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
      s = (Map<String, Object>) relative(Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8)));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    images.clear();
    areas = list(s, "areas");
    tags = list(s, "tags");
    companies = list(s, "companies");
    jobs = list(s, "jobs");
    users = list(s, "users");
    requests = list(s, "requests");
    messages = list(s, "messages");
    logs = list(s, "time_logs");
    ratings = list(s, "ratings");
    for (List<Map<String, Object>> l : java.util.Arrays.asList(companies, users)) {
      for (Map<String, Object> m : l) {
        String img = str(m, "image");
        if (img.startsWith("generated:")) m.put("image", storeImage(generated(img.substring(10))));
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static List<Map<String, Object>> list(Map<String, Object> s, String k) {
    Object v = s.get(k);
    return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
  }

  private static final Pattern REL = Pattern.compile("today([+-]\\d+)?( \\d\\d:\\d\\d(:\\d\\d)?)?");

  /** Seed strings "today", "today+3", "today-2 09:30:00" become dates relative to the start day. */
  private static Object relative(Object o) {
    if (o instanceof Map) {
      for (Map.Entry<String, Object> e : castMap(o).entrySet()) e.setValue(relative(e.getValue()));
    } else if (o instanceof List) {
      List<Object> l = castList(o);
      for (int k = 0; k < l.size(); k++) l.set(k, relative(l.get(k)));
    } else if (o instanceof String) {
      Matcher m = REL.matcher((String) o);
      if (m.matches()) {
        LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
        return d + (m.group(2) == null ? "" : m.group(2));
      }
    }
    return o;
  }

  private static byte[] generated(String hex) {
    try {
      BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      g.setColor(new Color(Integer.parseInt(hex, 16)));
      g.fillRect(0, 0, 96, 96);
      g.setColor(Color.WHITE);
      g.fillOval(28, 14, 40, 40);
      g.fillOval(14, 58, 68, 60);
      g.dispose();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(img, "jpg", out);
      return out.toByteArray();
    } catch (Exception e) {
      return new byte[0];
    }
  }

  private static String storeImage(byte[] bytes) {
    int id = images.size() + 1;
    images.put(id, bytes);
    return "/images/" + id + ".jpg";
  }

  // ------------------------------------------------------------------ HTTP

  private static void handle(HttpExchange ex) throws IOException {
    int status = 200;
    Map<String, Object> out;
    try {
      String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
      if (path.startsWith("images/")) {
        serveImage(ex, path);
        return;
      }
      Params p = Params.read(ex.getRequestURI().getRawQuery(), ex.getRequestBody());
      synchronized (LOCK) {
        expire();
        out = route(path, p);
      }
    } catch (Refused r) {
      status = r.status;
      out = obj("code", 0, "message", r.getMessage());
      out.putAll(r.extra);
    } catch (Exception e) {
      status = e instanceof IllegalArgumentException ? 400 : 500;
      out = obj("code", 0, "message", (status == 400 ? "Bad request: " : "Server error: ") + e.getMessage());
    }
    byte[] body = Json.write(out).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(body); }
  }

  private static void serveImage(HttpExchange ex, String path) throws IOException {
    ex.getRequestBody().close();
    byte[] b;
    synchronized (LOCK) {
      Matcher m = Pattern.compile("images/(\\d+)(\\.\\w+)?").matcher(path);
      b = m.matches() ? images.get(Integer.parseInt(m.group(1))) : null;
    }
    boolean found = b != null, png = found && b.length > 4 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    ex.getResponseHeaders().set("Content-Type", !found ? "text/plain" : png ? "image/png" : "image/jpeg");
    if (!found) b = "No such image".getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(found ? 200 : 404, b.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(b); }
  }

  private static Map<String, Object> route(String path, Params p) {
    switch (path) {
      case "user/login": return login(p);
      case "user/signup": return signup(p);
      case "user/forgot": {
        String email = p.req("email");
        if (findUserByEmail(email) == null) throw new Refused(404, "No account is registered with " + email);
        return ok("message", "We have sent you an email with instructions to reset your password");
      }
      case "user/profile": return saveProfile(auth(p), p);
      case "user/info": {
        Map<String, Object> u = auth(p);
        return ok("user_disabled", num(u, "user_disabled"), "data", userJson(u));
      }
      case "user/changepassword": return changePassword(auth(p), p);
      case "user/changemail": return changeMail(auth(p), p);
      case "user/logout": {
        Map<String, Object> u = auth(p);
        u.put("android_token2", p.str("android_token2"));
        return ok("message", "You are logged out");
      }
      case "user/delete": {
        Map<String, Object> u = auth(p);
        int uid = num(u, "id");
        for (Map<String, Object> r : requests) if (num(r, "user_id") == uid) {
          messages.removeIf(m -> num(m, "request_id") == num(r, "id"));
          logs.removeIf(l -> num(l, "request_id") == num(r, "id"));
        }
        requests.removeIf(r -> num(r, "user_id") == uid);
        ratings.removeIf(r -> num(r, "user_id") == uid);
        users.remove(u);
        return ok("message", "Your account has been deleted");
      }
      case "user/rating": {
        Map<String, Object> u = auth(p);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> r : ratings) {
          if (num(r, "user_id") != num(u, "id")) continue;
          LocalDate d = LocalDate.parse(str(r, "date"));
          long days = Math.max(0, RATING_DAYS - Duration.between(d.atStartOfDay(), LocalDate.now().atStartOfDay()).toDays());
          Map<String, Object> c = byId(companies, num(r, "company_id"));
          data.add(obj("id", num(r, "id"), "company_id", num(r, "company_id"), "compay", companyJson(c),
              "status", days > 0 ? 0 : 1, "days", String.valueOf(days), "date", str(r, "date"), "comment", str(r, "comment")));
        }
        return ok("user_disabled", num(u, "user_disabled"), "data", data);
      }
      case "user/enable": {
        Map<String, Object> u = auth(p);
        u.put("user_disabled", 0);
        return ok("message", "Your account has been enabled", "user_disabled", 0);
      }
      case "area/list": auth(p); return ok("areas", named(areas, null));
      case "tags/list": auth(p); return ok("tags", named(tags, null));
      case "jobs/list": return jobList(auth(p), p);
      case "jobs/single": {
        Map<String, Object> u = auth(p);
        Map<String, Object> j = job(p.req("job_id"));
        Map<String, Object> r = requestFor(u, num(j, "id"));
        Map<String, Object> out = jobJson(j);
        out.put("is_user_apply", r == null ? 0 : num(r, "is_user_apply") == 1 ? 1 : 2);
        return ok("job", out);
      }
      case "job/apply/request": return apply(auth(p), p);
      case "job/accept/request": return move(auth(p), p, 1, "Job accepted");
      case "job/reject/request": return move(auth(p), p, 2, "Job offer declined");
      case "job/declined/request": return move(auth(p), p, -2, "Job cancelled");
      case "view/inbox/job": {
        Map<String, Object> u = auth(p);
        String id = p.req("company_hire_id");
        Map<String, Object> r = byId(requests, toInt(id, "company_hire_id"));
        if (r == null || num(r, "user_id") != num(u, "id")) throw new Refused(404, "This job request does not exist");
        Map<String, Object> out = requestJson(r);
        out.put("chat_unread_count", unread(r));
        out.put("all_unread_count", unreadTotal(u));
        return ok("user_disabled", num(u, "user_disabled"), "request", out);
      }
      case "temp/worker/pending": return inbox(auth(p), 0);
      case "temp/worker/accepted": return inbox(auth(p), 1);
      case "temp/worker/rejected": return inbox(auth(p), 2);
      case "temp/worker/expired": return inbox(auth(p), 3);
      case "temp/worker/ratings": return inbox(auth(p), 4);
      case "list/messages": return listMessages(auth(p), p);
      case "send/messages": return sendMessage(auth(p), p);
      case "list/time/log": return listLogs(auth(p), p);
      case "start/time/log": return startLog(auth(p), p);
      case "stop/time/log": return stopLog(auth(p), p);
      case "jobs/time/log": return manualLog(auth(p), p);
      default: throw new Refused(404, "Unknown path: /" + path);
    }
  }

  // ------------------------------------------------------------------ accounts

  private static Map<String, Object> findUserByEmail(String email) {
    for (Map<String, Object> u : users) if (str(u, "email").equalsIgnoreCase(email.trim())) return u;
    return null;
  }

  /** Every call: email + password; Facebook accounts by fb_id (sent as password or fb_id). */
  private static Map<String, Object> auth(Params p) {
    String email = p.str("email").trim(), pw = p.str("password"), fb = p.str("fb_id");
    Map<String, Object> u = email.isEmpty() ? null : findUserByEmail(email);
    if (u == null && !fb.isEmpty()) u = find(users, "fb_id", fb);
    if (u == null) {
      throw new Refused(401, email.isEmpty() && fb.isEmpty() ? "Please sign in" : "No account is registered with " + email);
    }
    String ufb = str(u, "fb_id");
    boolean good = !pw.isEmpty() && pw.equals(str(u, "password"))
        || !ufb.isEmpty() && (ufb.equals(pw) || ufb.equals(fb) || md5(ufb).equals(pw));
    if (!good) throw new Refused(401, "Wrong email or password");
    return u;
  }

  private static Map<String, Object> login(Params p) {
    String fb = p.str("fb_id").trim();
    Map<String, Object> u;
    if (!fb.isEmpty()) {
      u = find(users, "fb_id", fb);
      if (u == null) {
        String email = fb + "@facebook.com";
        if (findUserByEmail(email) != null) throw new Refused(409, "This Facebook account cannot be used");
        u = newUser(email, fb, p.has("language") ? p.str("language") : "en");
        u.put("fb_id", fb);
        u.put("name", p.str("user_name").trim());
      }
    } else {
      String email = p.req("email");
      u = findUserByEmail(email);
      if (u == null || !p.str("password").equals(str(u, "password")) || p.str("password").isEmpty()) {
        throw new Refused(401, "Wrong email or password");
      }
    }
    device(u, p);
    return ok("message", "Welcome", "data", userJson(u));
  }

  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

  private static Map<String, Object> signup(Params p) {
    String email = p.req("email");
    if (!EMAIL.matcher(email).matches()) throw new Refused(400, "Please enter a valid email address");
    String pw = p.str("password");
    if (pw.isEmpty()) throw new Refused(400, "Please enter a password");
    if (findUserByEmail(email) != null) throw new Refused(409, "The email " + email + " is already registered");
    Map<String, Object> u = newUser(email, pw, p.str("language").isEmpty() ? "en" : p.str("language"));
    device(u, p);
    return ok("message", "Your account has been created", "data", userJson(u));
  }

  private static Map<String, Object> newUser(String email, String password, String language) {
    Map<String, Object> u = obj("id", nextId(users), "email", email, "password", password, "fb_id", "", "name", "",
        "language", language, "isProfile", 0, "user_disabled", 0, "driver_license", 0, "latitude", 0.0, "longitude", 0.0);
    users.add(u);
    return u;
  }

  private static void device(Map<String, Object> u, Params p) {
    for (String k : new String[] {"android_token2", "device_type", "time_zone", "os_version", "app_versions"}) {
      if (p.has(k)) u.put(k, p.str(k));
    }
  }

  private static Map<String, Object> changePassword(Map<String, Object> u, Params p) {
    if (!str(u, "fb_id").isEmpty()) throw new Refused(400, "Facebook accounts have no password to change");
    if (p.has("current_password") && !p.str("current_password").equals(str(u, "password"))) {
      throw new Refused(400, "The current password is wrong");
    }
    String np = p.str("new_password");
    if (np.isEmpty()) throw new Refused(400, "Please enter a new password");
    if (p.has("confirm_password") && !np.equals(p.str("confirm_password"))) {
      throw new Refused(400, "The new password and its confirmation do not match");
    }
    u.put("password", np);
    return ok("message", "Your password has been changed");
  }

  private static Map<String, Object> changeMail(Map<String, Object> u, Params p) {
    String email = p.str("change_email").trim();
    Refused r = null;
    if (!EMAIL.matcher(email).matches()) r = new Refused(400, "Please enter a valid email address");
    else if (findUserByEmail(email) != null && findUserByEmail(email) != u) r = new Refused(409, "The email " + email + " is already registered");
    if (r != null) {
      r.extra.put("data", userJson(u));
      throw r;
    }
    u.put("email", email);
    return ok("message", "Your email has been changed", "data", userJson(u));
  }

  /** user/profile: a partial update; lists are replaced wholesale. */
  private static Map<String, Object> saveProfile(Map<String, Object> u, Params p) {
    Map<String, Object> n = new LinkedHashMap<>(u);
    for (String k : new String[] {"name", "contact_number", "introduction", "address", "country", "city", "language"}) {
      if (p.has(k)) n.put(k, p.str(k).trim());
    }
    if (p.has("sex")) {
      String sex = p.str("sex").trim();
      if (!sex.matches("[012]?")) throw new Refused(400, "Unknown sex value: " + sex);
      n.put("sex", sex);
    }
    if (p.has("dob")) n.put("dob", ymd(p.str("dob"), "dob"));
    if (p.has("driver_license")) {
      String v = p.str("driver_license").trim().toLowerCase(Locale.ROOT);
      n.put("driver_license", v.equals("yes") || v.equals("1") || v.equals("true") || v.equals("ja") ? 1 : 0);
    }
    for (String k : new String[] {"latitude", "longitude"}) {
      if (!p.str(k).trim().isEmpty()) {
        try { n.put(k, Double.parseDouble(p.str(k).trim())); } catch (NumberFormatException e) {
          throw new Refused(400, "Bad " + k + ": " + p.str(k));
        }
      }
    }
    if (p.has("tags")) n.put("tags", ids(p.str("tags"), tags, "tag"));
    if (p.has("area")) n.put("areas", ids(p.str("area"), areas, "area"));
    if (p.has("unavailability")) {
      Set<String> days = new java.util.TreeSet<>();
      for (Object o : jsonList(p.str("unavailability"), "unavailability")) {
        String d = o instanceof Map ? str(castMap(o), "date") : String.valueOf(o);
        if (!d.trim().isEmpty()) days.add(ymd(d, "unavailability"));
      }
      n.put("unavailability", new ArrayList<Object>(days));
    }
    if (p.has("employment_history")) {
      n.put("employment", rows(p.str("employment_history"), "employment_history", "company", "location", "position", "description"));
    }
    if (p.has("education_background")) {
      n.put("education", rows(p.str("education_background"), "education_background", "school", "location", "program"));
    }
    if (p.files.containsKey("image")) n.put("image", storeImage(p.files.get("image")));
    if (!str(n, "name").isEmpty() && !str(n, "dob").isEmpty() && !str(n, "contact_number").isEmpty()
        && !castList(n.getOrDefault("tags", new ArrayList<>())).isEmpty()) {
      n.put("isProfile", 1);
    }
    u.putAll(n);
    return ok("message", "Your profile has been saved", "data", userJson(u));
  }

  private static List<Object> rows(String json, String what, String... keys) {
    List<Object> out = new ArrayList<>();
    for (Object o : jsonList(json, what)) {
      if (!(o instanceof Map)) throw new Refused(400, what + " must be a list of objects");
      Map<String, Object> in = castMap(o), row = new LinkedHashMap<>();
      for (String k : keys) row.put(k, str(in, k).trim());
      if (str(row, keys[0]).isEmpty()) continue;
      row.put("from_date", str(in, "from_date").trim().isEmpty() ? "" : ymd(str(in, "from_date"), what + " from_date"));
      row.put("to_date", str(in, "to_date").trim().isEmpty() ? "" : ymd(str(in, "to_date"), what + " to_date"));
      out.add(row);
    }
    return out;
  }

  private static List<Object> ids(String raw, List<Map<String, Object>> known, String what) {
    Set<Object> set = new LinkedHashSet<>();
    List<Object> items = raw.trim().startsWith("[") ? jsonList(raw, what) : new ArrayList<Object>(java.util.Arrays.asList(raw.split(",")));
    for (Object o : items) {
      if (String.valueOf(o).trim().isEmpty()) continue;
      int id = toInt(String.valueOf(o).trim(), what);
      if (byId(known, id) == null) throw new Refused(400, "Unknown " + what + " id " + id);
      set.add(id);
    }
    return new ArrayList<>(set);
  }

  private static List<Object> jsonList(String raw, String what) {
    if (raw.trim().isEmpty()) return new ArrayList<>();
    try {
      Object o = Json.parse(raw.trim());
      if (o instanceof List) return castList(o);
    } catch (RuntimeException ignored) {
      // fall through
    }
    throw new Refused(400, what + " must be a JSON array");
  }

  private static Map<String, Object> userJson(Map<String, Object> u) {
    List<Object> ua = new ArrayList<>(), ut = new ArrayList<>(), un = new ArrayList<>();
    for (Object id : castList(u.getOrDefault("areas", new ArrayList<>()))) ua.add(nameJson(byId(areas, (Integer) id)));
    for (Object id : castList(u.getOrDefault("tags", new ArrayList<>()))) ut.add(nameJson(byId(tags, (Integer) id)));
    for (Object d : castList(u.getOrDefault("unavailability", new ArrayList<>()))) un.add(obj("date", d));
    return obj("id", num(u, "id"), "name", str(u, "name"), "email", str(u, "email"), "fb_id", str(u, "fb_id"),
        "contact_number", str(u, "contact_number"), "image", url(str(u, "image")), "language", str(u, "language"),
        "isProfile", num(u, "isProfile"), "user_disabled", num(u, "user_disabled"), "dob", str(u, "dob"),
        "sex", str(u, "sex"), "introduction", str(u, "introduction"), "address", str(u, "address"),
        "city", str(u, "city"), "country", str(u, "country"), "latitude", dbl(u, "latitude"),
        "longitude", dbl(u, "longitude"), "driver_license", num(u, "driver_license"), "areas", ua, "tags", ut,
        "unavailability", un, "employmenthistory", u.getOrDefault("employment", new ArrayList<>()),
        "educationbackground", u.getOrDefault("education", new ArrayList<>()));
  }

  // ------------------------------------------------------------------ jobs

  private static Map<String, Object> job(String id) {
    Map<String, Object> j = byId(jobs, toInt(id, "job_id"));
    if (j == null) throw new Refused(404, "This job does not exist");
    return j;
  }

  private static Map<String, Object> jobList(Map<String, Object> u, Params p) {
    int page = p.str("page").trim().isEmpty() ? 1 : toInt(p.str("page").trim(), "page");
    if (page < 1) throw new Refused(400, "page starts at 1");
    List<Object> want = p.str("tags").trim().isEmpty() ? new ArrayList<>() : ids(p.str("tags"), tags, "tag");
    String from = p.str("start_date").trim().isEmpty() ? null : ymd(p.str("start_date"), "start_date");
    String to = p.str("end_date").trim().isEmpty() ? null : ymd(p.str("end_date"), "end_date");
    List<Map<String, Object>> hits = new ArrayList<>();
    String now = LocalDateTime.now().format(DT);
    for (Map<String, Object> j : jobs) {
      if (str(j, "expire_date").compareTo(now) < 0) continue;
      if (!want.isEmpty() && Collections.disjoint(want, castList(j.get("tags")))) continue;
      if (from != null && str(j, "end_date").compareTo(from) < 0) continue;
      if (to != null && str(j, "start_date").compareTo(to) > 0) continue;
      hits.add(j);
    }
    hits.sort(Comparator.comparing((Map<String, Object> j) -> str(j, "created_at")).reversed());
    List<Object> data = new ArrayList<>();
    for (int k = (page - 1) * PAGE_SIZE; k < Math.min(hits.size(), page * PAGE_SIZE); k++) {
      Map<String, Object> j = jobJson(hits.get(k));
      Map<String, Object> r = requestFor(u, num(hits.get(k), "id"));
      j.put("is_user_apply", r == null ? 0 : num(r, "is_user_apply") == 1 ? 1 : 2);
      data.add(j);
    }
    int last = Math.max(1, (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    return ok("user_disabled", num(u, "user_disabled"), "jobs", obj("current_page", page, "per_page", PAGE_SIZE,
        "total", hits.size(), "last_page", last, "from", data.isEmpty() ? 0 : (page - 1) * PAGE_SIZE + 1,
        "to", data.isEmpty() ? 0 : (page - 1) * PAGE_SIZE + data.size(), "data", data));
  }

  private static Map<String, Object> jobJson(Map<String, Object> j) {
    Map<String, Object> c = byId(companies, num(j, "company_id"));
    Map<String, Object> o = obj("id", num(j, "id"), "employers_id", num(j, "company_id"), "company_id", num(j, "company_id"));
    for (String k : new String[] {"title", "position", "description"}) {
      o.put(k + "_en", str(j, k + "_en"));
      o.put(k + "_da", str(j, k + "_da"));
    }
    o.put("comapny_name_en", str(c, "name_en"));
    o.put("comapny_name_da", str(c, "name_da"));
    o.put("salary", str(j, "salary"));
    o.put("start_date", dmy(str(j, "start_date")));
    o.put("end_date", dmy(str(j, "end_date")));
    o.put("start_time", str(j, "start_time"));
    o.put("end_time", str(j, "end_time"));
    o.put("city", str(j, "city"));
    o.put("country", str(j, "country"));
    o.put("driver_license", num(j, "driver_license"));
    o.put("status", num(j, "status"));
    o.put("created_at", str(j, "created_at"));
    o.put("expire_date", str(j, "expire_date"));
    o.put("tags", named(tags, castList(j.get("tags"))));
    o.put("compay", companyJson(c));
    return o;
  }

  private static Map<String, Object> companyJson(Map<String, Object> c) {
    return obj("id", num(c, "id"), "name_en", str(c, "name_en"), "name_da", str(c, "name_da"),
        "phone_number", str(c, "phone_number"), "address", str(c, "address"), "email", str(c, "email"),
        "url", str(c, "url"), "image", url(str(c, "image")));
  }

  // ------------------------------------------------------------------ requests (inbox)

  /** A pending or accepted request whose job has expired moves to expired (3), keeping its previous status. */
  private static void expire() {
    String now = LocalDateTime.now().format(DT);
    for (Map<String, Object> r : requests) {
      Map<String, Object> j = byId(jobs, num(r, "job_id"));
      if ((num(r, "status") == 0 || num(r, "status") == 1) && j != null && str(j, "expire_date").compareTo(now) < 0) {
        r.put("previous_status", num(r, "status"));
        r.put("status", 3);
      }
    }
  }

  private static Map<String, Object> requestFor(Map<String, Object> u, int jobId) {
    for (Map<String, Object> r : requests) {
      if (num(r, "user_id") == num(u, "id") && num(r, "job_id") == jobId) return r;
    }
    return null;
  }

  /** The caller's request for job_id (company_id, when sent, must match). */
  private static Map<String, Object> myRequest(Map<String, Object> u, Params p) {
    Map<String, Object> j = job(p.req("job_id"));
    Map<String, Object> r = requestFor(u, num(j, "id"));
    if (r == null) throw new Refused(404, "You have no request for this job");
    String cid = p.str("company_id").trim();
    if (!cid.isEmpty() && toInt(cid, "company_id") != num(r, "company_id")) {
      throw new Refused(400, "company_id does not match this job");
    }
    return r;
  }

  private static Map<String, Object> apply(Map<String, Object> u, Params p) {
    Map<String, Object> j = job(p.req("job_id"));
    String cid = p.str("company_id").trim();
    if (!cid.isEmpty() && toInt(cid, "company_id") != num(j, "company_id")) {
      throw new Refused(400, "company_id does not match this job");
    }
    if (str(j, "expire_date").compareTo(LocalDateTime.now().format(DT)) < 0) throw new Refused(409, "This job has expired");
    Map<String, Object> old = requestFor(u, num(j, "id"));
    if (old != null) {
      throw new Refused(409, num(old, "is_user_apply") == 1 ? "You have already applied for this job"
          : "The company has already sent you an offer for this job");
    }
    String now = LocalDateTime.now().format(DT);
    Map<String, Object> r = obj("id", nextId(requests), "user_id", num(u, "id"), "job_id", num(j, "id"),
        "company_id", num(j, "company_id"), "status", 0, "previous_status", 0, "is_user_apply", 1, "created_at", now);
    requests.add(r);
    return ok("message", "You have applied for the job", "request", requestJson(r));
  }

  /** accept (to 1: pending company offers only), reject (to 2: pending), declined (-2: pending or accepted to 2). */
  private static Map<String, Object> move(Map<String, Object> u, Params p, int to, String msg) {
    Map<String, Object> r = myRequest(u, p);
    int st = num(r, "status");
    // HTTP 200 + code 0: the app reads these answers itself (accept: code != 1 shows already_accept; reject closes)
    if (to == 1 && st == 1) throw new Refused(200, "You have already accepted this job");
    if (to == -2 ? st > 1 : st != 0) throw new Refused(200, "This request is no longer open");
    if (to == 1 && num(r, "is_user_apply") == 1) throw new Refused(409, "Only the company can accept your application");
    r.put("previous_status", st);
    r.put("status", Math.abs(to));
    for (Map<String, Object> l : logs) {
      if (num(l, "request_id") == num(r, "id") && str(l, "end").isEmpty()) l.put("end", LocalDateTime.now().format(DT));
    }
    return ok("message", msg, "request", requestJson(r));
  }

  private static Map<String, Object> inbox(Map<String, Object> u, int status) {
    List<Map<String, Object>> mine = new ArrayList<>();
    for (Map<String, Object> r : requests) if (num(r, "user_id") == num(u, "id") && num(r, "status") == status) mine.add(r);
    mine.sort(Comparator.comparing((Map<String, Object> r) -> str(r, "created_at")).reversed());
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> r : mine) out.add(requestJson(r));
    return ok("user_disabled", num(u, "user_disabled"), "request", out);
  }

  private static Map<String, Object> requestJson(Map<String, Object> r) {
    int chat = 0, tl = 0;
    for (Map<String, Object> m : messages) if (num(m, "request_id") == num(r, "id")) chat++;
    String brk = "0";
    for (Map<String, Object> l : logs) {
      if (num(l, "request_id") == num(r, "id")) {
        tl++;
        brk = String.valueOf(num(l, "break"));
      }
    }
    return obj("id", num(r, "id"), "user_id", num(r, "user_id"), "job_id", num(r, "job_id"),
        "company_id", num(r, "company_id"), "status", num(r, "status"), "previous_status", num(r, "previous_status"),
        "is_user_apply", num(r, "is_user_apply"), "chat_count", chat, "timeLog_count", tl, "break_hour", brk,
        "created_at", str(r, "created_at"), "jobs", jobJson(byId(jobs, num(r, "job_id"))));
  }

  // ------------------------------------------------------------------ chat

  private static int unread(Map<String, Object> r) {
    int n = 0;
    for (Map<String, Object> m : messages) {
      if (num(m, "request_id") == num(r, "id") && num(m, "status") != 0 && num(m, "read") == 0) n++;
    }
    return n;
  }

  private static int unreadTotal(Map<String, Object> u) {
    int n = 0;
    for (Map<String, Object> r : requests) if (num(r, "user_id") == num(u, "id")) n += unread(r);
    return n;
  }

  private static Map<String, Object> listMessages(Map<String, Object> u, Params p) {
    Map<String, Object> r = myRequest(u, p);
    Map<String, Object> c = byId(companies, num(r, "company_id"));
    List<Map<String, Object>> mine = new ArrayList<>();
    for (Map<String, Object> m : messages) if (num(m, "request_id") == num(r, "id")) mine.add(m);
    mine.sort(Comparator.comparing((Map<String, Object> m) -> str(m, "created_at")).thenComparing(m -> num(m, "id")).reversed());
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> m : mine) {
      boolean worker = num(m, "status") == 0;
      out.add(obj("id", num(m, "id"), "from_user_id", worker ? num(u, "id") : num(c, "id"),
          "to_user_id", worker ? num(c, "id") : num(u, "id"), "message", str(m, "message"),
          "created_at", str(m, "created_at"), "status", num(m, "status"), "is_read", worker ? 1 : num(m, "read"),
          "user_image", url(str(u, "image")), "company_image", url(str(c, "image"))));
      if (!worker) m.put("read", 1);
    }
    int left = unreadTotal(u);
    return ok("data", obj("unread_count", left, "messages_count_app_icon", left, "messages", out));
  }

  private static Map<String, Object> sendMessage(Map<String, Object> u, Params p) {
    Map<String, Object> r = myRequest(u, p);
    String to = p.str("to_user_id").trim();
    if (!to.isEmpty() && toInt(to, "to_user_id") != num(r, "company_id")) {
      throw new Refused(400, "to_user_id is not the company of this job");
    }
    if (num(r, "status") > 1) throw new Refused(409, "The chat for this job is closed");
    String text = p.str("message").trim();
    if (text.isEmpty()) throw new Refused(400, "Please write a message");
    Map<String, Object> m = obj("id", nextId(messages), "request_id", num(r, "id"), "message", text,
        "created_at", LocalDateTime.now().format(DT), "status", 0, "read", 0);
    messages.add(m);
    return ok("message", "Message sent", "id", num(m, "id"));
  }

  // ------------------------------------------------------------------ time logs

  private static Map<String, Object> running(Map<String, Object> r) {
    for (Map<String, Object> l : logs) if (num(l, "request_id") == num(r, "id") && str(l, "end").isEmpty()) return l;
    return null;
  }

  private static Map<String, Object> listLogs(Map<String, Object> u, Params p) {
    Map<String, Object> r = myRequest(u, p);
    List<Map<String, Object>> done = new ArrayList<>();
    for (Map<String, Object> l : logs) if (num(l, "request_id") == num(r, "id") && !str(l, "end").isEmpty()) done.add(l);
    done.sort(Comparator.comparing((Map<String, Object> l) -> str(l, "start")).reversed());
    List<Object> rows = new ArrayList<>();
    for (Map<String, Object> l : done) rows.add(logRow(l));
    Map<String, Object> run = running(r);
    Map<String, Object> cur = new LinkedHashMap<>();
    long secs = 0;
    if (run != null) {
      LocalDateTime st = LocalDateTime.parse(str(run, "start"), DT);
      secs = Math.max(0, Duration.between(st, LocalDateTime.now()).getSeconds());
      cur = obj("id", num(run, "id"), "date", st.format(DMY), "start_time", st.format(HM), "started_at", str(run, "start"));
    }
    return ok("data", rows, "current_running_time_log", cur, "current_status", run == null ? "stopped" : "running",
        "total_running_time", secs);
  }

  private static Map<String, Object> logRow(Map<String, Object> l) {
    LocalDateTime st = LocalDateTime.parse(str(l, "start"), DT), en = LocalDateTime.parse(str(l, "end"), DT);
    long worked = Duration.between(st, en).toMinutes() - num(l, "break");
    return obj("id", num(l, "id"), "date", st.format(DMY), "work_time", st.format(HM) + " - " + en.format(HM),
        "break_period", hm(num(l, "break")), "total", hm(Math.max(0, worked)));
  }

  private static String hm(long minutes) {
    return String.format("%02d:%02d", minutes / 60, minutes % 60);
  }

  private static Map<String, Object> acceptedRequest(Map<String, Object> u, Params p) {
    Map<String, Object> r = myRequest(u, p);
    if (num(r, "status") != 1) throw new Refused(409, "You can only log time on a job you have accepted");
    return r;
  }

  private static Map<String, Object> startLog(Map<String, Object> u, Params p) {
    Map<String, Object> r = acceptedRequest(u, p);
    if (running(r) != null) throw new Refused(409, "Your shift is already running");
    Map<String, Object> l = obj("id", nextId(logs), "request_id", num(r, "id"), "start", LocalDateTime.now().format(DT),
        "end", "", "break", 0);
    logs.add(l);
    return ok("message", "Your shift has started", "time_log_id", num(l, "id"));
  }

  private static Map<String, Object> stopLog(Map<String, Object> u, Params p) {
    Map<String, Object> r = acceptedRequest(u, p);
    Map<String, Object> l = running(r);
    String id = p.str("time_log_id").trim();
    if (l == null || !id.isEmpty() && !id.equals("0") && toInt(id, "time_log_id") != num(l, "id")) {
      throw new Refused(409, "No shift is running");
    }
    int brk = p.str("break_hour").trim().isEmpty() ? 0 : toInt(p.str("break_hour").trim(), "break_hour");
    if (brk < 0) throw new Refused(400, "The break cannot be negative");
    LocalDateTime now = LocalDateTime.now();
    long secs = Duration.between(LocalDateTime.parse(str(l, "start"), DT), now).getSeconds();
    if (brk > 0 && brk * 60L >= secs) {
      // HTTP 200 + code 0: the app shows its own break_time_must_be when code != 1
      throw new Refused(200, "The break (" + brk + " min) must be shorter than the time worked (" + secs / 60 + " min)");
    }
    l.put("end", now.format(DT));
    l.put("break", brk);
    return ok("message", "Your shift has been logged", "data", logRow(l));
  }

  /** jobs/time/log (dead in the app): a finished shift entered by hand. */
  private static Map<String, Object> manualLog(Map<String, Object> u, Params p) {
    Map<String, Object> r = acceptedRequest(u, p);
    String day = ymd(p.req("date"), "date");
    LocalTime a, b;
    try {
      a = LocalTime.parse(pad(p.req("start_time")));
      b = LocalTime.parse(pad(p.req("end_time")));
    } catch (RuntimeException e) {
      throw new Refused(400, "Times must be HH:mm");
    }
    int brk = p.str("break_hour").trim().isEmpty() ? 0 : toInt(p.str("break_hour").trim(), "break_hour");
    LocalDateTime st = LocalDate.parse(day).atTime(a), en = LocalDate.parse(day).atTime(b);
    if (!en.isAfter(st)) en = en.plusDays(1);
    if (brk < 0 || brk > 0 && brk >= Duration.between(st, en).toMinutes()) {
      throw new Refused(400, "The break must be shorter than the time worked");
    }
    Map<String, Object> l = obj("id", nextId(logs), "request_id", num(r, "id"), "start", st.format(DT),
        "end", en.format(DT), "break", brk);
    logs.add(l);
    return ok("message", "Time logged", "data", logRow(l));
  }

  private static String pad(String t) {
    return t.trim().matches("\\d:\\d\\d.*") ? "0" + t.trim() : t.trim();
  }

  // ------------------------------------------------------------------ dates

  private static final String MONTHS_EN = "janfebmaraprmayjunjulaugsepoctnovdec";
  private static final String MONTHS_DA = "janfebmaraprmajjunjulaugsepoktnovdec";
  private static final Pattern ISO = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T].*)?");
  private static final Pattern SLASH = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");
  private static final Pattern NAMED = Pattern.compile("(\\p{L}+)\\.?\\s*(\\d{1,2})\\s*,\\s*(\\d{4})");

  /** yyyy-M-d, yyyy-MM-dd[ time], dd/MM/yyyy or "MMM dd,yyyy" (English or Danish, dot optional) to yyyy-MM-dd. */
  static String ymd(String raw, String what) {
    String s = raw.trim();
    try {
      Matcher m = ISO.matcher(s);
      if (m.matches()) return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).toString();
      m = SLASH.matcher(s);
      if (m.matches()) return LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1))).toString();
      m = NAMED.matcher(s);
      if (m.matches() && m.group(1).length() >= 3) {
        String mon = m.group(1).substring(0, 3).toLowerCase(Locale.ROOT);
        for (int k = 0; k < 12; k++) {
          if (MONTHS_EN.startsWith(mon, k * 3) || MONTHS_DA.startsWith(mon, k * 3)) {
            return LocalDate.of(Integer.parseInt(m.group(3)), k + 1, Integer.parseInt(m.group(2))).toString();
          }
        }
      }
    } catch (java.time.DateTimeException ignored) {
      // falls through to the refusal
    }
    throw new Refused(400, "Cannot read the date '" + raw + "' (" + what + ")");
  }

  private static String dmy(String isoDate) {
    try { return LocalDate.parse(isoDate).format(DMY); } catch (RuntimeException e) { return isoDate; }
  }

  // ------------------------------------------------------------------ helpers

  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
    return m;
  }

  private static Map<String, Object> ok(Object... kv) {
    Map<String, Object> m = obj("code", 1);
    m.putAll(obj(kv));
    return m;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> castMap(Object o) { return (Map<String, Object>) o; }

  @SuppressWarnings("unchecked")
  private static List<Object> castList(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

  static String str(Map<String, Object> m, String k) {
    Object v = m == null ? null : m.get(k);
    return v == null ? "" : v.toString();
  }

  static int num(Map<String, Object> m, String k) {
    Object v = m == null ? null : m.get(k);
    if (v instanceof Number) return ((Number) v).intValue();
    try { return Integer.parseInt(String.valueOf(v).trim()); } catch (NumberFormatException e) { return 0; }
  }

  private static double dbl(Map<String, Object> m, String k) {
    Object v = m.get(k);
    return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
  }

  private static int toInt(String s, String what) {
    try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) {
      throw new Refused(400, "Bad " + what + ": " + s);
    }
  }

  private static Map<String, Object> byId(List<Map<String, Object>> l, int id) {
    for (Map<String, Object> m : l) if (num(m, "id") == id) return m;
    return null;
  }

  private static Map<String, Object> find(List<Map<String, Object>> l, String k, String v) {
    for (Map<String, Object> m : l) if (str(m, k).equals(v)) return m;
    return null;
  }

  private static int nextId(List<Map<String, Object>> l) {
    int max = 0;
    for (Map<String, Object> m : l) max = Math.max(max, num(m, "id"));
    return max + 1;
  }

  private static Map<String, Object> nameJson(Map<String, Object> m) {
    return obj("id", num(m, "id"), "name_en", str(m, "name_en"), "name_da", str(m, "name_da"));
  }

  /** {id,name_en,name_da} of all records, or of the given ids in that order. */
  private static List<Object> named(List<Map<String, Object>> all, List<Object> ids) {
    List<Object> out = new ArrayList<>();
    if (ids == null) for (Map<String, Object> m : all) out.add(nameJson(m));
    else for (Object id : ids) if (byId(all, ((Number) id).intValue()) != null) out.add(nameJson(byId(all, ((Number) id).intValue())));
    return out;
  }

  private static String url(String path) {
    return path.startsWith("/") ? "http://127.0.0.1:" + port + path : path;
  }

  private static String md5(String s) {
    try {
      StringBuilder b = new StringBuilder();
      for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
      return b.toString();
    } catch (Exception e) {
      return "";
    }
  }
}

/*
 * A stand-in for the Xsubs subtitles site, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) written from the app's own calls. It keeps its data in memory, read at
 * its start from site.txt beside it, and computes every page from that data, carrying what the
 * app's parsers read: the series index, seasons, episodes, episode pages with their releases and
 * comments, the hot list, subtitle downloads, comments, the login, and placeholder images.
 *
 * Run alone: javac -d target/site stubs/site/*.java && java -cp target/site stubs.Site [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a subtitles site over HTTP from memory: load reads a pipe-separated data file once at
 * construction, turns hour offsets into times relative to that moment, and hands rows of any other
 * kind to the forum. Each request goes through handle, which parses the query, the form body and
 * the cookies and maps the sessionid cookie to a user name, then through the synchronized route,
 * which matches the path to a page builder whose Response handle writes out. Pages are computed on
 * each request from the shared maps and lists, so logins, downloads, posted comments and calls to
 * session_of or publish, which take the same lock as route, show on later pages. A
 * RuntimeException while building a page gives a 500 with no body.
 */
public class Site {

    static final String DATA = "stubs/site/site.txt";
    static final long HOUR = 3600_000L;

    public static class User { public String name, password, avatar, title, signature; }
    public static class Series { public String srsid, title, name, country, genre; }
    public static class Season { public String ssnid, srsid, ssnnum, title; }
    public static class Episode { public String epsid, ssnid, number, title, airdate, summary; }
    public static class Release { public String rlsid, epsid, team, fmt, dispratio, framerate, duration, translated_by, synced_by; public Long published; public int hits; }
    public static class Comment { public String epsid, user, text; public long time; }
    public static class Version { public String code, name, size; }
    public static class Airing { public String show, episode; public long time; }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Series> series = new LinkedHashMap<>();
    public final Map<String, Season> seasons = new LinkedHashMap<>();
    public final Map<String, Episode> episodes = new LinkedHashMap<>();
    public final Map<String, Release> releases = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Airing> airings = new ArrayList<>();
    public final List<Version> versions = new ArrayList<>();
    /** sessionid → user name */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    public final Forum forum = new Forum(this);
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        Site site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Site at " + site.url());
    }

    /** Starts the site on 127.0.0.1 (port 0: a free port), with the data of site.txt. */
    public static Site start(int port) throws IOException {
        return new Site(port, Paths.get(DATA));
    }

    Site(int port, Path data) throws IOException {
        load(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void load(Path data) throws IOException {
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user": User u = new User(); u.name = f[1]; u.password = f[2]; u.avatar = f[3]; u.title = f[4]; u.signature = f[5]; users.put(u.name, u); break;
                case "series": Series s = new Series(); s.srsid = f[1]; s.title = f[2]; s.name = f[3]; s.country = f[4]; s.genre = f[5]; series.put(s.srsid, s); break;
                case "season": Season n = new Season(); n.ssnid = f[1]; n.srsid = f[2]; n.ssnnum = f[3]; n.title = f[4]; seasons.put(n.ssnid, n); break;
                case "episode": Episode e = new Episode(); e.epsid = f[1]; e.ssnid = f[2]; e.number = f[3]; e.title = f[4]; e.airdate = f[5]; e.summary = f[6]; episodes.put(e.epsid, e); break;
                case "release":
                    Release r = new Release(); r.rlsid = f[1]; r.epsid = f[2]; r.team = f[3]; r.fmt = f[4];
                    r.published = f[5].isEmpty() ? null : now - Long.parseLong(f[5]) * HOUR;
                    r.hits = Integer.parseInt(f[6]); r.dispratio = f[7]; r.framerate = f[8]; r.duration = f[9]; r.translated_by = f[10]; r.synced_by = f[11];
                    releases.put(r.rlsid, r); break;
                case "comment": Comment c = new Comment(); c.epsid = f[1]; c.user = f[2]; c.time = now - Long.parseLong(f[3]) * HOUR; c.text = f[4]; comments.add(c); break;
                case "airing": Airing a = new Airing(); a.show = f[1]; a.episode = f[2]; a.time = now + Long.parseLong(f[3]) * HOUR; airings.add(a); break;
                case "version": Version v = new Version(); v.code = f[1]; v.name = f[2]; v.size = f[3]; versions.add(v); break;
                default: forum.load(f, now);
            }
        }
    }

    // ---- the requests ----

    static class Request {
        HttpExchange exchange;
        String path, method;
        Map<String, String> query = new HashMap<>(), form = new HashMap<>(), cookies = new HashMap<>();
        String user;
    }

    static class Response {
        int status = 200;
        String type = "text/xml; charset=utf-8";
        byte[] body = new byte[0];
        Map<String, List<String>> headers = new HashMap<>();

        static Response text(String type, String body) {
            Response r = new Response(); r.type = type; r.body = body.getBytes(StandardCharsets.UTF_8); return r;
        }
        static Response status(int status, String body) {
            Response r = text("text/html; charset=utf-8", body); r.status = status; return r;
        }
        Response header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value); return this;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request q = new Request();
            q.exchange = exchange;
            q.method = exchange.getRequestMethod();
            q.path = exchange.getRequestURI().getPath();
            parse_pairs(exchange.getRequestURI().getRawQuery(), q.query);
            if (q.method.equals("POST")) {
                try (InputStream in = exchange.getRequestBody()) {
                    parse_pairs(new String(in.readAllBytes(), StandardCharsets.UTF_8), q.form);
                }
            }
            String cookie_header = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie_header != null) {
                for (String pair : cookie_header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) q.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
            q.user = sessions.get(q.cookies.getOrDefault("sessionid", ""));
            Response r = route(q);
            exchange.getResponseHeaders().set("Content-Type", r.type);
            for (Map.Entry<String, List<String>> h : r.headers.entrySet()) exchange.getResponseHeaders().put(h.getKey(), h.getValue());
            exchange.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(r.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void parse_pairs(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern SEASONS = Pattern.compile("/series/(\\d+)/main\\.xml");
    private static final Pattern EPISODES = Pattern.compile("/series/(\\d+)/(\\d+)\\.xml");
    private static final Pattern EPISODE = Pattern.compile("/episode/([a-z]{2})/(\\d+)\\.xml");
    private static final Pattern GETSUB = Pattern.compile("/xthru/getsub/(\\d+)");
    private static final Pattern APK = Pattern.compile("/download/Xsubs (.+)\\.apk");

    synchronized Response route(Request q) {
        Matcher m;
        if (q.path.equals("/xforum/account/signin/")) return signin(q);
        if (q.path.equals("/xforum") || q.path.startsWith("/xforum/")) return forum.route(q);
        if (q.path.equals("/series/all.xml")) return all_series();
        if ((m = SEASONS.matcher(q.path)).matches()) return seasons(m.group(1));
        if ((m = EPISODES.matcher(q.path)).matches()) return episodes(m.group(1), m.group(2));
        if ((m = EPISODE.matcher(q.path)).matches()) return episode(m.group(1), m.group(2));
        if (q.path.equals("/data/hot.xml")) return hot();
        if (q.path.equals("/indexg.xml")) return index(true);
        if (q.path.equals("/index.xml")) return index(false);
        if (q.path.equals("/data/fresh")) return fresh();
        if (q.path.equals("/cat/next-airing")) return next_airing();
        if (q.path.equals("/xsubs-versions.csv")) return versions();
        if ((m = APK.matcher(q.path)).matches()) return apk(m.group(1));
        if ((m = GETSUB.matcher(q.path)).matches()) return getsub(q, m.group(1));
        if (q.path.equals("/xthru/post_comment") && q.method.equals("POST")) return post_comment(q);
        if (q.path.startsWith("/pix/") || q.path.startsWith("/media/")) return image(q.path);
        return Response.status(404, "<html><body>Not found</body></html>");
    }

    // ---- login ----

    String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    /**
     * GET: a new csrftoken cookie and the form that carries the same token. POST: a sessionid
     * cookie when the form's token matches the cookie and the password the user's; else the form
     * again, with its error.
     */
    private Response signin(Request q) {
        String error = "";
        if (q.method.equals("POST")) {
            User u = users.get(q.form.getOrDefault("username", ""));
            String token = q.form.getOrDefault("csrfmiddlewaretoken", "");
            if (token.isEmpty() || !token.equals(q.cookies.get("csrftoken"))) {
                return Response.status(403, "<html><body>CSRF verification failed.</body></html>");
            }
            if (u != null && u.password.equals(q.form.get("password"))) {
                String session = token();
                sessions.put(session, u.name);
                return Response.text("text/html; charset=utf-8", "<html><body><p>Welcome, " + html(u.name) + "</p></body></html>")
                        .header("Set-Cookie", "sessionid=" + session + "; Path=/");
            }
            error = "<ul class=\"errorlist\"><li>Wrong username or password.</li></ul>";
        }
        String token = token();
        return Response.text("text/html; charset=utf-8", "<html><body>" + error
                + "<form method=\"post\" action=\"/xforum/account/signin/\">"
                + "<input type=\"hidden\" name=\"csrfmiddlewaretoken\" value=\"" + token + "\">"
                + "<input type=\"text\" name=\"username\"><input type=\"password\" name=\"password\">"
                + "<input type=\"hidden\" name=\"next\" value=\"\"><input type=\"submit\" value=\"Sign in\"></form></body></html>")
                .header("Set-Cookie", "csrftoken=" + token + "; Path=/");
    }

    /** A session of the user, as a login makes one. */
    public synchronized String session_of(String user) {
        String session = token();
        sessions.put(session, user);
        return session;
    }

    // ---- series, seasons, episodes ----

    static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String s) {
        return xml(s);
    }

    static Response xml_page(StringBuilder body) {
        return Response.text("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xsubs>\n" + body + "</xsubs>\n");
    }

    private Response all_series() {
        StringBuilder b = new StringBuilder();
        for (Series s : series.values()) {
            b.append("<series srsid=\"").append(s.srsid).append("\" country=\"").append(xml(s.country))
                    .append("\" genre=\"").append(xml(s.genre)).append("\">").append(xml(s.title)).append("</series>\n");
        }
        return xml_page(b);
    }

    private Response seasons(String srsid) {
        if (!series.containsKey(srsid)) return Response.status(404, "");
        StringBuilder b = new StringBuilder();
        for (Season n : seasons.values()) {
            if (!n.srsid.equals(srsid)) continue;
            b.append("<series_group ssnid=\"").append(n.ssnid).append("\" srsid=\"").append(n.srsid)
                    .append("\" ssnnum=\"").append(n.ssnnum).append("\">").append(xml(n.title)).append("</series_group>\n");
        }
        return xml_page(b);
    }

    List<Release> releases_of(String epsid) {
        List<Release> list = new ArrayList<>();
        for (Release r : releases.values()) if (r.epsid.equals(epsid)) list.add(r);
        return list;
    }

    int hits_of(String epsid) {
        int hits = 0;
        for (Release r : releases_of(epsid)) hits += r.hits;
        return hits;
    }

    static String date(Long time, String format) {
        return time == null ? "" : new SimpleDateFormat(format).format(new Date(time));
    }

    String sgt(Episode e, Season n) {
        return "<sgt totalhits=\"" + hits_of(e.epsid) + "\" airdate=\"" + e.airdate + "\" ssnnum=\"" + n.ssnnum + "\" srsid=\"" + n.srsid
                + "\" epsid=\"" + e.epsid + "\" ssnid=\"" + n.ssnid + "\"";
    }

    static String sr(Release r) {
        return "<sr rlsid=\"" + r.rlsid + "\" published_on=\"" + date(r.published, "yyyy-MM-dd HH:mm") + "\"><team>" + xml(r.team)
                + "</team><fmt>" + xml(r.fmt) + "</fmt></sr>";
    }

    private Response episodes(String srsid, String ssnid) {
        Season n = seasons.get(ssnid);
        if (n == null || !n.srsid.equals(srsid)) return Response.status(404, "");
        StringBuilder b = new StringBuilder("<pagetitle>").append(xml(series.get(srsid).title)).append("</pagetitle>\n")
                .append("<title>Xsubs</title><title>").append(xml(n.title)).append("</title>\n");
        for (Episode e : episodes.values()) {
            if (!e.ssnid.equals(ssnid)) continue;
            b.append("<subg><etitle>").append(xml(e.title)).append("</etitle>").append(sgt(e, n)).append("></sgt>");
            for (Release r : releases_of(e.epsid)) b.append(sr(r));
            b.append("</subg>\n");
        }
        return xml_page(b);
    }

    /** The two letters of an episode's page, as the app builds them from its id. */
    static String letters(String epsid) {
        String mask = "qwrtpsdfgjklzxcv";
        int m = (Integer.parseInt(epsid) / 32) % 256;
        return "" + mask.charAt(m / 16) + mask.charAt(m % 16);
    }

    private Response episode(String letters, String epsid) {
        Episode e = episodes.get(epsid);
        if (e == null || !letters.equals(letters(epsid))) return Response.status(404, "");
        Season n = seasons.get(e.ssnid);
        Series s = series.get(n.srsid);
        StringBuilder b = new StringBuilder("<episode><sname srsid=\"").append(s.srsid).append("\">").append(xml(s.title))
                .append("</sname><stitle ssnnum=\"").append(n.ssnnum).append("\">").append(xml(n.title))
                .append("</stitle><etitle>").append(xml(e.title)).append("</etitle><enumber>").append(e.number)
                .append("</enumber><summary>").append(xml(e.summary)).append("</summary><broadcast_on>")
                .append(e.airdate.substring(6)).append('/').append(e.airdate, 4, 6).append('/').append(e.airdate, 0, 4)
                .append("</broadcast_on>\n");
        for (Release r : releases_of(epsid)) {
            b.append("<rlsg><title rlsid=\"").append(r.rlsid).append("\">").append(xml(r.team + " " + r.fmt))
                    .append("</title><dispratio>").append(xml(r.dispratio)).append("</dispratio><published_on>")
                    .append(date(r.published, "dd/MM/yyyy HH:mm")).append("</published_on><duration>").append(xml(r.duration))
                    .append("</duration><framerate>").append(xml(r.framerate)).append("</framerate><translated_by>")
                    .append(xml(r.translated_by)).append("</translated_by><edited_by></edited_by><synced_by>").append(xml(r.synced_by))
                    .append("</synced_by><ripped_by></ripped_by><resynced_by></resynced_by><hits>").append(r.hits).append("</hits></rlsg>\n");
        }
        b.append("</episode>\n<comments>\n");
        for (Comment c : comments) {
            if (!c.epsid.equals(epsid)) continue;
            User u = users.get(c.user);
            b.append("<comment username=\"").append(xml(c.user)).append("\" commented_on=\"").append(date(c.time, "dd/MM/yyyy HH:mm"))
                    .append("\" avatar=\"").append(xml(u == null ? "" : u.avatar)).append("\" team=\"")
                    .append(forum.teams.values().stream().anyMatch(t -> t.members.contains(c.user)) ? "1" : "0").append("\">").append(xml(c.text)).append("</comment>\n");
        }
        return xml_page(b.append("</comments>\n"));
    }

    /**
     * The ten most downloaded episodes. The app reads sgt's attributes here by position, and a
     * DOM keeps them either in the page's order (Android's) or by name (the JVM's): the names are
     * chosen so that both orders are the same.
     */
    private Response hot() {
        List<Episode> list = new ArrayList<>();
        for (Episode e : episodes.values()) if (hits_of(e.epsid) > 0) list.add(e);
        list.sort(Comparator.comparingInt((Episode e) -> hits_of(e.epsid)).reversed());
        StringBuilder b = new StringBuilder();
        for (Episode e : list.subList(0, Math.min(10, list.size()))) {
            Season n = seasons.get(e.ssnid);
            b.append("<subg><etitle>").append(xml(e.title)).append("</etitle><sname>").append(xml(series.get(n.srsid).title))
                    .append("</sname><enumber>").append(enumber(e)).append("</enumber><sgt a_totalhits=\"").append(hits_of(e.epsid))
                    .append("\" b_ssnnum=\"").append(n.ssnnum).append("\" c_airdate=\"").append(e.airdate).append("\" d_epsid=\"").append(e.epsid)
                    .append("\" e_ssnid=\"").append(n.ssnid).append("\" f_version=\"1\" g_srsid=\"").append(n.srsid).append("\"></sgt>");
            for (Release r : releases_of(e.epsid)) {
                b.append("<sr rlsid=\"").append(r.published == null ? "" : r.rlsid).append("\"><team>").append(xml(r.team))
                        .append("</team><fmt>").append(xml(r.fmt)).append("</fmt></sr>");
            }
            b.append("</subg>\n");
        }
        return xml_page(b);
    }

    /**
     * The subtitles published in the last week, in four groups: those of the last 48 hours and
     * those of the rest of the week, each split into new subtitles (an episode's first release)
     * and new syncs (its later releases). One subg an episode a group, with that group's releases.
     * The full index (indexg.xml) names the episode by enumber, the lite one (index.xml) by stitle.
     */
    private Response index(boolean full) {
        long now = System.currentTimeMillis();
        Map<String, Map<String, List<Release>>> groups = new LinkedHashMap<>();
        for (String group : new String[]{"48h New", "Week New", "48h Sync", "Week Sync"}) groups.put(group, new LinkedHashMap<>());
        List<Release> recent = new ArrayList<>();
        for (Release r : releases.values()) if (r.published != null && now - r.published <= 7 * 24 * HOUR) recent.add(r);
        recent.sort(Comparator.comparingLong((Release r) -> r.published).reversed());
        for (Release r : recent) {
            boolean first = true;
            for (Release other : releases_of(r.epsid)) {
                if (other.published != null && other.published < r.published) first = false;
            }
            String group = (now - r.published <= 48 * HOUR ? "48h" : "Week") + (first ? " New" : " Sync");
            groups.get(group).computeIfAbsent(r.epsid, k -> new ArrayList<>()).add(r);
        }
        StringBuilder b = new StringBuilder();
        if (full) {
            // the latest comments on the episodes
            List<Comment> latest = new ArrayList<>(comments);
            latest.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
            b.append("<comments>\n");
            for (Comment c : latest.subList(0, Math.min(10, latest.size()))) {
                Episode e = episodes.get(c.epsid);
                b.append("<comment username=\"").append(xml(c.user)).append("\" title=\"")
                        .append(xml(series.get(seasons.get(e.ssnid).srsid).title + " " + enumber(e))).append("\" epsid=\"")
                        .append(c.epsid).append("\">").append(xml(c.text)).append("</comment>\n");
            }
            b.append("</comments>\n");
        }
        for (Map.Entry<String, Map<String, List<Release>>> group : groups.entrySet()) {
            b.append("<sublgroups downame=\"").append(group.getKey()).append("\">\n");
            for (Map.Entry<String, List<Release>> episode : group.getValue().entrySet()) {
                Episode e = episodes.get(episode.getKey());
                Season n = seasons.get(e.ssnid);
                int versions = 0;
                for (Release r : releases_of(e.epsid)) if (r.published != null) versions++;
                b.append("<subg><sname>").append(xml(series.get(n.srsid).name)).append("</sname>")
                        .append(full ? "<enumber>" + enumber(e) + "</enumber>" : "<stitle>" + enumber(e) + " -</stitle>")
                        .append("<etitle>").append(xml(e.title)).append("</etitle>").append(sgt(e, n))
                        .append(full ? " max_version=\"" + versions + "\"" : "").append("></sgt>");
                for (Release r : episode.getValue()) b.append(sr(r));
                b.append("</subg>\n");
            }
            b.append("</sublgroups>\n");
        }
        return xml_page(b);
    }

    /** The feed of the twenty newest subtitles: the download link, the cover and the summary. */
    private Response fresh() {
        List<Release> newest = new ArrayList<>();
        for (Release r : releases.values()) if (r.published != null) newest.add(r);
        newest.sort(Comparator.comparingLong((Release r) -> r.published).reversed());
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\n");
        for (Release r : newest.subList(0, Math.min(20, newest.size()))) {
            Episode e = episodes.get(r.epsid);
            Season n = seasons.get(e.ssnid);
            b.append("<entry><id>").append(r.rlsid).append("</id><title>")
                    .append(xml(series.get(n.srsid).title + " " + enumber(e) + " " + e.title + " (" + r.team + " " + r.fmt + ")"))
                    .append("</title><link href=\"").append(url()).append("xthru/getsub/").append(r.rlsid).append("\"/><updated>")
                    .append(date(r.published, "yyyy-MM-dd'T'HH:mm:ss'Z'")).append("</updated><icon>").append(url()).append("pix/cvr/s")
                    .append(n.srsid).append('_').append(n.ssnnum).append(".jpg</icon><summary>").append(xml(e.summary)).append("</summary></entry>\n");
        }
        return Response.text("application/atom+xml; charset=utf-8", b.append("</feed>\n").toString());
    }

    /** A new release of the episode, published now (a change of the site's data). */
    public synchronized Release publish(String rlsid, String epsid, String team, String fmt) {
        Release r = new Release();
        r.rlsid = rlsid; r.epsid = epsid; r.team = team; r.fmt = fmt; r.published = System.currentTimeMillis();
        r.dispratio = "16:9"; r.framerate = "23.976"; r.duration = ""; r.translated_by = ""; r.synced_by = "";
        releases.put(rlsid, r);
        return r;
    }

    String enumber(Episode e) {
        return String.format("S%02dE%02d", Integer.parseInt(seasons.get(e.ssnid).ssnnum), Integer.parseInt(e.number));
    }

    // ---- downloads and comments ----

    private Response getsub(Request q, String rlsid) {
        Release r = releases.get(rlsid);
        if (r == null || r.published == null) return Response.status(404, "<html><body>No such subtitle</body></html>");
        if (q.user == null) return Response.status(403, "<html><body>Log in to download subtitles.</body></html>");
        r.hits++;
        Episode e = episodes.get(r.epsid);
        Series s = series.get(seasons.get(e.ssnid).srsid);
        return Response.text("application/x-subrip; charset=utf-8", "1\n00:00:01,000 --> 00:00:04,000\n" + s.title + " " + enumber(e)
                + " " + e.title + "\n\n2\n00:00:05,000 --> 00:00:08,000\n" + r.team + " " + r.fmt + "\n")
                .header("Content-Disposition", "attachment; filename=\"" + rlsid + ".srt\"");
    }

    /** A comment on the episode whose page the Referer names, by the logged-in user. */
    private Response post_comment(Request q) {
        String referer = q.exchange.getRequestHeaders().getFirst("Referer");
        Matcher m = EPISODE.matcher(referer == null ? "" : referer.replaceFirst("^https?://[^/]+", ""));
        String text = q.form.getOrDefault("user_comment", "").trim();
        if (q.user == null) return Response.status(403, "<html><body>Log in to comment.</body></html>");
        if (!m.matches() || !episodes.containsKey(m.group(2)) || text.isEmpty()) return Response.status(400, "<html><body>Bad comment</body></html>");
        Comment c = new Comment();
        c.epsid = m.group(2); c.user = q.user; c.text = text; c.time = System.currentTimeMillis();
        comments.add(c);
        return Response.text("text/html; charset=utf-8", "<html><body><p>Comment posted.</p></body></html>");
    }

    // ---- the update check ----

    /** The app's releases as CSV, oldest first: a header line, then code, name, size, link. */
    private Response versions() {
        StringBuilder b = new StringBuilder("version_code,version_name,download_size,app_url\n");
        for (Version v : versions) {
            b.append(v.code).append(',').append(v.name).append(",\"").append(v.size).append("\",").append(url())
                    .append("download/Xsubs%20").append(v.name).append(".apk\n");
        }
        return Response.text("text/csv; charset=utf-8", b.toString());
    }

    /** The download of the app's release of that version name. */
    private Response apk(String name) {
        for (Version v : versions) {
            if (v.name.equals(name)) return Response.text("application/vnd.android.package-archive", "Xsubs " + v.name + " (version code " + v.code + ")\n")
                    .header("Content-Disposition", "attachment; filename=\"Xsubs " + v.name + ".apk\"");
        }
        return Response.status(404, "<html><body>No such version</body></html>");
    }

    // ---- the TV schedule ----

    /** The episodes still to air, soonest first: show, episode, date, time until it airs, time. */
    private Response next_airing() {
        long now = System.currentTimeMillis();
        List<Airing> list = new ArrayList<>();
        for (Airing a : airings) if (a.time > now) list.add(a);
        list.sort(Comparator.comparingLong((Airing a) -> a.time));
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><title>Next airing</title></head><body>\n");
        for (Airing a : list) {
            Date date = new Date(a.time);
            int day = Integer.parseInt(new SimpleDateFormat("d").format(date));
            String suffix = day % 10 == 1 && day != 11 ? "st" : day % 10 == 2 && day != 12 ? "nd" : day % 10 == 3 && day != 13 ? "rd" : "th";
            b.append("<div class=\"ep\"><span class=\"shname\">").append(html(a.show)).append("</span><span class=\"epname\">")
                    .append(html(a.episode)).append("</span><span class=\"epdate\">").append(day).append(suffix)
                    .append(new SimpleDateFormat(" MMM", java.util.Locale.ENGLISH).format(date)).append("</span><span class=\"epuntil\">")
                    .append(until(a.time - now)).append("</span><span class=\"eptime\">")
                    .append(new SimpleDateFormat("h:mma", java.util.Locale.ENGLISH).format(date).toLowerCase()).append("</span></div>\n");
        }
        return Response.text("text/html; charset=utf-8", b.append("</body></html>\n").toString());
    }

    static String until(long millis) {
        long hours = millis / HOUR;
        if (hours < 24) return hours <= 1 ? "1 hour" : hours + " hours";
        long days = hours / 24;
        if (days < 14) return days == 1 ? "1 day" : days + " days";
        return days / 7 + " weeks";
    }

    // ---- images ----

    /** A placeholder: one solid colour a path, so that different images look different. */
    private Response image(String path) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Response r = new Response();
        r.type = "image/png";
        r.body = out.toByteArray();
        return r;
    }
}

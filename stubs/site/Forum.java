/*
 * The stand-in site's forum (under /xforum), part of the stand-in for the Xsubs site: boards,
 * topics and posts, private messages and teams, kept in memory (seeded from site.txt), with their
 * pages, searches, subscriptions and the actions that change them. Every page wants a logged-in session; a
 * visitor is sent to the sign-in page, and a POST without the csrftoken cookie's value in its
 * csrfmiddlewaretoken field is refused.
 */
package stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.Site.date;
import static stubs.Site.html;

public class Forum {

    static final int TOPICS_A_PAGE = 4, POSTS_A_PAGE = 3, ROWS_A_PAGE = 2;

    public static class Board { public String fid, name, description; }
    public static class Topic { public String tid, fid, subject; public boolean closed; public int hits; }
    public static class Post { public String pid, tid, author, body; public long time; }
    public static class Message { public String id, from, to, subject, body; public long time; public boolean read, deleted_by_sender, deleted_by_recipient; }
    public static class Team { public String name, moderator; public List<String> members = new ArrayList<>(); }

    final Site site;
    public final Map<String, Board> boards = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final Map<String, Team> teams = new LinkedHashMap<>();
    /** user → the topics they follow */
    public final Map<String, Set<String>> subscriptions = new HashMap<>();
    /** user → topic → when they last read it */
    public final Map<String, Map<String, Long>> read = new HashMap<>();
    private final long start = System.currentTimeMillis();
    private int next_id = 1000;

    Forum(Site site) {
        this.site = site;
    }

    void load(String[] f, long now) {
        switch (f[0]) {
            case "board": Board b = new Board(); b.fid = f[1]; b.name = f[2]; b.description = f[3]; boards.put(b.fid, b); break;
            case "topic": Topic t = new Topic(); t.tid = f[1]; t.fid = f[2]; t.subject = f[3]; t.closed = f[4].equals("1"); topics.put(t.tid, t); break;
            case "post": Post p = new Post(); p.pid = f[1]; p.tid = f[2]; p.author = f[3]; p.time = now - Long.parseLong(f[4]) * Site.HOUR; p.body = f[5]; posts.put(p.pid, p); break;
            case "subscription": subscriptions.computeIfAbsent(f[1], k -> new HashSet<>()).add(f[2]); break;
            case "pm":
                Message m = new Message(); m.id = f[1]; m.from = f[2]; m.to = f[3]; m.subject = f[4];
                m.time = now - Long.parseLong(f[5]) * Site.HOUR; m.read = f[6].equals("1"); m.body = f[7]; messages.put(m.id, m); break;
            case "team": Team team = new Team(); team.name = f[1]; team.moderator = f[2]; team.members.addAll(List.of(f[3].split(","))); teams.put(team.name, team); break;
            default: throw new IllegalArgumentException("unknown record: " + f[0]);
        }
    }

    // ---- reading the data ----

    public List<Post> posts_of(String tid) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) if (p.tid.equals(tid)) list.add(p);
        list.sort(Comparator.comparingLong((Post p) -> p.time));
        return list;
    }

    public Post last_post(String tid) {
        List<Post> list = posts_of(tid);
        return list.get(list.size() - 1);
    }

    public List<Topic> topics_of(String fid) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) if (t.fid.equals(fid)) list.add(t);
        list.sort(Comparator.comparingLong((Topic t) -> last_post(t.tid).time).reversed());
        return list;
    }

    /** Unread: a post by someone else newer than the user's last reading (at first, of the last two days). */
    public boolean unread(String user, Topic t) {
        long seen = read.getOrDefault(user, new HashMap<>()).getOrDefault(t.tid, start - 48 * Site.HOUR);
        for (Post p : posts_of(t.tid)) if (p.time > seen && !p.author.equals(user)) return true;
        return false;
    }

    static String when(long time) {
        return date(time, "yyyy-MM-dd HH:mm");
    }

    // ---- the requests ----

    private static final Pattern BOARD = Pattern.compile("/xforum/forum/(\\d+)/");
    private static final Pattern NEW_TOPIC = Pattern.compile("/xforum/forum/(\\d+)/topic/add/");
    private static final Pattern TOPIC = Pattern.compile("/xforum/(lofi/)?topic/(\\d+)/");
    private static final Pattern REPLY = Pattern.compile("/xforum/topic/(\\d+)/post/add/");
    private static final Pattern POST = Pattern.compile("/xforum/post/(\\d+)/(delete/|edit/)?");
    private static final Pattern PM_VIEW = Pattern.compile("/xforum/pm/view/(\\d+)");
    private static final Pattern PM_DELETE = Pattern.compile("/xforum/pm/delete/+(\\d+)");
    private static final Pattern TEAM = Pattern.compile("/xforum/xteams/(\\w+)/");
    private static final Pattern SUBSCRIPTION = Pattern.compile("/xforum/subscription/topic/(\\d+)/(add|delete)/");

    Site.Response route(Site.Request q) {
        if (q.user == null) {
            return redirect("/xforum/account/signin/?next=" + q.path);
        }
        if (q.method.equals("POST")) {
            String token = q.form.getOrDefault("csrfmiddlewaretoken", "");
            if (token.isEmpty() || !token.equals(q.cookies.get("csrftoken"))) {
                return Site.Response.status(403, "<html><body>CSRF verification failed.</body></html>");
            }
        }
        Matcher m;
        if (q.path.equals("/xforum") || q.path.equals("/xforum/")) return index(q.user);
        if ((m = NEW_TOPIC.matcher(q.path)).matches() && q.method.equals("POST")) return new_topic(q, m.group(1));
        if ((m = BOARD.matcher(q.path)).matches()) return board(q, m.group(1));
        if ((m = REPLY.matcher(q.path)).matches() && q.method.equals("POST")) return reply(q, m.group(1));
        if ((m = TOPIC.matcher(q.path)).matches()) return topic(q, m.group(2));
        if ((m = POST.matcher(q.path)).matches()) return post(q, m.group(1), m.group(2));
        if ((m = SUBSCRIPTION.matcher(q.path)).matches()) return subscription(q.user, m.group(1), m.group(2).equals("add"));
        if (q.path.equals("/xforum/search/")) return search(q);
        if (q.path.equals("/xforum/pm/inbox") || q.path.equals("/xforum/pm/outbox")) return folder(q.user, q.path.endsWith("inbox"));
        if ((m = PM_VIEW.matcher(q.path)).matches()) return message(q.user, m.group(1));
        if ((m = PM_DELETE.matcher(q.path)).matches()) return delete_message(q.user, m.group(1));
        if (q.path.equals("/xforum/pm/compose/") && q.method.equals("POST")) return compose(q);
        if (q.path.equals("/xforum/xteams/")) return teams();
        if ((m = TEAM.matcher(q.path)).matches()) return team(m.group(1));
        return Site.Response.status(404, "<html><body>Not found</body></html>");
    }

    Site.Response redirect(String path) {
        Site.Response r = Site.Response.status(302, "");
        return r.header("Location", site.url() + path.substring(1));
    }

    static Site.Response page(String title, StringBuilder body) {
        return Site.Response.text("text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>" + html(title)
                + "</title></head><body>\n" + body + "</body></html>\n");
    }

    static int page_number(Site.Request q) {
        try {
            return Math.max(1, Integer.parseInt(q.query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The other pages as links, the current one as a span, and a link to the next one if any. */
    static String pagination(String base, int current, int pages) {
        StringBuilder b = new StringBuilder("<div class=\"pagination\">");
        for (int i = 1; i <= pages; i++) {
            if (i == current) b.append("<span class=\"current page\">").append(i).append("</span> ");
            else b.append("<a class=\"page\" href=\"").append(base).append("page=").append(i).append("\">").append(i).append("</a> ");
        }
        if (current < pages) b.append("<a class=\"next\" href=\"").append(base).append("page=").append(current + 1).append("\">Next</a>");
        return b.append("</div>\n").toString();
    }

    private Site.Response index(String user) {
        StringBuilder b = new StringBuilder("<table>\n");
        int all_posts = 0;
        for (Board board : boards.values()) {
            List<Topic> list = topics_of(board.fid);
            int count = 0;
            for (Topic t : list) count += posts_of(t.tid).size();
            all_posts += count;
            b.append("<tr><td class=\"tcl\"><div class=\"tclcon\"><h3><a class=\"xs_link_Forum\" href=\"/xforum/forum/").append(board.fid)
                    .append("/\">").append(html(board.name)).append("</a></h3>").append(html(board.description)).append("</div></td><td class=\"tc2\">")
                    .append(list.size()).append("</td><td class=\"tc3\">").append(count).append("</td><td class=\"tcr\">");
            if (!list.isEmpty()) {
                Post last = last_post(list.get(0).tid);
                b.append("<a href=\"/xforum/post/").append(last.pid).append("/\">").append(when(last.time))
                        .append("</a> <span class=\"byuser\">by ").append(html(last.author)).append("</span>");
            }
            b.append("</td></tr>\n");
        }
        b.append("</table>\n<ul class=\"conl\"><li>Logged in as ").append(html(user)).append("</li></ul>\n")
                .append("<dl class=\"conr\"><dt>Forum statistics</dt><dd>Topics: ").append(topics.size()).append("</dd><dd>Posts: ")
                .append(all_posts).append("</dd></dl>\n<dl class=\"conl\"><dt>Users</dt><dd>Registered users: ").append(site.users.size())
                .append("</dd></dl>\n<dl id=\"onlinelist\"><dt>Online:</dt><dd>").append(html(String.join(", ", new HashSet<>(site.sessions.values()))))
                .append("</dd></dl>\n");
        return page("Xsubs forum", b);
    }

    private Site.Response board(Site.Request q, String fid) {
        Board board = boards.get(fid);
        if (board == null) return Site.Response.status(404, "");
        List<Topic> list = topics_of(fid);
        int pages = Math.max(1, (list.size() + TOPICS_A_PAGE - 1) / TOPICS_A_PAGE), current = Math.min(page_number(q), pages);
        StringBuilder b = new StringBuilder(pagination("/xforum/forum/" + fid + "/?", current, pages)).append("<table>\n");
        for (Topic t : list.subList((current - 1) * TOPICS_A_PAGE, Math.min(list.size(), current * TOPICS_A_PAGE))) {
            List<Post> thread = posts_of(t.tid);
            Post last = thread.get(thread.size() - 1);
            String link = "<a class=\"xs_link_Topic\" href=\"/xforum/topic/" + t.tid + "/\">" + html(t.subject) + "</a>";
            b.append("<tr><td class=\"tcl\"><a href=\"/xforum/post/").append(last.pid).append("/\">»</a><div class=\"tclcon\">")
                    .append(unread(q.user, t) ? "<strong>" + link + "</strong>" : link).append(" <span class=\"byuser\">by ")
                    .append(html(thread.get(0).author)).append("</span></div>").append(t.closed ? "<div class=\"closed\">Closed</div>" : "")
                    .append("</td><td class=\"tc2\">").append(thread.size() - 1).append("</td><td class=\"tc3\">").append(t.hits)
                    .append("</td><td class=\"tcr\"><a href=\"/xforum/post/").append(last.pid).append("/\">").append(when(last.time))
                    .append("</a> <span class=\"byuser\">by ").append(html(last.author)).append("</span></td></tr>\n");
        }
        return page(board.name, b.append("</table>\n"));
    }

    private Site.Response topic(Site.Request q, String tid) {
        Topic t = topics.get(tid);
        if (t == null) return Site.Response.status(404, "");
        List<Post> thread = posts_of(tid);
        int pages = (thread.size() + POSTS_A_PAGE - 1) / POSTS_A_PAGE, current = Math.min(page_number(q), pages);
        t.hits++;
        read.computeIfAbsent(q.user, k -> new HashMap<>()).put(tid, System.currentTimeMillis());
        boolean subscribed = subscriptions.getOrDefault(q.user, new HashSet<>()).contains(tid);
        StringBuilder b = new StringBuilder("<p class=\"lofi\"><a href=\"/xforum/lofi/topic/").append(tid).append("/\">Lo-fi version</a></p>\n")
                .append(pagination("/xforum/topic/" + tid + "/?", current, pages))
                .append("<a class=\"subscribelink clearb\" href=\"/xforum/subscription/topic/").append(tid)
                .append(subscribed ? "/delete/?from_topic\">Unsubscribe" : "/add/\">Subscribe").append("</a>\n");
        for (int i = (current - 1) * POSTS_A_PAGE; i < Math.min(thread.size(), current * POSTS_A_PAGE); i++) {
            Post p = thread.get(i);
            Site.User author = site.users.get(p.author);
            String avatar = author == null || author.avatar.isEmpty() ? "/media/avatars/default.png" : author.avatar;
            boolean own = p.author.equals(q.user);
            b.append("<div class=\"blockpost roweven firstpost\"><a name=\"p").append(p.pid).append("\"></a><h2><span class=\"conr\">#")
                    .append(i + 1).append("</span> <a href=\"/xforum/post/").append(p.pid).append("/\">").append(when(p.time))
                    .append("</a></h2><dl><dt>").append(html(p.author)).append("</dt><dd class=\"usertitle\">")
                    .append(html(author == null ? "" : author.title)).append("</dd><dd class=\"postavatar\"><img src=\"").append(avatar)
                    .append("\"></dd></dl><div class=\"postmsg\">").append(bbcode(p.body));
            if (author != null && !author.signature.isEmpty()) {
                b.append("<div class=\"postsignature\">").append(bbcode(author.signature)).append("</div>");
            }
            b.append("</div><div class=\"postfootleft\">").append(site.sessions.containsValue(p.author) ? "Συνδεδεμένος" : "Αποσυνδεδεμένος")
                    .append("</div><ul>");
            if (own && i > 0) b.append("<li class=\"postdelete\"><a href=\"/xforum/post/").append(p.pid).append("/delete/\">Delete</a></li>");
            if (own) b.append("<li class=\"postedit\"><a href=\"/xforum/post/").append(p.pid).append("/edit/\">Edit</a></li>");
            if (!t.closed) b.append("<li class=\"postquote\"><a href=\"/xforum/topic/").append(tid).append("/post/add/\">Quote</a></li>");
            b.append("</ul></div>\n");
        }
        return page(t.subject, b);
    }

    private static final String[][] BBCODE = {
            {"\\[b\\](.*?)\\[/b\\]", "<strong>$1</strong>"}, {"\\[i\\](.*?)\\[/i\\]", "<em>$1</em>"},
            {"\\[u\\](.*?)\\[/u\\]", "<u>$1</u>"}, {"\\[s\\](.*?)\\[/s\\]", "<del>$1</del>"},
            {"\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\">"}, {"\\[url=\\s*(.*?)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>"},
            {"\\[size[ =]?(\\d+)\\](.*?)\\[/size\\]", "<span style=\"font-size:$1px\">$2</span>"},
            {"\\[color=(\\w+)\\](.*?)\\[/color\\]", "<span style=\"color:$1\">$2</span>"},
            {"\\[spoiler\\](.*?)\\[/spoiler\\]", "<span class=\"spoiler-text\">$1</span>"},
            {"\\[quote=(.*?)\\]", "<blockquote><strong>$1 wrote:</strong><br>"}, {"\\[quote\\]", "<blockquote>"}, {"\\[/quote\\]", "</blockquote>"},
            {"\\[list=1\\]", "<ol>"}, {"\\[/list\\]", "</ul>"}, {"\\[list\\]", "<ul>"}, {"\\[\\*\\]", "<li>"},
    };
    private static final String[][] SMILIES = {
            {":)", "smile"}, {":|", "neutral"}, {":(", "sad"}, {":D", "big_smile"}, {":o", "yikes"}, {";)", "wink"}, {":/", "hmm"},
            {":P", "tongue"}, {":lol:", "lol"}, {":mad:", "mad"}, {":rolleyes:", "roll"}, {":cool:", "cool"}, {":love:", "heart"}};

    /** A post's BBCode, smileys and line breaks as the forum's HTML. */
    static String bbcode(String text) {
        String s = html(text);
        for (String[] r : BBCODE) s = s.replaceAll("(?s)" + r[0], r[1]);
        s = s.replaceAll("(?s)(<ol>.*?)</ul>", "$1</ol>");
        for (String[] smiley : SMILIES) {
            s = s.replace(" " + html(smiley[0]), " <img src=\"/static/djangobb_forum/img/smilies/" + smiley[1] + ".png\">");
            if (s.startsWith(html(smiley[0]))) s = "<img src=\"/static/djangobb_forum/img/smilies/" + smiley[1] + ".png\">" + s.substring(html(smiley[0]).length());
        }
        return s.replace("\n", "<br>");
    }

    // ---- the actions ----

    /** A post's link: to its page of the topic, at the post. */
    private Site.Response post(Site.Request q, String pid, String action) {
        Post p = posts.get(pid);
        if (p == null) return Site.Response.status(404, "");
        List<Post> thread = posts_of(p.tid);
        if (action == null) {
            int page = thread.indexOf(p) / POSTS_A_PAGE + 1;
            return redirect("/xforum/topic/" + p.tid + "/?page=" + page + "#p" + pid);
        }
        if (!p.author.equals(q.user)) return Site.Response.status(403, "<html><body>Not your post.</body></html>");
        if (action.equals("delete/")) {
            if (thread.indexOf(p) == 0) return Site.Response.status(403, "<html><body>The first post goes with its topic.</body></html>");
            posts.remove(pid);
            return page("Deleted", new StringBuilder("<p>The post was deleted.</p>"));
        }
        String body = q.form.getOrDefault("body", "").trim();
        if (body.isEmpty()) return form_error("Edit", "Write a message.");
        p.body = body;
        if (thread.indexOf(p) == 0 && !q.form.getOrDefault("name", "").trim().isEmpty()) topics.get(p.tid).subject = q.form.get("name").trim();
        return redirect("/xforum/post/" + pid + "/");
    }

    static Site.Response form_error(String title, String error) {
        return page(title, new StringBuilder("<ul class=\"errorlist\"><li>").append(html(error)).append("</li></ul>\n"));
    }

    Post add_post(String tid, String author, String body) {
        Post p = new Post();
        p.pid = String.valueOf(next_id++);
        p.tid = tid; p.author = author; p.body = body; p.time = System.currentTimeMillis();
        posts.put(p.pid, p);
        return p;
    }

    private Site.Response new_topic(Site.Request q, String fid) {
        String subject = q.form.getOrDefault("name", "").trim(), body = q.form.getOrDefault("body", "").trim();
        if (!boards.containsKey(fid)) return Site.Response.status(404, "");
        if (subject.isEmpty() || body.isEmpty()) return form_error("New topic", "Write a subject and a message.");
        Topic t = new Topic();
        t.tid = String.valueOf(next_id++); t.fid = fid; t.subject = subject;
        topics.put(t.tid, t);
        return redirect("/xforum/post/" + add_post(t.tid, q.user, body).pid + "/");
    }

    private Site.Response reply(Site.Request q, String tid) {
        Topic t = topics.get(tid);
        String body = q.form.getOrDefault("body", "").trim();
        if (t == null) return Site.Response.status(404, "");
        if (t.closed) return Site.Response.status(403, "<html><body>This topic is closed.</body></html>");
        if (body.isEmpty()) return form_error("Reply", "Write a message.");
        return redirect("/xforum/post/" + add_post(tid, q.user, body).pid + "/");
    }

    private Site.Response subscription(String user, String tid, boolean add) {
        if (!topics.containsKey(tid)) return Site.Response.status(404, "");
        Set<String> followed = subscriptions.computeIfAbsent(user, k -> new HashSet<>());
        if (add) followed.add(tid);
        else followed.remove(tid);
        return page("Subscriptions", new StringBuilder("<p>").append(add ? "Subscribed." : "Unsubscribed.").append("</p>"));
    }

    /** new posts, the last 24 hours, unanswered topics or the user's subscriptions */
    private Site.Response search(Site.Request q) {
        String action = q.query.getOrDefault("action", "");
        long now = System.currentTimeMillis();
        List<Topic> found = new ArrayList<>();
        for (Topic t : topics.values()) {
            boolean match;
            switch (action) {
                case "show_new": match = unread(q.user, t); break;
                case "show_24h": match = last_post(t.tid).time > now - 24 * Site.HOUR; break;
                case "show_unanswered": match = posts_of(t.tid).size() == 1; break;
                case "show_subscriptions": match = subscriptions.getOrDefault(q.user, new HashSet<>()).contains(t.tid); break;
                default: return Site.Response.status(404, "");
            }
            if (match) found.add(t);
        }
        found.sort(Comparator.comparingLong((Topic t) -> last_post(t.tid).time).reversed());
        int pages = Math.max(1, (found.size() + ROWS_A_PAGE - 1) / ROWS_A_PAGE), current = Math.min(page_number(q), pages);
        StringBuilder b = new StringBuilder(pagination("/xforum/search/?action=" + action + "&", current, pages)).append("<table>\n");
        for (Topic t : found.subList((current - 1) * ROWS_A_PAGE, Math.min(found.size(), current * ROWS_A_PAGE))) {
            List<Post> thread = posts_of(t.tid);
            Post last = thread.get(thread.size() - 1);
            boolean unread = unread(q.user, t);
            String link = "<a class=\"xs_link_Topic\" href=\"/xforum/topic/" + t.tid + "/\">" + html(t.subject) + "</a>";
            b.append("<tr class=\"").append(unread ? "inew" : "xs_iold").append("\"><td class=\"tcl\"><a href=\"/xforum/post/").append(last.pid)
                    .append("/\">»</a><div class=\"tclcon\">").append(unread ? "<strong>" + link + "</strong>" : link)
                    .append(" <span class=\"byuser\">by ").append(html(thread.get(0).author)).append("</span></div></td><td class=\"tc2\"><a class=\"xs_link_Forum\" href=\"/xforum/forum/")
                    .append(t.fid).append("/\">").append(html(boards.get(t.fid).name)).append("</a></td><td class=\"tc3\">").append(thread.size() - 1)
                    .append("</td><td class=\"tcr\">").append(when(last.time)).append(" by ").append(html(last.author)).append("</td></tr>\n");
        }
        return page("Search", b.append("</table>\n"));
    }

    // ---- private messages and teams ----

    boolean in_folder(Message m, String user, boolean inbox) {
        return inbox ? m.to.equals(user) && !m.deleted_by_recipient : m.from.equals(user) && !m.deleted_by_sender;
    }

    /** The inbox (received, unread ones in strong) or the outbox (sent), newest first. */
    private Site.Response folder(String user, boolean inbox) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) if (in_folder(m, user, inbox)) list.add(m);
        list.sort(Comparator.comparingLong((Message m) -> m.time).reversed());
        StringBuilder b = new StringBuilder("<table>\n");
        for (Message m : list) {
            String link = "<a href=\"/xforum/pm/view/" + m.id + "\">" + html(m.subject) + "</a>";
            b.append("<tr><td class=\"tcl\"><div class=\"tclcon\">").append(inbox && !m.read ? "<strong>" + link + "</strong>" : link)
                    .append("</div></td><td class=\"tc2\">").append(html(inbox ? m.from : m.to)).append("</td><td class=\"tcr\">")
                    .append(when(m.time)).append("</td></tr>\n");
        }
        return page(inbox ? "Inbox" : "Outbox", b.append("</table>\n"));
    }

    private Site.Response message(String user, String id) {
        Message m = messages.get(id);
        if (m == null || !(in_folder(m, user, true) || in_folder(m, user, false))) return Site.Response.status(404, "");
        if (m.to.equals(user)) m.read = true;
        Site.User from = site.users.get(m.from);
        String avatar = from == null || from.avatar.isEmpty() ? "/media/avatars/default.png" : from.avatar;
        return page(m.subject, new StringBuilder("<div class=\"blockpost\"><h2>").append(html(m.subject)).append("</h2><dl><dt>").append(html(m.from))
                .append("</dt><dd class=\"postavatar\"><img src=\"").append(avatar).append("\"></dd></dl><div class=\"postmsg\">")
                .append(bbcode(m.body)).append("</div></div>\n"));
    }

    /** Takes the message out of the user's folder; the "messages" cookie carries the notice. */
    private Site.Response delete_message(String user, String id) {
        Message m = messages.get(id);
        if (m == null) return Site.Response.status(404, "");
        if (in_folder(m, user, true)) m.deleted_by_recipient = true;
        else if (in_folder(m, user, false)) m.deleted_by_sender = true;
        else return Site.Response.status(404, "");
        return page("Deleted", new StringBuilder("<p>The message was deleted.</p>")).header("Set-Cookie", "messages=\"Message deleted\"; Path=/");
    }

    private Site.Response compose(Site.Request q) {
        String to = q.form.getOrDefault("recipient", "").trim(), subject = q.form.getOrDefault("subject", "").trim(), body = q.form.getOrDefault("body", "").trim();
        if (!site.users.containsKey(to)) return form_error("Compose", "There is no user named " + to + ".");
        if (subject.isEmpty() || body.isEmpty()) return form_error("Compose", "Write a subject and a message.");
        Message m = new Message();
        m.id = String.valueOf(next_id++); m.from = q.user; m.to = to; m.subject = subject; m.body = body; m.time = System.currentTimeMillis();
        messages.put(m.id, m);
        return redirect("/xforum/pm/outbox");
    }

    private Site.Response teams() {
        StringBuilder b = new StringBuilder("<table>\n");
        for (Team t : teams.values()) {
            b.append("<tr><td class=\"tcl\"><a href=\"/xforum/xteams/").append(t.name).append("/\">").append(html(t.name))
                    .append("</a></td><td class=\"tc2\">").append(html(t.moderator)).append("</td></tr>\n");
        }
        return page("Teams", b.append("</table>\n"));
    }

    private Site.Response team(String name) {
        Team t = teams.get(name);
        if (t == null) return Site.Response.status(404, "");
        StringBuilder b = new StringBuilder("<table>\n");
        for (String member : t.members) {
            b.append("<tr><td class=\"tcl\">").append(html(member)).append(member.equals(t.moderator) ? " (Moderator)" : "").append("</td></tr>\n");
        }
        return page(t.name, b.append("</table>\n"));
    }
}

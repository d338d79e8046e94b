package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's HTTP servers (not to be had): the endpoint directory
 * (/e_d_p_handler/conf), the API (/mlhandler), the picture server (/ml_handler) and the CDN
 * (/ml_cdn, /vbl_cdn). Every reply is computed from the state in Db.
 */
class Http_api implements HttpHandler {

    /** Form fields; a missing one reads as "". */
    static class Form extends HashMap<String, String> {
        @Override
        public String get(Object key) {
            String v = super.get(key);
            return v == null ? "" : v;
        }
    }

    private static final int PAGE = 20;
    private final Db db;
    private final ObjectMapper json;
    private final List<Map<String, Object>> categories, help_videos;
    private final byte[] default_png;

    @SuppressWarnings("unchecked")
    Http_api(Db db, ObjectMapper json) throws IOException {
        this.db = db;
        this.json = json;
        categories = json.readValue(new File(Backend.DIR + "categories.json"), List.class);
        for (Map<String, Object> c : categories) c.put("cpic", cdn() + c.get("cpic"));
        help_videos = json.readValue(new File(Backend.DIR + "help_videos.json"), List.class);
        default_png = Files.readAllBytes(new File(Backend.DIR + "default.png").toPath());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Charset charset = name.equals("p_u_feed_bk") ? ISO_8859_1 : UTF_8;
        Form p = new Form();
        read_form(ex.getRequestURI().getRawQuery(), charset, p);
        read_form(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1), charset, p);
        Object reply;
        synchronized (db) {
            reply = answer(path, name, p);
        }
        byte[] body;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String text = reply == null ? "" : reply instanceof String ? (String) reply : json.writeValueAsString(reply);
            body = text.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", (text.startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8");
        }
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void read_form(String raw, Charset charset, Form p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
        }
    }

    private String cdn() {
        return db.settings.getProperty("pix_server");
    }

    private Object answer(String path, String name, Form p) {
        if (path.startsWith("/ml_cdn/gifts/")) return db.gifts.stream().anyMatch(g -> name.equals(g.get("g_name"))) ? default_png : null;
        if (path.startsWith("/ml_cdn/")) {
            Db.User owner = db.user(path.split("/")[2]);
            return owner != null && owner.pic != null ? owner.pic : default_png;
        }
        if (path.startsWith("/vbl_cdn/cats/")) return categories.stream().anyMatch(c -> ((String) c.get("cpic")).endsWith("/" + name)) ? default_png : null;

        String me = p.get("usrid");
        Db.User u = db.user(me);
        long now = System.currentTimeMillis();
        switch (name) {
            // The endpoint directory: id~name~rtmpPushUrl~rtmpPlayUrl~node_serverUrl~comm_server~pix_server~pix_cdn_server
            case "gime_the_bc_end_points":
                return end_points("1");
            case "gime_the_dc_end_points":
                return end_points("2");
            case "gime_the_end_points_by_id":
                return end_points(p.get("epid"));
            case "end_p_confirm_usage":
                return "ok";

            case "p_u_db": {
                Db.User n = db.new_user(p.get("devuid"));
                return n.uid + "~" + n.room_uid + "~" + n.coins + "~" + n.diamonds + "~" + n.room_name;
            }
            case "p_u_feed_bk": {
                Map<String, String> f = new HashMap<>(p);
                db.feedbacks.add(f);
                return "done";
            }
            case "g_u_d_bal":
                return u == null ? "" : String.valueOf(u.diamonds);
            case "redeem_a_live_gu_inst": { // sends uuid, not usrid
                Db.Inst g = db.inst(p.get("rid"));
                if (g == null || !g.kind.equals("guest") || g.redeemed || !g.uid.equals(p.get("uuid"))) return "";
                int price = Integer.parseInt(g.price);
                if (!db.spend(db.user(g.uid), price)) return "";
                g.redeemed = true;
                db.credit_share(db.inst(g.host), price);
                return "done";
            }
            case "g_m_c_b_rules":
                return "<html><body><h3>Coins</h3><p>Gifts and live guests you receive give you "
                        + db.settings.getProperty("coin_share_percent") + "% of their diamonds as coins.</p><p>1 coin = "
                        + db.settings.getProperty("coins_to_dollars_rate") + " USD.</p>"
                        + (u == null ? "" : "<p>You have " + u.coins + " coins.</p>") + "</body></html>";
        }
        if (u == null) return "";
        switch (name) {
            case "p_u_usr_inf_db":
                u.name = p.get("r_n_name");
                u.gender = p.get("r_gndr");
                u.dob = p.get("r_dob");
                u.email = p.get("email");
                u.phone = p.get("phnnbr");
                return "ok";
            case "p_u_room_inf_db":
                u.room_name = p.get("r_name");
                u.room_tag = p.get("r_tag");
                u.room_cat = p.get("r_cat");
                u.room_a_l_r = p.get("r_a_l_r");
                return "ok";
            case "p_u_agree_db":
                u.agreements.put(p.get("ag_type"), now);
                return "ok";
            case "p_u_loc_db":
                u.lat = p.get("last_lat");
                u.lng = p.get("last_long");
                return "ok";
            case "p_u_stss_t_db":
                u.online = p.get("sts_status").equals("1");
                u.last_seen = now;
                return "ok";
            case "g_u_c_bal": {
                Db.User who = p.get("usr_uid").isEmpty() ? u : db.user(p.get("usr_uid"));
                return who == null ? "" : String.valueOf(who.coins);
            }
            case "g_u_cns_bal_cnvtd_to_mny": {
                double rate = Double.parseDouble(db.settings.getProperty("coins_to_dollars_rate"));
                int earned = 0;
                for (Db.Inst i : db.insts.values()) {
                    if (i.uid.equals(me) && i.start > now - hours(p.get("perd"))) earned += i.coins;
                }
                return String.format(Locale.US, "%.2f USD~%d~%d~%s", u.coins * rate, u.coins, earned, rate);
            }
            case "g_u_inf_b_id":
                return user_info(db.user(p.get("l_i_id")), p.get("gsinf").equals("yes"));

            case "get_inst_by_id": {
                Db.Inst i = db.inst(p.get("l_i_id"));
                return i == null ? "[]" : List.of(db.room_row(i, p.get("guinf").equals("yes"), u.lat, u.lng));
            }
            case "get_live_r_sessions":
                return page(rooms(p.get("sorting_type").equals("dist") ? "dist" : "hot_live", "", p), "autocoding", p.get("l_l_id"));
            case "get_fltrd_r_insts":
                return page(rooms(p.get("fltr"), p.get("fltrp1"), p), "autocoding", p.get("l_l_id"));
            case "g_za_haut_laiv":
                return page(rooms("hot_live", "", p), "autocoding", "");
            case "g_veebo_chanals":
                return page(rooms("vibo_channels", "", p), "autocoding", "");
            case "g_u_c_bal_b_rid": {
                Db.Inst i = db.inst(p.get("rid"));
                return i == null ? "" : String.valueOf(db.user(i.uid).coins);
            }
            case "g_u_r_inst_inf":
                return inst_stats(db.inst(p.get("r_inst_id")), me, hours(p.get("perd")));
            case "f_n_dc":
                return next_direct_call(u, db.inst(p.get("cr_dc_id")), p);
            case "f_n_dc_conf_or_rels": {
                Db.Link l = db.links.get(p.get("str__id"));
                if (l == null) return "";
                l.status = p.get("str_cl_sts").equals("cf") ? "ended" : p.get("str_cl_sts");
                return "ok";
            }

            case "check_if_m_following_z_user": {
                String to = db.target(p);
                return to != null && db.follow_of(me, to) != null ? "y" : "n";
            }
            case "push_rm_to_my_fav_lst": {
                String to = db.target(p);
                if (to == null || to.equals(me)) return "";
                if (db.follow_of(me, to) != null) return "ali";
                Db.Follow f = new Db.Follow();
                f.id = db.new_id();
                f.from = me;
                f.to = to;
                db.follows.put(f.id, f);
                Db.Inst i = db.inst(p.get("r_inst_id"));
                if (i != null) i.followers++;
                return "ins";
            }
            case "remoove_from_my_fav_lst": {
                Db.Follow f = db.follows.get(p.get("r_fllw_id"));
                if (f == null) f = db.follow_of(me, p.get("str_usr_id"));
                if (f != null && (f.from.equals(me) || f.to.equals(me))) db.follows.remove(f.id);
                return "ok";
            }
            case "g_mn_fllrs":
            case "g_mn_flls": {
                boolean followers = name.equals("g_mn_fllrs");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Db.Follow f : db.follows.values()) {
                    if ((followers ? f.to : f.from).equals(me)) rows.add(0, db.item_row(db.user(followers ? f.from : f.to), f.id, me));
                }
                return page(rows, "itm_autocoding", p.get("l_l_id"));
            }

            case "g_gfts": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> g : db.gifts) {
                    Map<String, Object> row = new LinkedHashMap<>(g);
                    row.put("d_link", cdn() + "/ml_cdn/gifts/");
                    rows.add(row);
                }
                return rows;
            }
            case "g_cats_lst":
                return categories;
            case "g_hlp_videos":
                return help_videos;
            case "g_fichrd_prt_rcntly_jind":
            case "get_fltrd_vusrs": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Db.User n : db.users.values()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("autocoding", n.uid);
                    if (name.equals("g_fichrd_prt_rcntly_jind")) {
                        row.put("full_name", n.name);
                    } else {
                        row.put("room_uid", n.room_uid);
                        row.put("dev_country", n.country);
                        row.put("user_live_status", db.live_inst_id(n.uid, "bc").equals("0") ? "offline" : "live");
                        row.put("user_full_name", n.name);
                        row.put("user_gender", n.gender);
                        row.put("itm_r_inst_id", db.live_inst_id(n.uid, "bc"));
                        row.put("itm_viewes_cnt", String.valueOf(views(n)));
                        row.put("itm_isfollowed", db.follow_of(me, n.uid) != null);
                    }
                    rows.add(0, row);
                }
                return page(rows, "autocoding", p.get("l_l_id"));
            }
            case "get_se_qr_by_parms": {
                String q = URLDecoder.decode(p.get("srchq"), UTF_8).trim().toLowerCase(Locale.ROOT);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Db.User n : db.users.values()) {
                    if (!q.isEmpty() && (n.uid.equals(q) || n.name.toLowerCase(Locale.ROOT).contains(q) || n.room_name.toLowerCase(Locale.ROOT).contains(q))) {
                        rows.add(db.item_row(n, n.uid, me));
                    }
                }
                return rows;
            }
            case "chk_mii_prof_sttaus": {
                Map<String, Object> row = new LinkedHashMap<>();
                boolean suspended = db.insts.values().stream().anyMatch(i -> i.uid.equals(me) && i.status.equals("suspended"));
                for (String k : new String[]{"GO_LIVE_STATUS", "GO_RANDOM_CALLS_STATUS", "WATCHING_A_ROOM_STATUS", "REPORTING_A_USER_STATUS", "WATCHING_A_PROFILE_STATUS", "COMMENTING_A_ROOM_STATUS", "SENDING_A_GIFT_STATUS", "FOLLOW_A_USER_STATUS", "GET_MORE_DIAMONDS_STATUS", "SENDING_A_FEEDBACK_STATUS"}) {
                    row.put(k, suspended && k.startsWith("GO_") ? "SUSPENDED" : "OK");
                }
                row.put("QUICK_FIX_ADMIN_MESSAGE", suspended ? "A room of yours was suspended: going live and random calls are closed to you." : "");
                row.put("c_dwn_val", db.setting("close_countdown_seconds"));
                return List.of(row);
            }

            case "rpt_a_usr_f_rsn":
            case "rpt_a_lve_gust_rsn":
            case "a_a_sc_trans":
                return report(name, p);
            case "wakop_mi_faulauwrs_b_psh":
                return "ok";

            case "p_u_prof_pic_db":
                u.pic = p.get("b64").isEmpty() ? null : Base64.getMimeDecoder().decode(p.get("b64"));
                return "ok";
            case "chk__if_exsst_p_u_prof_pic_db":
                return u.pic == null ? "n" : "y";
            case "p_u_prof_act_sess_pic": {
                String[] type = p.get("bin_type").split("~", -1);
                Db.Inst i = db.inst(type[0].equals("spm_rpt") ? type[1] : db.live_inst_id(me, "bc"));
                if (i != null) i.snaps.put(p.get("bin_type"), Base64.getMimeDecoder().decode(p.get("b64")));
                // A reported frame goes with the reports.
                if (type[0].equals("spm_rpt")) report(name, p);
                return "ok";
            }
        }
        return null;
    }

    /** Keeps what a user sent for the admin: its fields, and the call's name as "kind". */
    private String report(String name, Form p) {
        Map<String, String> r = new HashMap<>(p);
        r.put("kind", name);
        db.reports.add(r);
        return "ok";
    }

    private String end_points(String id) {
        if (!id.equals("1") && !id.equals("2")) return "";
        String rtmp = db.settings.getProperty("rtmp");
        return id + "~" + (id.equals("1") ? "bc" : "dc") + "~" + rtmp + "~" + rtmp + "~" + db.settings.getProperty("socket_server")
                + "~" + db.settings.getProperty("comm_server") + "~" + cdn() + "~" + cdn();
    }

    private static long hours(String perd) {
        return (perd.isEmpty() ? 24 : Long.parseLong(perd)) * 3600_000L;
    }

    /** Live broadcast rooms for a filter: hot_live (most viewers first), dist (nearest first), vibo_channels, by_category, by_country. */
    private List<Map<String, Object>> rooms(String filter, String value, Form p) {
        Db.User me = db.user(p.get("usrid"));
        List<Db.Inst> found = new ArrayList<>();
        for (Db.Inst i : db.insts.values()) {
            if (!i.kind.equals("bc") || !i.status.equals("live")) continue;
            boolean channel = categories.stream().anyMatch(c -> c.get("cid").equals(i.categ) && c.get("cat_section").equals("vb"));
            if (filter.equals("vibo_channels") ? channel
                    : filter.equals("by_category") ? i.categ.equals(value)
                    : filter.equals("by_country") ? i.country.equalsIgnoreCase(value)
                    : filter.equals("hot_live") || filter.equals("dist")) found.add(i);
        }
        found.sort(Comparator.comparingInt(i -> -i.viewers.size()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Db.Inst i : found) rows.add(db.room_row(i, true, me.lat, me.lng));
        if (filter.equals("dist")) rows.sort(Comparator.comparingDouble(r -> km((String) r.get("r_inst_dist"))));
        return rows;
    }

    private static double km(String dist) {
        return dist.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(dist.replace(" km", ""));
    }

    /** The rows after the one whose key is last (all when last is ""), at most a page. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String key, String last) {
        int from = 0;
        for (int k = 0; k < rows.size() && !last.isEmpty(); k++) {
            if (last.equals(rows.get(k).get(key))) from = k + 1;
        }
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    private int views(Db.User n) {
        int views = 0;
        for (Db.Inst i : db.insts.values()) {
            if (i.uid.equals(n.uid)) views += i.all_viewers.size();
        }
        return views;
    }

    private Object user_info(Db.User n, boolean with_statistics) {
        if (n == null) return "[]";
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("autocoding", n.uid);
        row.put("user_full_name", n.name);
        row.put("user_room_name", n.room_name);
        row.put("dev_country", n.country);
        row.put("user_gender", n.gender);
        row.put("user_zod", db.zodiac(n));
        row.put("itm_r_inst_id", db.live_inst_id(n.uid, "bc"));
        row.put("itm_r_r_c_inst_id", db.live_inst_id(n.uid, "dc"));
        if (with_statistics) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("u_lks_cnt", String.valueOf(n.likes));
            s.put("u_cns_bal", String.valueOf(n.coins));
            s.put("u_diam_bal", String.valueOf(n.diamonds));
            s.put("u_lvl", db.level(n));
            List<String> fans = new ArrayList<>(n.fans.keySet());
            fans.sort(Comparator.comparingInt(f -> -n.fans.get(f)));
            s.put("u_top_fans", fans.subList(0, Math.min(3, fans.size())));
            row.put("u_statistics", s);
        }
        return List.of(row);
    }

    private Object inst_stats(Db.Inst i, String me, long period) {
        if (i == null) return "[]";
        int level_sum = 0, period_viewers = 0, period_fans = 0;
        for (String v : i.all_viewers) level_sum += Integer.parseInt(db.level(db.user(v)));
        for (Db.Inst o : db.insts.values()) {
            if (o.uid.equals(i.uid) && o.start > System.currentTimeMillis() - period) {
                period_viewers += o.all_viewers.size();
                period_fans += o.followers;
            }
        }
        long seconds = ((i.end == 0 ? System.currentTimeMillis() : i.end) - i.start) / 1000;
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("inst_all_viewers_count", i.all_viewers.size());
        s.put("inst_online_viewers_count", i.viewers.size());
        s.put("inst_level_sum", level_sum);
        s.put("inst_gifts_count", i.gifts);
        s.put("inst_hearts_count", i.hearts);
        s.put("inst_chats_count", i.chats);
        s.put("inst_followers_count", i.followers);
        s.put("inst_duration", String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        s.put("inst_coins_balance", i.coins);
        s.put("user_insts_period_viewer", period_viewers);
        s.put("user_insts_period_fans", period_fans);
        s.put("user_insts_period_level", db.level(db.user(i.uid)));
        s.put("user_inst_uid", i.uid);
        s.put("is_followed", db.follow_of(me, i.uid) != null ? "y" : "n");
        s.put("inst_r_title", i.title);
        s.put("r_inst_admin_action_memo", i.memo);
        return List.of(s);
    }

    /** Pairs my waiting direct-call instance with another waiting one that fits my filters; "" when none. */
    private String next_direct_call(Db.User u, Db.Inst mine, Form p) {
        if (mine == null || !mine.uid.equals(u.uid) || !mine.status.equals("live")) return "";
        // The app asks only when it holds no link, so links it offered before are over; a joined
        // one ends by the unjoin the app sends first.
        for (Db.Link l : db.links.values()) {
            if (l.a.equals(mine.id) && l.status.equals("offered")) l.status = "ended";
        }
        if (linked(mine.id)) return "";
        List<String> countries = new ArrayList<>();
        for (String c : p.get("cfltr").split(",")) if (!c.isEmpty()) countries.add(c.toUpperCase(Locale.ROOT));
        List<Db.Inst> waiting = new ArrayList<>();
        for (Db.Inst o : db.insts.values()) {
            if (!o.kind.equals("dc") || !o.status.equals("live") || o.uid.equals(u.uid) || linked(o.id)) continue;
            String country = o.country.toUpperCase(Locale.ROOT);
            if (!p.get("gfltr").isEmpty() && !db.user(o.uid).gender.equalsIgnoreCase(p.get("gfltr"))) continue;
            if (!countries.isEmpty() && countries.contains(country) == p.get("excpt1").equals("true")) continue;
            if (p.get("excpt2").equals("true") && country.equalsIgnoreCase(u.country)) continue;
            waiting.add(o);
        }
        if (waiting.isEmpty()) return "";
        int cost = (p.get("gfltr").isEmpty() ? 0 : 9) + (countries.isEmpty() ? 0 : 9);
        if (!db.spend(u, cost)) return "";
        Collections.shuffle(waiting);
        Db.Link l = new Db.Link();
        l.id = db.new_id();
        l.a = mine.id;
        l.b = waiting.get(0).id;
        db.links.put(l.id, l);
        return l.id + "~" + l.b;
    }

    private boolean linked(String inst_id) {
        for (Db.Link l : db.links.values()) {
            if (!l.status.equals("ended") && (l.a.equals(inst_id) || l.b.equals(inst_id))) return true;
        }
        return false;
    }
}

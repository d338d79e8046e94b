package server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the database of the app's servers (not to be had): users, room instances
 * (broadcast, direct-call and live-guest), follows, direct-call links, live-guest requests,
 * pictures, reports and feedback, all in memory. Callers hold its lock.
 */
class Db {

    static class User {
        String uid, room_uid, devuid, name = "", gender = "", dob = "", email = "", phone = "";
        String room_name = "", room_tag = "", room_cat = "", room_a_l_r = "", country, lat = "", lng = "";
        Map<String, Long> agreements = new HashMap<>();
        long registered = System.currentTimeMillis(), last_seen = registered;
        boolean online = true;
        int coins, diamonds, spent, likes;
        Map<String, Integer> fans = new HashMap<>();
        byte[] pic;
    }

    static class Inst {
        String id, kind, uid, room_uid, title = "", lat = "", lng = "", epid = "", grp = "", tag = "", categ = "";
        String acc_l_r = "0", aud_oly = "0", excpt1 = "0", excpt2 = "0", country = "", status = "live", memo = "";
        String price, min_secs, host = "", slot = "";
        UUID socket;
        long start = System.currentTimeMillis(), end;
        Set<String> viewers = new LinkedHashSet<>(), all_viewers = new LinkedHashSet<>();
        int hearts, chats, gifts, followers, coins;
        boolean redeemed;
        Map<String, byte[]> snaps = new HashMap<>();
    }

    static class Follow {
        String id, from, to;
    }

    static class Link {
        String id, a, b, status = "offered";
    }

    final Properties settings;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Inst> insts = new LinkedHashMap<>();
    final Map<String, Follow> follows = new LinkedHashMap<>();
    final Map<String, Link> links = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> guest_requests = new HashMap<>();
    final List<Map<String, String>> reports = new ArrayList<>(), feedbacks = new ArrayList<>();
    final List<Map<String, Object>> gifts;
    private long last_id = 1000;

    Db(Properties settings, List<Map<String, Object>> gifts) {
        this.settings = settings;
        this.gifts = gifts;
    }

    String new_id() {
        return String.valueOf(++last_id);
    }

    int setting(String name) {
        return Integer.parseInt(settings.getProperty(name));
    }

    User new_user(String devuid) {
        User u = new User();
        u.uid = new_id();
        u.room_uid = new_id();
        u.devuid = devuid;
        u.country = settings.getProperty("country");
        u.diamonds = setting("new_user_diamonds");
        users.put(u.uid, u);
        return u;
    }

    User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    User user_by_room(String room_uid) {
        for (User u : users.values()) {
            if (u.room_uid.equals(room_uid)) return u;
        }
        return null;
    }

    Inst inst(String id) {
        return id == null ? null : insts.get(id);
    }

    Inst new_inst(String kind, String uid, String room_uid) {
        Inst i = new Inst();
        i.id = new_id();
        i.kind = kind;
        i.uid = uid;
        i.room_uid = room_uid;
        User u = user(uid);
        i.country = u == null ? "" : u.country;
        i.price = settings.getProperty("live_guest_diamonds_to_accept");
        i.min_secs = settings.getProperty("live_guest_minimum_seconds_to_redeem");
        insts.put(i.id, i);
        return i;
    }

    /** The user's instance of this kind that is live now, or "0". */
    String live_inst_id(String uid, String kind) {
        for (Inst i : insts.values()) {
            if (i.uid.equals(uid) && i.kind.equals(kind) && i.status.equals("live")) return i.id;
        }
        return "0";
    }

    void end(Inst i, String status) {
        if (i.status.equals("live")) {
            i.status = status;
            i.end = System.currentTimeMillis();
            i.viewers.clear();
        }
    }

    /** Whom a follow call means: to_usr_id, else the owner of instance r_inst_id, else of room roomkey. */
    String target(Http_api.Form p) {
        String to = p.get("to_usr_id");
        if (!to.isEmpty()) return user(to) == null ? null : to;
        Inst i = inst(p.get("r_inst_id"));
        if (i != null) return i.uid;
        User u = user_by_room(p.get("roomkey"));
        return u == null ? null : u.uid;
    }

    Follow follow_of(String from, String to) {
        for (Follow f : follows.values()) {
            if (f.from.equals(from) && f.to.equals(to)) return f;
        }
        return null;
    }

    boolean spend(User u, int diamonds) {
        if (u == null || u.diamonds < diamonds) return false;
        u.diamonds -= diamonds;
        u.spent += diamonds;
        return true;
    }

    /** Credits the owner of instance i with his share of a price in diamonds; returns the coins added. */
    int credit_share(Inst i, int diamonds) {
        int share = diamonds * setting("coin_share_percent") / 100;
        User owner = user(i.uid);
        if (owner != null) owner.coins += share;
        i.coins += share;
        return share;
    }

    Map<String, Object> gift(String id) {
        for (Map<String, Object> g : gifts) {
            if (String.valueOf(g.get("autocoding")).equals(id)) return g;
        }
        return null;
    }

    /** Charges a gift to its sender and credits the owner of the instance; -1 when it cannot be paid. */
    int send_gift(String sender, String gift_id, int count, Inst i) {
        Map<String, Object> g = gift(gift_id);
        if (g == null || i == null || count < 1) return -1;
        int cost = Integer.parseInt(String.valueOf(g.get("raw_price"))) * count;
        if (!spend(user(sender), cost)) return -1;
        i.gifts += count;
        User owner = user(i.uid);
        if (owner != null) owner.fans.merge(sender, cost, Integer::sum);
        return credit_share(i, cost);
    }

    String level(User u) {
        return String.valueOf(1 + u.spent / setting("diamonds_per_level"));
    }

    String age(User u) {
        LocalDate dob = dob(u);
        return dob == null ? "" : String.valueOf(dob.until(LocalDate.now()).getYears());
    }

    String zodiac(User u) {
        LocalDate dob = dob(u);
        if (dob == null) return "";
        String[] signs = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn"};
        int[] last_day = {19, 18, 20, 19, 20, 20, 22, 22, 22, 22, 21, 21};
        int m = dob.getMonthValue() - 1;
        return signs[dob.getDayOfMonth() <= last_day[m] ? m : m + 1];
    }

    private static LocalDate dob(User u) {
        try {
            return LocalDate.parse(u.dob, DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        } catch (Exception ex) {
            return null;
        }
    }

    /** A room instance as the app's Live_Room reads it. */
    Map<String, Object> room_row(Inst i, boolean with_user, String lat, String lng) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("autocoding", i.id);
        r.put("uuid", i.uid);
        r.put("room_uid", i.room_uid);
        r.put("room_title", i.title);
        r.put("r_aud_oly", i.aud_oly);
        r.put("r_acc_l_r", i.acc_l_r);
        r.put("r_i_down_pi", settings.getProperty("rtmp"));
        r.put("r_inst_country", i.country);
        r.put("r_inst_viewers_c", String.valueOf(i.viewers.size()));
        r.put("r_inst_dist", distance(i.lat, i.lng, lat, lng));
        r.put("r_inst_live_guest_diamonds_to_accept", i.price);
        r.put("r_inst_live_guest_minimum_seconds_to_redeem", i.min_secs);
        r.put("c_dwn_val", setting("close_countdown_seconds"));
        User u = user(i.uid);
        if (with_user && u != null) {
            r.put("user_name", u.name);
            r.put("user_age", age(u));
        }
        return r;
    }

    /** A user as the follow lists and the search read a row. */
    Map<String, Object> item_row(User u, String item_id, String viewer) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("itm_autocoding", item_id);
        r.put("itm_uid", u.uid);
        r.put("itm_name", u.name);
        r.put("itm_status", u.online ? "online" : "offline");
        r.put("itm_gender", u.gender);
        r.put("itm_level", level(u));
        r.put("itm_isfollowed", follow_of(viewer, u.uid) != null);
        return r;
    }

    private static String distance(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double d = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(d / 2), 2);
            return Math.round(12742 * Math.asin(Math.sqrt(h))) + " km";
        } catch (Exception ex) {
            return "";
        }
    }
}

package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stands in for the app's socket.io server (not to be had), on netty-socketio: live rooms and
 * direct calls are channels named by the room uid ("roomKey"). Relays what the clients send and
 * computes what the server owns: charges, coin shares, live guests, direct-call pairs, room ends.
 */
class Socket_relay {

    private static final int BULLET_PRICE = 50;
    private final Db db;
    private final SocketIOServer io;

    Socket_relay(Db db, int port) {
        this.db = db;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);

        // Live rooms.
        on("create_room", (c, d) -> create(c, d, "bc", "room_created"));
        on("close_room", (c, d) -> {
            Db.Inst i = db.inst(s(d, "inst_id"));
            if (i != null && i.uid.equals(s(d, "uuid"))) close_room(i);
        });
        on("join_room", this::join_room);
        on("unjoin_room", (c, d) -> leave(c));
        on("comment", (c, d) -> {
            if (s(d, "isb").equals("1") && !db.spend(db.user(s(d, "uuid")), BULLET_PRICE)) return;
            Db.Inst i = db.inst(s(d, "inst_id"));
            if (i != null) i.chats++;
            to_room(d, "comment", d);
        });
        on("upvote", (c, d) -> {
            Db.Inst i = db.inst(s(d, "inst_id"));
            if (i == null) return;
            i.hearts++;
            db.user(i.uid).likes++;
            to_room(d, "upvote", d);
        });
        on("gift", this::gift);
        on("rmfollow", (c, d) -> to_room(d, "rmfollow", d));
        on("brd_uact", (c, d) -> {
            Db.Inst i = db.inst(s(d, "r_inst"));
            if (i != null) i.aud_oly = s(d, "uact").equals("mvd_off") ? "1" : "0";
            to_room(d, "brd_uact", d);
        });
        on("brd_uact_mini", (c, d) -> to_room(d, "brd_uact_mini", d));
        on("refersh_room_bal", (c, d) -> {
            Db.Inst i = db.inst(s(d, "rinstid"));
            if (i != null) to_room(d, "room_bal_val", String.valueOf(db.user(i.uid).coins));
        });
        on("live_guest_req", this::live_guest_req);
        on("live_guest_req_cnf_rejected", (c, d) -> {
            Map<String, Object> r = db.guest_requests.remove(s(d, "req_autocoding"));
            if (r != null) io.getRoomOperations(s(r, "tinstrmk")).sendEvent("live_guest_req_cnf_rej",
                    s(r, "req_autocoding") + "~" + s(r, "furmk") + "~" + s(r, "tinstid") + "~" + s(r, "tinstrmk"));
        });
        on("live_guest_req_cnf_accepted", this::live_guest_accepted);
        on("g_klld", (c, d) -> {
            Db.Inst g = db.inst(s(d, "inst_id"));
            if (g == null || !g.kind.equals("guest")) return;
            db.end(g, "ended");
            to_room(d, "g_klld_and_closed", g.id);
        });

        // Direct calls.
        on("create_dc_room", (c, d) -> create(c, d, "dc", "dc_room_created"));
        on("join_dc_room", (c, d) -> {
            Db.Link l = db.links.get(s(d, "lnk_id"));
            if (l == null || l.status.equals("ended")) return;
            l.status = "l";
            c.joinRoom(s(d, "roomKey"));
            to_room(d, "dc_room_joined", d);
        });
        on("dc_brd_odio_only", (c, d) -> dc_audio_only(d, "1", "dc_brd_odio_only"));
        on("dc_brd_vdio_odio", (c, d) -> dc_audio_only(d, "0", "dc_brd_vdio_odio"));
        on("unjoin_dc_room", (c, d) -> unlink(db.links.get(s(d, "lnk_id")), s(d, "mine_r_inst_id"), "dc_room_unjoined", d));
        on("close_dc_room", (c, d) -> {
            Db.Inst i = db.inst(s(d, "mine_r_inst_id"));
            if (i != null && i.uid.equals(s(d, "uuid"))) close_dc_room(i, d);
        });

        io.addDisconnectListener(c -> {
            synchronized (db) {
                leave(c);
                close_own(db.inst(c.get("own")));
            }
        });
        io.start();
    }

    @SuppressWarnings("unchecked")
    private void on(String event, BiConsumer<SocketIOClient, Map<String, Object>> handler) {
        io.addEventListener(event, Map.class, (client, data, ack) -> {
            synchronized (db) {
                handler.accept(client, data);
            }
        });
    }

    private static String s(Map<String, Object> d, String key) {
        Object v = d.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private void to_room(Map<String, Object> d, String event, Object payload) {
        io.getRoomOperations(s(d, "roomKey")).sendEvent(event, payload);
    }

    private SocketIOClient client_of(Db.Inst i) {
        return i == null || i.socket == null ? null : io.getClient(i.socket);
    }

    /** create_room and create_dc_room: a new live instance for the sender, who joins its channel; answers its id, or "-1". */
    private void create(SocketIOClient c, Map<String, Object> d, String kind, String answer) {
        Db.User u = db.user(s(d, "uuid"));
        if (u == null || !u.room_uid.equals(s(d, "key"))) {
            c.sendEvent(answer, "-1");
            return;
        }
        close_own(db.inst(db.live_inst_id(u.uid, kind)));
        Db.Inst i = db.new_inst(kind, u.uid, u.room_uid);
        i.title = s(d, "title");
        i.lat = s(d, "lat");
        i.lng = s(d, "lng");
        i.epid = s(d, "epid");
        i.grp = s(d, "r_grp");
        i.tag = s(d, "r_tag");
        i.categ = s(d, "r_categ");
        i.acc_l_r = s(d, "r_acc_l_r");
        i.aud_oly = s(d, "r_aud_oly");
        i.excpt1 = s(d, "excpt1");
        i.excpt2 = s(d, "excpt2");
        i.socket = c.getSessionId();
        c.set("own", i.id);
        c.joinRoom(u.room_uid);
        c.sendEvent(answer, i.id);
    }

    private void join_room(SocketIOClient c, Map<String, Object> d) {
        leave(c);
        String uuid = s(d, "uuid");
        Db.Inst i = db.inst(s(d, "inst_id"));
        c.joinRoom(s(d, "roomKey"));
        c.set("viewing", d);
        if (i != null && i.status.equals("live") && !i.uid.equals(uuid)) {
            i.viewers.add(uuid);
            i.all_viewers.add(uuid);
        }
        Map<String, Object> joined = new LinkedHashMap<>();
        joined.put("uuid", uuid);
        joined.put("joiner_name", s(d, "joiner_name"));
        joined.put("roomKey", s(d, "roomKey"));
        joined.put("inst_id", s(d, "inst_id"));
        to_room(d, "room_joined", joined);
    }

    /** unjoin_room and a viewer's disconnect: leaves the room the client joined. */
    private void leave(SocketIOClient c) {
        Map<String, Object> d = c.get("viewing");
        if (d == null) return;
        c.del("viewing");
        c.leaveRoom(s(d, "roomKey"));
        Db.Inst i = db.inst(s(d, "inst_id"));
        if (i != null) i.viewers.remove(s(d, "uuid"));
        Map<String, Object> left = new LinkedHashMap<>();
        left.put("uuid", s(d, "uuid"));
        left.put("roomKey", s(d, "roomKey"));
        left.put("inst_id", s(d, "inst_id"));
        to_room(d, "room_unjoined", left);
    }

    /** Ends an owner's live room or direct-call room, whichever it is (each close checks the kind). */
    private void close_own(Db.Inst i) {
        close_room(i);
        close_dc_room(i, null);
    }

    /** The owner ends his live room: its guests end too and the viewers get room_ended. */
    private void close_room(Db.Inst i) {
        if (i == null || !i.kind.equals("bc") || !i.status.equals("live")) return;
        db.end(i, "ended");
        end_guests(i);
        io.getRoomOperations(i.room_uid).sendEvent("room_ended");
    }

    private void end_guests(Db.Inst host) {
        for (Db.Inst g : db.insts.values()) {
            if (g.kind.equals("guest") && g.host.equals(host.id)) db.end(g, "ended");
        }
    }

    /** Charges the gift to the sender, credits the owner of the instance, then relays it (and the owner's share in a live room). */
    private void gift(SocketIOClient c, Map<String, Object> d) {
        Db.Inst i = db.inst(s(d, "inst_id"));
        int share = db.send_gift(s(d, "senderId"), s(d, "giftId"), Integer.parseInt(s(d, "giftCount")), i);
        if (share < 0) return;
        to_room(d, "gift", d);
        if (!i.kind.equals("dc")) {
            Map<String, Object> added = new LinkedHashMap<>();
            added.put("p_key", s(d, "roomKey"));
            added.put("p_val", share + "~" + db.user(i.uid).coins);
            to_room(d, "gift_share_added", added);
        }
    }

    private void live_guest_req(SocketIOClient c, Map<String, Object> d) {
        Db.Inst host = db.inst(s(d, "tinstid"));
        Db.User from = db.user(s(d, "fuuid"));
        if (host == null || !host.status.equals("live") || !host.acc_l_r.equals("1") || from == null
                || from.diamonds < Integer.parseInt(host.price) || !slot_free(host, s(d, "lg_req_index"))) return;
        Map<String, Object> r = new LinkedHashMap<>(d);
        r.put("req_autocoding", db.new_id());
        r.put("inst_req_diam", host.price);
        r.put("fudiambal", String.valueOf(from.diamonds));
        r.put("socket", c.getSessionId());
        db.guest_requests.put(s(r, "req_autocoding"), r);
        StringBuilder fields = new StringBuilder();
        for (String k : new String[]{"req_autocoding", "fuuid", "furmk", "fudiambal", "tinstid", "tinstrmk", "inst_req_diam", "lg_req_index", "req_type", "tinstowneruuid", "fu_name"}) {
            fields.append(fields.length() == 0 ? "" : "~").append(s(r, k));
        }
        io.getRoomOperations(host.room_uid).sendEvent("live_guest_req_cnf", fields.toString());
    }

    private boolean slot_free(Db.Inst host, String slot) {
        for (Db.Inst g : db.insts.values()) {
            if (g.kind.equals("guest") && g.host.equals(host.id) && g.slot.equals(slot) && g.status.equals("live")) return false;
        }
        return true;
    }

    /** The owner accepts a guest: a guest instance starts in the slot; "-1" to the requester when it cannot. */
    private void live_guest_accepted(SocketIOClient c, Map<String, Object> d) {
        Map<String, Object> r = db.guest_requests.remove(s(d, "req_autocoding"));
        if (r == null) return;
        Db.Inst host = db.inst(s(r, "tinstid"));
        String slot = s(r, "lg_req_index");
        if (host == null || !host.status.equals("live") || !slot_free(host, slot)) {
            SocketIOClient requester = io.getClient((java.util.UUID) r.get("socket"));
            if (requester != null) requester.sendEvent("start_live_guest_on_room", "-1");
            return;
        }
        Db.Inst g = db.new_inst("guest", s(r, "fuuid"), s(r, "furmk"));
        g.title = s(r, "fu_name");
        g.host = host.id;
        g.slot = slot;
        g.price = s(r, "inst_req_diam");
        g.min_secs = host.min_secs;
        io.getRoomOperations(host.room_uid).sendEvent("start_live_guest_on_room",
                g.id + "~" + s(r, "req_autocoding") + "~" + slot + "~" + g.uid + "~" + host.id + "~" + host.room_uid);
    }

    private void dc_audio_only(Map<String, Object> d, String audio_only, String event) {
        Db.Inst i = db.inst(s(d, "mine_r_inst_id"));
        if (i != null) i.aud_oly = audio_only;
        to_room(d, event, d);
    }

    /** Ends a direct-call link; the other side gets the event, and the joiner leaves the channel he joined. */
    private void unlink(Db.Link l, String from_inst, String event, Object payload) {
        if (l == null || l.status.equals("ended")) return;
        l.status = "ended";
        Db.Inst a = db.inst(l.a), b = db.inst(l.b);
        SocketIOClient joiner = client_of(a), other = client_of(from_inst.equals(l.a) ? b : a);
        if (joiner != null) joiner.leaveRoom(b.room_uid);
        if (other != null) other.sendEvent(event, payload);
    }

    private void close_dc_room(Db.Inst i, Map<String, Object> d) {
        if (i == null || !i.kind.equals("dc") || !i.status.equals("live")) return;
        db.end(i, "ended");
        for (Db.Link l : db.links.values()) {
            if (!l.status.equals("ended") && (l.a.equals(i.id) || l.b.equals(i.id))) {
                unlink(l, i.id, "dc_room_ended", d != null ? d : five_fields(i, l));
            }
        }
    }

    private Map<String, Object> five_fields(Db.Inst mine, Db.Link l) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("roomKey", mine.room_uid);
        d.put("uuid", mine.uid);
        d.put("lnk_id", l.id);
        d.put("mine_r_inst_id", mine.id);
        d.put("othe_r_inst_id", mine.id.equals(l.a) ? l.b : l.a);
        return d;
    }

    /** The admin act behind Backend.suspend: the instance ends as suspended and its users are told "uuid#instance". */
    void suspend(String inst_id, String reason_index) {
        synchronized (db) {
            Db.Inst i = db.inst(inst_id);
            if (i == null || !i.status.equals("live")) return;
            i.memo = reason_index;
            db.end(i, "suspended");
            String payload = i.uid + "#" + i.id;
            if (i.kind.equals("dc")) {
                for (Db.Link l : db.links.values()) {
                    if (l.a.equals(i.id) || l.b.equals(i.id)) unlink(l, i.id, "room_suspended", payload);
                }
                SocketIOClient own = client_of(i);
                if (own != null) own.sendEvent("room_suspended", payload);
            } else {
                end_guests(i);
                io.getRoomOperations(i.room_uid).sendEvent("room_suspended", payload);
            }
        }
    }
}

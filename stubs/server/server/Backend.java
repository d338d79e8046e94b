package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * Stands in for the app's servers (not to be had): the endpoint directory, the API, the picture
 * server and the CDN over HTTP on 127.0.0.1 port 80, and the socket.io relay on 127.0.0.1 port
 * 3000, in memory. Settings are in stubs/server/server.properties.
 * Alone: mvn -B -q test-compile exec:java@server. From tests: Backend.start().
 */
public class Backend {

    static final String DIR = "stubs/server/";
    private static final String RUNNING = "server.Backend.running";
    private static final String REPORTS = "server.Backend.reports";

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend replacement: HTTP on 127.0.0.1:80, socket.io on 127.0.0.1:3000");
    }

    /**
     * Starts the replacement once per JVM. Robolectric loads test classes in its own class loaders,
     * so the running instance is kept in the system properties, which every loader shares.
     */
    public static void start() throws Exception {
        Properties system = System.getProperties();
        synchronized (system) {
            if (system.get(RUNNING) != null) return;
            Properties settings = new Properties();
            try (Reader in = new FileReader(DIR + "server.properties")) {
                settings.load(in);
            }
            ObjectMapper json = new ObjectMapper();
            Db db = new Db(settings, json.readValue(new File(DIR + "gifts.json"), List.class));
            Socket_relay relay = new Socket_relay(db, Integer.parseInt(settings.getProperty("socket_port")));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("http_port"))), 0);
            http.createContext("/", new Http_api(db, json));
            http.start();
            system.put(RUNNING, (BiConsumer<String, String>) relay::suspend);
            system.put(REPORTS, (Supplier<List<Map<String, String>>>) () -> {
                synchronized (db) {
                    return new ArrayList<>(db.reports);
                }
            });
        }
    }

    /**
     * An admin act: suspends a room instance (broadcast or direct call) for a reason, the index
     * of one of the app's report reasons. Its users get room_suspended.
     */
    @SuppressWarnings("unchecked")
    public static void suspend(String inst_id, String reason_index) {
        ((BiConsumer<String, String>) System.getProperties().get(RUNNING)).accept(inst_id, reason_index);
    }

    /**
     * What the admin reads of the users' reports (with the frames sent with them), guest closes and
     * screenshot notices: each one's form fields, and under "kind" the call that sent it.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> reports() {
        return ((Supplier<List<Map<String, String>>>) System.getProperties().get(REPORTS)).get();
    }
}

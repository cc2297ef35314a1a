// Stand-in server state: the data.json seed plus everything requests change, held in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * data.json holds one top-level key per area ("accounts", "schools", "notifications", "payments", ...);
 * {@link #data} is that tree, changed in place by the handlers. Users are found by the app's
 * "usernameid" value, "<username>:<id>".
 */
public final class Store {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static volatile Store current;

    public final JsonObject data;
    /** M-Pesa checkouts by CheckoutRequestID. */
    final Map<String, JsonObject> checkouts = new LinkedHashMap<>();
    /** Last SMS code sent, by phone number. */
    final Map<String, String> lastSmsCode = new HashMap<>();
    final Random random = new SecureRandom();

    private Store(JsonObject data) {
        this.data = data;
    }

    /** The seed data file: stubserver.data, else stubs/server/data.json. The server's images/ stand beside it. */
    static Path dataFile() {
        return Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
    }

    static Store load() throws Exception {
        try (Reader r = Files.newBufferedReader(dataFile(), StandardCharsets.UTF_8)) {
            Store s = new Store(JsonParser.parseReader(r).getAsJsonObject());
            current = s;
            return s;
        }
    }

    /** The state of the most recently started server. */
    public static Store current() {
        return current;
    }

    public JsonObject area(String key) {
        return data.getAsJsonObject(key);
    }

    public JsonArray list(String area, String key) {
        return area(area).getAsJsonArray(key);
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    public static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Parses a whole number, or returns -1. */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static JsonObject byId(JsonArray arr, int id) {
        for (JsonElement e : arr) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    public static int nextId(JsonArray arr) {
        int max = 0;
        for (JsonElement e : arr) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    public JsonArray users() {
        return list("accounts", "users");
    }

    /** The user named by "<username>:<id>", or null (also for the logged-out "null:0"). */
    public JsonObject user(String usernameId) {
        int i = usernameId.lastIndexOf(':');
        if (i < 0) return null;
        JsonObject u = byId(users(), toInt(usernameId.substring(i + 1)));
        return u != null && str(u, "username").equals(usernameId.substring(0, i)) ? u : null;
    }

    public JsonObject userByPhone(String phone) {
        for (JsonElement e : users()) {
            if (str(e.getAsJsonObject(), "phone").equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Adds a notification for one user (status "0", unread). */
    public void notify(int userId, String text, String activity, String data) {
        JsonArray list = list("notifications", "list");
        list.add(StubServer.json("id", nextId(list), "userid", userId, "notification", text,
                "created_time", now(), "activity", activity, "data", data, "status", "0"));
    }

    /** Records a points movement (negative for spending); completed 1 = done, 0 = not (yet) paid. */
    public JsonObject pointsTransaction(int userId, int amount, String description, int completed) {
        JsonArray list = list("payments", "points_transactions");
        JsonObject t = StubServer.json("userid", userId, "created_time", now(), "Amount", String.valueOf(amount),
                "purchase_description", description, "transaction_completed", completed);
        list.add(t);
        return t;
    }

    /** Adds points to a user's balance and records them. */
    public void creditPoints(JsonObject user, int points, String description) {
        user.addProperty("elimu_points", num(user, "elimu_points") + points);
        pointsTransaction(num(user, "id"), points, description, 1);
    }

    /** A random string of digits. */
    public String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }
}

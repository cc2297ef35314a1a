// Stand-in server routes for notifications: each user's list (plus general ones) and marking one read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Store.num;
import static stubserver.Store.str;
import static stubserver.StubServer.error;
import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

/** Status "0" unread, "1" read, "2" general (userid 0, for everyone; the app tracks those as read itself). */
final class Notifications {

    static void register(Map<String, StubServer.Handler> r) {

        r.put("userfunctions.FetchUserNotifications", q -> {
            JsonObject u = q.store.user(q.get("usernameid"));
            int id = u == null ? -1 : num(u, "id");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : q.store.list("notifications", "list")) {
                JsonObject n = e.getAsJsonObject();
                int owner = num(n, "userid");
                if (owner == id || (owner == 0 && str(n, "status").equals("2"))) mine.add(n);
            }
            mine.sort(Comparator.comparing((JsonObject n) -> str(n, "created_time")).thenComparing(n -> num(n, "id")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject n : mine) {
                out.add(json("id", str(n, "id"), "notification", str(n, "notification"), "created_time", str(n, "created_time"),
                        "activity", str(n, "activity"), "data", str(n, "data"), "status", str(n, "status")));
            }
            return StubServer.Reply.json(json("unreadNotifications", unread(q.store, id), "notifications", out));
        });

        r.put("userfunctions.updateNotificationStatus", q -> {
            JsonObject n = Store.byId(q.store.list("notifications", "list"), Store.toInt(q.get("notificationID")));
            if (n == null) return error("Notification not found");
            if (str(n, "status").equals("0")) n.addProperty("status", "1");
            return ok("Notification marked as read");
        });
    }

    static int unread(Store s, int userId) {
        int count = 0;
        for (JsonElement e : s.list("notifications", "list")) {
            JsonObject n = e.getAsJsonObject();
            if (num(n, "userid") == userId && str(n, "status").equals("0")) count++;
        }
        return count;
    }
}

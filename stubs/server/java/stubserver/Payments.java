// Stand-in server routes for points, packages, subscriptions and M-Pesa STK checkouts (paid or failed only through TestHook).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Map;

import static stubserver.Store.num;
import static stubserver.Store.str;
import static stubserver.StubServer.error;
import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

final class Payments {

    private static final String[] PACKAGE_FIELDS = {"id", "package_name", "points", "duration", "duration_value", "description",
            "image_url", "no_of_videos", "no_of_items", "pdf_downloads", "pages_downloads", "no_of_questions"};

    static void register(Map<String, StubServer.Handler> r) {

        r.put("paymentfunctions.getPackages", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : packages(q.store)) {
                JsonObject p = e.getAsJsonObject();
                if (inGroup(p, Store.toInt(q.get("usergroup")))) {
                    JsonObject o = new JsonObject();
                    for (String f : PACKAGE_FIELDS) o.add(f, p.get(f));
                    out.add(o);
                }
            }
            return StubServer.Reply.json(json("packages", out, "information", str(q.store.area("payments"), "information")));
        });

        // postPackage is "<username>:<id>:<points>"; the price, limits and duration come from the stored package.
        r.put("paymentfunctions.subscribeUserModified", q -> {
            String post = q.get("postPackage");
            int cut = post.lastIndexOf(':');
            JsonObject u = cut < 0 ? null : q.store.user(post.substring(0, cut));
            if (u == null) return error("Please log in to subscribe");
            JsonObject p = Store.byId(packages(q.store), Store.toInt(q.get("package_id")));
            String refused = subscribe(q.store, u, p);
            if (refused != null) return error(refused);
            JsonObject reply = Accounts.profile(q.store, u);
            reply.addProperty("message", "You have subscribed to the " + str(p, "package_name") + " Package");
            return StubServer.Reply.json(reply);
        });

        r.put("paymentfunctions.fetchPointsTransactions", q -> {
            JsonObject u = q.store.user(q.get("username_userid"));
            return StubServer.Reply.json(json("remainingpoints", u == null ? 0 : num(u, "elimu_points"),
                    "transactions", history(q.store, "points_transactions", u, "created_time", "transaction_completed", "purchase_description", "Amount")));
        });

        r.put("paymentfunctions.fetchMpesaTransactions", q -> StubServer.Reply.json(json("transactions",
                history(q.store, "mpesa_transactions", q.store.user(q.get("username_userid")),
                        "created_time", "Amount", "MpesaReceiptNumber", "purchase_description"))));

        r.put("paymentfunctions.awardAdsPointsNew", q -> {
            JsonObject u = q.store.user(q.get("username_userid"));
            if (u == null) return error("Please log in to earn Elimu points");
            JsonObject settings = q.store.area("payments").getAsJsonObject("settings");
            int points = num(settings, "ad_points"), limit = num(settings, "ad_daily_limit"), today = 0;
            String day = Store.now().substring(0, 10);
            for (JsonElement e : q.store.list("payments", "points_transactions")) {
                JsonObject t = e.getAsJsonObject();
                if (num(t, "userid") == num(u, "id") && str(t, "purchase_description").equals("Watched a video ad")
                        && str(t, "created_time").startsWith(day)) today++;
            }
            if (today >= limit) return error("You have reached today's limit of " + limit + " video ads. Please try again tomorrow");
            q.store.creditPoints(u, points, "Watched a video ad");
            q.store.notify(num(u, "id"), "We have added you " + points + " Elimu points for watching a video ad", "elimupoints", "");
            return ok(points + " Elimu points added");
        });

        r.put("mpesastkpush.InitiateSTKBuyPoints", q -> initiate(q, "points"));
        r.put("mpesastkpush.InitiateSTKSubscriberApp", q -> initiate(q, "subscription"));
        r.put("mpesastkpush.InitiateFileDownloadApp", q -> initiate(q, "download"));

        r.put("paymentfunctions.processSTKBuyPoints", q -> process(q, "points", "CheckouRequestID", "username_userid"));
        r.put("paymentfunctions.processSTKSubscriptionApp", q -> process(q, "subscription", "CheckouRequestID", "username_userid"));
        r.put("paymentfunctions.processSTKTransactionApp", q -> process(q, "download", "CheckoutRequestID", "usernameid"));
    }

    static JsonArray packages(Store s) {
        return s.list("payments", "packages");
    }

    private static boolean inGroup(JsonObject p, int group) {
        for (JsonElement g : p.getAsJsonArray("groups")) if (g.getAsInt() == group) return true;
        return false;
    }

    /** The first package that costs nothing: its limits apply to users without a subscription. */
    static JsonObject freePackage(Store s) {
        for (JsonElement e : packages(s)) if (str(e.getAsJsonObject(), "points").equals("0")) return e.getAsJsonObject();
        throw new IllegalStateException("data.json has no free package");
    }

    /** The user's package while it has not expired, else null (an expired one is dropped). */
    static JsonObject activePackage(Store s, JsonObject u) {
        JsonObject p = Store.byId(packages(s), num(u, "subscribed_package_id"));
        if (p == null) return null;
        if (!LocalDateTime.parse(str(u, "expiry_date_time"), Store.TIME).isAfter(LocalDateTime.now())) {
            u.addProperty("subscribed_package_id", 0);
            return null;
        }
        return p;
    }

    /** Pays a package with points. Returns why it was refused, or null when the user is subscribed. */
    static String subscribe(Store s, JsonObject u, JsonObject p) {
        if (p == null || str(p, "points").equals("0") || !inGroup(p, num(u, "group"))) return "This package is not available for your level";
        if (activePackage(s, u) != null) return "You already have an active subscription";
        int price = Store.toInt(str(p, "points")), have = num(u, "elimu_points");
        if (have < price) return "You have " + have + " Elimu points but the " + str(p, "package_name") + " Package needs " + price;
        LocalDateTime now = LocalDateTime.now();
        int n = num(p, "duration_value");
        LocalDateTime expiry = n == 1000 ? now.plusYears(100) : switch (str(p, "duration")) {
            case "day" -> now.plusDays(n);
            case "week" -> now.plusWeeks(n);
            case "year" -> now.plusYears(n);
            default -> now.plusMonths(n);
        };
        u.addProperty("elimu_points", have - price);
        u.addProperty("subscribed_package_id", num(p, "id"));
        u.addProperty("subscription_date_and_time", now.format(Store.TIME));
        u.addProperty("expiry_date_time", expiry.format(Store.TIME));
        String name = str(p, "package_name") + " Package";
        s.pointsTransaction(num(u, "id"), -price, "Subscription to the " + name, 1);
        s.notify(num(u, "id"), "You have subscribed to the " + name + ". It expires on " + expiry.format(Store.TIME),
                "subscriptions", "");
        return null;
    }

    /** A user's records from payments.<key>, newest first, with only the given fields. */
    private static JsonArray history(Store s, String key, JsonObject u, String... fields) {
        JsonArray out = new JsonArray();
        JsonArray all = s.list("payments", key);
        for (int i = all.size() - 1; u != null && i >= 0; i--) {
            JsonObject t = all.get(i).getAsJsonObject();
            if (num(t, "userid") != num(u, "id")) continue;
            JsonObject o = new JsonObject();
            for (String f : fields) o.add(f, t.get(f));
            out.add(o);
        }
        return out;
    }

    /** Starts an STK push: a pending checkout that TestHook alone can mark paid or failed. */
    private static StubServer.Reply initiate(StubServer.Request q, String kind) {
        JsonObject u = q.store.user(q.get("username_userid"));
        if (u == null) return error("Please log in to pay");
        int amount = Store.toInt(q.get("Amount"));
        if (!q.get("phonenumber").matches("^0\\d{9}$") || amount <= 0) return error("Invalid phone number or amount");
        JsonObject c = json("kind", kind, "userid", num(u, "id"), "phone", q.get("phonenumber"), "amount", amount,
                "status", "pending", "created_time", Store.now());
        if (kind.equals("subscription")) {
            JsonObject p = Store.byId(packages(q.store), Store.toInt(q.get("packageid")));
            if (p == null || str(p, "points").equals("0") || !inGroup(p, num(u, "group"))) return error("This package is not available for your level");
            if (activePackage(q.store, u) != null) return error("You already have an active subscription");
            c.addProperty("package_id", num(p, "id"));
        } else if (kind.equals("download")) {
            c.addProperty("filetitle", q.get("filetitle"));
        } else {
            c.add("points_tx", q.store.pointsTransaction(num(u, "id"), amount * pointsPerKes(q.store),
                    "Purchase of " + amount * pointsPerKes(q.store) + " Elimu points", 0));
        }
        String merchant = q.store.digits(5) + "-" + q.store.digits(8) + "-1";
        String checkout = "ws_CO_" + LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("ddMMyyyyHHmmss")) + q.store.digits(8);
        c.addProperty("MerchantRequestID", merchant);
        c.addProperty("CheckoutRequestID", checkout);
        q.store.checkouts.put(checkout, c);
        return ok("Success. Request accepted for processing", "MerchantRequestID", merchant, "CheckoutRequestID", checkout);
    }

    /** Polled by the app: "waiting" while pending, the failure text, or error:false once paid. */
    private static StubServer.Reply process(StubServer.Request q, String kind, String checkoutField, String userField) {
        JsonObject c = q.store.checkouts.get(q.get(checkoutField));
        JsonObject u = q.store.user(q.get(userField));
        if (c == null || u == null || !str(c, "kind").equals(kind) || num(c, "userid") != num(u, "id")
                || !str(c, "MerchantRequestID").equals(q.get("MerchantRequestID"))) return error("Transaction not found");
        switch (str(c, "status")) {
            case "pending": return error("waiting");
            case "failed": return error(str(c, "reason"));
            default:
        }
        if (c.has("result_error")) return error(str(c, "result_error"));
        if (kind.equals("download") && !c.has("delivered")) {
            // The app names the file here (with its extension); that name is unlocked too.
            c.addProperty("delivered", true);
            paidFiles(u).add(q.get("filetitle"));
            q.store.notify(num(u, "id"), "You downloaded " + q.get("filetitle") + " for KES " + num(c, "amount"), "downloads", "");
        }
        return ok("Payment received. Thank you");
    }

    /** Settles a pending checkout as paid and does what was paid for. */
    static boolean markPaid(Store s, String checkoutId) {
        JsonObject c = s.checkouts.get(checkoutId);
        if (c == null || !str(c, "status").equals("pending")) return false;
        JsonObject u = Store.byId(s.users(), num(c, "userid"));
        int amount = num(c, "amount"), points = amount * pointsPerKes(s);
        String receipt = receipt(s);
        c.addProperty("status", "paid");
        c.addProperty("MpesaReceiptNumber", receipt);
        String kind = str(c, "kind"), what;
        if (kind.equals("points")) {
            what = "Purchase of " + points + " Elimu points";
            u.addProperty("elimu_points", num(u, "elimu_points") + points);
            c.getAsJsonObject("points_tx").addProperty("transaction_completed", 1);
            s.notify(num(u, "id"), "We have added you " + points + " Elimu points. Thank you for your purchase", "elimupoints", "");
        } else if (kind.equals("subscription")) {
            JsonObject p = Store.byId(packages(s), num(c, "package_id"));
            what = "Top-up for the " + str(p, "package_name") + " Package";
            s.creditPoints(u, points, "Purchase of " + points + " Elimu points");
            String refused = subscribe(s, u, p);
            if (refused != null) c.addProperty("result_error", "Your " + points + " Elimu points were added. " + refused);
        } else {
            what = "Download of " + str(c, "filetitle");
            paidFiles(u).add(str(c, "filetitle"));
        }
        s.list("payments", "mpesa_transactions").add(json("userid", num(u, "id"), "created_time", Store.now(),
                "Amount", String.valueOf(amount), "MpesaReceiptNumber", receipt, "purchase_description", what));
        return true;
    }

    static boolean markFailed(Store s, String checkoutId, String reason) {
        JsonObject c = s.checkouts.get(checkoutId);
        if (c == null || !str(c, "status").equals("pending")) return false;
        c.addProperty("status", "failed");
        c.addProperty("reason", reason);
        return true;
    }

    /** File titles a user has paid for (for the download routes to check). */
    static JsonArray paidFiles(JsonObject u) {
        if (!u.has("paid_files")) u.add("paid_files", new JsonArray());
        return u.getAsJsonArray("paid_files");
    }

    private static int pointsPerKes(Store s) {
        return num(s.area("payments").getAsJsonObject("settings"), "points_per_kes");
    }

    private static String receipt(Store s) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder("S");
        for (int i = 0; i < 9; i++) b.append(abc.charAt(s.random.nextInt(abc.length())));
        return b.toString();
    }
}

// Stand-in server routes for accounts: login, register, profile, phone verification (as the SMS gateway), level, token, invites.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.Store.num;
import static stubserver.Store.str;
import static stubserver.StubServer.error;
import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

final class Accounts {

    private static final String PHONE = "^0\\d{9}$";
    private static final String PIN = "^\\d{4}$";

    static void register(Map<String, StubServer.Handler> r) {

        r.put("userfunctions.androidloginNumber", q -> {
            JsonObject u = q.store.userByPhone(q.get("username"));
            if (u == null) return error("No account is registered with this phone number");
            if (!str(u, "pin").equals(q.get("password"))) return error("Incorrect PIN. Please try again");
            return StubServer.Reply.json(profile(q.store, u));
        });

        r.put("userfunctions.androidRegisterNew", q -> {
            String phone = q.get("Phonenumber"), pin = q.get("pin");
            if (q.get("fullnames").isEmpty()) return error("Please enter your full names");
            if (!phone.matches(PHONE)) return error("Please enter a valid phone number e.g. 0712345678");
            if (!pin.matches(PIN)) return error("The PIN must be 4 digits");
            if (!pin.equals(q.get("confirmpin"))) return error("The PINs do not match");
            if (q.store.userByPhone(phone) != null) return error("This phone number is already registered. Please log in");
            JsonObject u = json("id", Store.nextId(q.store.users()), "username", phone, "name", q.get("fullnames"),
                    "email", q.get("emailaddress"), "phone", phone, "pin", pin, "phone_confirmation", 0, "group", 0,
                    "elimu_points", 0, "school_id", 0, "subscribed_package_id", 0,
                    "subscription_date_and_time", "", "expiry_date_time", "");
            q.store.users().add(u);
            JsonObject p = profile(q.store, u);
            p.addProperty("message", "Registration successful");
            return StubServer.Reply.json(p);
        });

        // A new PIN is sent by SMS to the phone of the account with this email (or phone number).
        r.put("userfunctions.forgotpassword", q -> {
            String key = q.get("resetemail");
            JsonObject u = q.store.userByPhone(key);
            if (u == null) {
                for (var e : q.store.users()) {
                    if (!key.isEmpty() && str(e.getAsJsonObject(), "email").equalsIgnoreCase(key)) u = e.getAsJsonObject();
                }
            }
            if (u == null) return error("No account was found with that email address");
            String pin = q.store.digits(4);
            u.addProperty("pin", pin);
            // No SMS goes out here; the PIN is only recorded in lastSmsCode.
            q.store.lastSmsCode.put(str(u, "phone"), pin);
            return ok("A new PIN has been sent to your phone number " + str(u, "phone"));
        });

        r.put("userfunctions.getUserDataNewest", q -> {
            if (q.get("usernameid").equals("null:0")) return StubServer.Reply.json(profile(q.store, guest()));
            JsonObject u = q.store.user(q.get("usernameid"));
            if (u == null) return error("Your account could not be found. Please log in again");
            return StubServer.Reply.json(profile(q.store, u));
        });

        // The stand-in plays the SMS gateway: a new code per request, kept for confirmphone.
        r.put("africastalking.sendcode", q -> {
            JsonObject u = q.store.user(q.get("usernameid"));
            if (u == null) return error("Please log in to verify your phone number");
            String phone = q.get("phone_number");
            if (!phone.matches(PHONE) || !phone.equals(str(u, "phone"))) return error("Please enter a valid phone number on your profile");
            String code = q.store.digits(4);
            u.addProperty("confirm_code", code);
            q.store.lastSmsCode.put(phone, code);
            return ok("A confirmation code has been sent to " + phone);
        });

        r.put("userfunc.confirmphone", q -> {
            JsonObject u = q.store.user(q.get("usernameid"));
            if (u == null) return error("Please log in to verify your phone number");
            String code = str(u, "confirm_code");
            if (code.isEmpty() || !code.equals(q.get("confirmcode"))) return error("The confirmation code is not correct");
            u.remove("confirm_code");
            u.addProperty("phone_confirmation", 1);
            return ok("Your phone number has been verified", "phone_confirmation", 1);
        });

        // Every save sets the PIN to ConfirmPin; a changed phone must be verified again.
        r.put("userfunctions.updatedetailsNew", q -> {
            JsonObject u = q.store.user(q.get("usernameid"));
            if (u == null) return error("Please log in to edit your profile");
            String phone = q.get("Phonenumber"), pin = q.get("ConfirmPin");
            if (q.get("names").isEmpty()) return error("Please enter your full names");
            if (!phone.matches(PHONE)) return error("Please enter a valid phone number e.g. 0712345678");
            if (!pin.matches(PIN)) return error("The PIN must be 4 digits");
            JsonObject other = q.store.userByPhone(phone);
            if (other != null && other != u) return error("This phone number is already used by another account");
            if (!phone.equals(str(u, "phone"))) {
                u.addProperty("phone_confirmation", 0);
                u.remove("confirm_code");
            }
            u.addProperty("name", q.get("names"));
            u.addProperty("phone", phone);
            u.addProperty("email", q.get("emailaddress"));
            u.addProperty("pin", pin);
            return ok("Your profile was updated", "id", num(u, "id"), "username", str(u, "username"), "email", str(u, "email"),
                    "phone", phone, "name", str(u, "name"), "phone_confirmation", num(u, "phone_confirmation"));
        });

        r.put("userfunctions.updateUserGroup", q -> {
            JsonObject u = q.store.user(q.get("usernameid"));
            if (u == null) return error("Please log in to choose your level");
            int group = Store.toInt(q.get("group"));
            if (group < 10 || group > 14) return error("Please choose a valid level");
            if (Payments.activePackage(q.store, u) != null) return error("You cannot change your level while you have an active subscription");
            u.addProperty("group", group);
            return ok("Your level has been updated", "group", group);
        });

        r.put("userfunctions.PostDeviceToken", q -> {
            JsonObject u = q.store.user(q.get("usernameid"));
            if (u == null) return error("Please log in");
            if (!q.has("token")) return ok("No device token was sent");
            u.addProperty("token", q.get("token"));
            return ok("Device token saved");
        });

        // Sent once per device after login; the referrer is awarded at most once per user.
        r.put("paymentfunctions.awardInvitesPointsNew", q -> {
            JsonObject u = q.store.user(q.get("username_userid"));
            if (u == null) return error("Please log in");
            if (u.has("invite_recorded") && u.get("invite_recorded").getAsBoolean()) return error("Invite already recorded");
            u.addProperty("invite_recorded", true);
            JsonObject ref = q.store.user(q.get("referrer_username") + ":" + q.get("referrer_id"));
            if (ref == null || ref == u) return ok("No referrer to award");
            int points = num(q.store.area("accounts").getAsJsonObject("settings"), "invite_points");
            q.store.creditPoints(ref, points, "Invited " + str(u, "name"));
            q.store.notify(num(ref, "id"), "You have received " + points + " Elimu points for inviting " + str(u, "name"),
                    "elimupoints", "");
            return ok("Referrer awarded");
        });
    }

    /** The 22-value profile block with "error":false, as login and getUserDataNewest send it. */
    static JsonObject profile(Store s, JsonObject u) {
        JsonObject active = Payments.activePackage(s, u);
        JsonObject pkg = active != null ? active : Payments.freePackage(s);
        JsonObject settings = s.area("accounts").getAsJsonObject("settings");
        return json("error", false, "id", num(u, "id"), "username", str(u, "username"), "email", str(u, "email"),
                "phone", str(u, "phone"), "phone_confirmation", num(u, "phone_confirmation"), "name", str(u, "name"),
                "elimu_points", num(u, "elimu_points"),
                "subscribed_package", active == null ? 0 : Store.toInt(str(active, "points")),
                "school_id", num(u, "school_id"),
                "subscription_date_and_time", str(u, "subscription_date_and_time"),
                "expiry_date_time", str(u, "expiry_date_time"),
                "unreadNotifications", Notifications.unread(s, num(u, "id")),
                "items_limit", num(pkg, "no_of_items"), "pages_limit", num(pkg, "pages_downloads"),
                "pdfs_limit", num(pkg, "pdf_downloads"), "questions_limit", num(pkg, "no_of_questions"),
                "videos_limit", num(pkg, "no_of_videos"), "group", num(u, "group"),
                "subscribed_package_id", active == null ? 0 : num(active, "id"),
                "package_name", str(pkg, "package_name") + " Package",
                "download_amount", num(settings, "download_amount"), "full_pdf_amount", num(settings, "full_pdf_amount"));
    }

    /** The logged-out user ("null:0"): group 0, so the splash sends them to login. */
    private static JsonObject guest() {
        return json("id", 0, "username", "", "name", "", "email", "", "phone", "", "phone_confirmation", 0, "group", 0,
                "elimu_points", 0, "school_id", 0, "subscribed_package_id", 0,
                "subscription_date_and_time", "", "expiry_date_time", "");
    }
}

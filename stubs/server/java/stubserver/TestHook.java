// Stand-in server test hook: what only a test's own call may do (settle an M-Pesa checkout, read an SMS code).
package stubserver;

import com.google.gson.JsonObject;

/** Acts on the most recently started server. */
public final class TestHook {

    private TestHook() {
    }

    /** The customer paid: credits points, subscribes or unlocks the file. False if not a pending checkout. */
    public static boolean markCheckoutPaid(String checkoutRequestId) {
        Store s = Store.current();
        synchronized (s) {
            return Payments.markPaid(s, checkoutRequestId);
        }
    }

    /** The payment failed or was cancelled; the app is shown reason. False if not a pending checkout. */
    public static boolean markCheckoutFailed(String checkoutRequestId, String reason) {
        Store s = Store.current();
        synchronized (s) {
            return Payments.markFailed(s, checkoutRequestId, reason);
        }
    }

    /** CheckoutRequestID of the newest checkout started by a user id, or null. */
    public static String lastCheckoutId(int userId) {
        Store s = Store.current();
        synchronized (s) {
            String last = null;
            for (JsonObject c : s.checkouts.values()) {
                if (Store.num(c, "userid") == userId) last = Store.str(c, "CheckoutRequestID");
            }
            return last;
        }
    }

    /** The last code sent by SMS to a phone (a confirmation code or a new PIN), or null. */
    public static String lastSmsCode(String phone) {
        Store s = Store.current();
        synchronized (s) {
            return s.lastSmsCode.get(phone);
        }
    }
}

// Stand-in server routes for schools: list by county, choose, add, view and edit a school.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.Store.num;
import static stubserver.Store.str;
import static stubserver.StubServer.error;
import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

final class Schools {

    /** Stored text fields, and the number fields (an empty value is stored as 0). */
    private static final String[] TEXT = {"county", "school_name", "level", "type", "category", "classification",
            "address", "contact", "principal", "Town", "motto"};
    private static final String[] NUMBERS = {"streams", "students_per_stream", "teachers", "FirstTermFee", "SecondTermFee", "ThirdTermFee"};

    static void register(Map<String, StubServer.Handler> r) {

        r.put("schools.fetchschool", q -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : schools(q.store)) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "county").equalsIgnoreCase(q.get("countyname"))) {
                    result.add(json("id", num(s, "id"), "school_name", str(s, "school_name")));
                }
            }
            return StubServer.Reply.json(json("result", result));
        });

        r.put("userfunctions.postschoolId", q -> {
            JsonObject u = q.store.user(q.get("usernameid"));
            if (u == null) return error("Please log in to submit your school");
            JsonObject s = Store.byId(schools(q.store), Store.toInt(q.get("id")));
            if (s == null) return error("School not found");
            u.addProperty("school_id", num(s, "id"));
            return ok("Your school has been submitted successfully", "school_id", num(s, "id"));
        });

        r.put("schools.addschool", q -> {
            JsonObject u = q.store.user(q.get("usernameid"));
            if (u == null) return error("Please log in to add your school");
            for (String f : new String[]{"county", "school_name", "streams", "students_per_stream", "level", "type",
                    "category", "classification", "principal", "Town"}) {
                if (q.get(f).isEmpty()) return error("Please fill in all the required school details");
            }
            for (JsonElement e : schools(q.store)) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "county").equalsIgnoreCase(q.get("county")) && str(s, "school_name").equalsIgnoreCase(q.get("school_name"))) {
                    return error("This school already exists. Please select it from the list");
                }
            }
            JsonObject s = json("id", Store.nextId(schools(q.store)));
            String bad = fill(s, q, false);
            if (bad != null) return error(bad);
            schools(q.store).add(s);
            u.addProperty("school_id", num(s, "id"));
            return ok("Your school has been added successfully", "school_id", num(s, "id"));
        });

        r.put("schools.getSchoolDetails", q -> {
            JsonObject s = Store.byId(schools(q.store), Store.toInt(q.get("schoolid")));
            JsonObject out = json("error", false);
            // No school: null texts and zero numbers, which the app shows as "No School Submitted".
            for (String f : TEXT) out.add(f, s == null ? JsonNull.INSTANCE : s.get(f));
            for (String f : NUMBERS) out.addProperty(f, s == null ? 0 : num(s, f));
            return StubServer.Reply.json(out);
        });

        r.put("schools.editschool", q -> {
            JsonObject s = Store.byId(schools(q.store), Store.toInt(q.get("id")));
            if (s == null) return error("School not found");
            JsonObject edited = s.deepCopy();
            String bad = fill(edited, q, true);
            if (bad != null) return error(bad);
            for (String k : edited.keySet()) s.add(k, edited.get(k));
            return ok("Your school details have been updated");
        });
    }

    static JsonArray schools(Store s) {
        return s.list("schools", "list");
    }

    /**
     * Copies the form into a school. addschool sends "school_name", "Town", "FirstTermFee"...; editschool
     * sends "_school_name", "_town", "_firstTerm"... Returns an error message, or null.
     */
    private static String fill(JsonObject s, StubServer.Request q, boolean edit) {
        for (String f : TEXT) {
            String name = !edit ? f : f.equals("Town") ? "_town" : "_" + f;
            s.addProperty(f, q.get(name));
        }
        String[] editNames = {"_streams", "_students_per_stream", "_teachers", "_firstTerm", "_secondTerm", "_thirdTerm"};
        for (int i = 0; i < NUMBERS.length; i++) {
            String v = q.get(edit ? editNames[i] : NUMBERS[i]);
            int n = v.isEmpty() ? 0 : Store.toInt(v);
            if (n < 0) return "Please enter numbers only for streams, students, teachers and fees";
            s.addProperty(NUMBERS[i], n);
        }
        if (str(s, "school_name").isEmpty() || str(s, "county").isEmpty()) return "Please fill in all the required school details";
        return null;
    }
}

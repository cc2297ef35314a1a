// Stand-in server routes for questions and answers: lists by category, search, asking, one question's answers, a user's questions.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.Store.num;
import static stubserver.Store.str;
import static stubserver.StubServer.error;
import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

/**
 * State under "qa": "questions" {id, categoryid, userid, title, content, tags, topic, created,
 * best_answer (an answer id, 0 for none)} and "answers" {id, questionid, userid, content, created}.
 * Names come from the accounts.
 * A question row carries its answer count, its latest answer's author and age, and its best answer id
 * (JSON null when there is none, as the app expects).
 */
final class QaRoutes {

    static void register(Map<String, StubServer.Handler> r) {

        r.put("qa/questions.php", q -> {
            int category = Store.toInt(q.get("categoryid"));
            int page = Math.max(1, Store.toInt(q.get("pagenumber")));
            int count = Math.max(1, Store.toInt(q.get("itemcount")));
            List<JsonObject> all = questions(q.store, x -> num(x, "categoryid") == category);
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) out.add(row(q.store, all.get(i)));
            return StubServer.Reply.json(json("questions", out));
        });

        // Every word typed must appear in the title, the question or its tags.
        r.put("qa/searchquestionnew.php", q -> {
            String[] words = q.get("keywords").toLowerCase(Locale.ROOT).split("\\s+");
            JsonArray out = new JsonArray();
            for (JsonObject x : questions(q.store, x -> {
                String text = (str(x, "title") + " " + str(x, "content") + " " + str(x, "tags")).toLowerCase(Locale.ROOT);
                for (String w : words) if (!text.contains(w)) return false;
                return true;
            })) out.add(row(q.store, x));
            return StubServer.Reply.json(json("questions", out));
        });

        r.put("qa/question_create.php", q -> {
            JsonObject u = q.store.user(q.get("usernameid"));
            if (u == null) return error("Please log in to ask a question");
            if (q.get("title").isEmpty()) return error("Please write your question's title");
            int category = Store.toInt(q.get("categoryid"));
            if (category < 1) return error("Please choose a subcategory for your question");
            JsonArray list = q.store.list("qa", "questions");
            int id = Store.nextId(list);
            list.add(json("id", id, "categoryid", category, "userid", num(u, "id"), "title", q.get("title"), "content", q.get("content"), "tags", q.get("tags"), "topic", q.get("topic"),
                    "created", Store.now(), "best_answer", 0));
            return ok("Question submitted", "postid", String.valueOf(id));
        });

        r.put("qa/answers.php", q -> {
            JsonObject x = Store.byId(q.store.list("qa", "questions"), Store.toInt(q.get("postid")));
            if (x == null) return error("This question could not be found");
            JsonObject question = row(q.store, x);
            question.addProperty("content", str(x, "content"));
            JsonArray answers = new JsonArray();
            for (JsonObject a : answers(q.store, num(x, "id"))) {
                answers.add(json("answerid", str(a, "id"), "answeredby", name(q.store, a),
                        "answereddate", ago(str(a, "created")), "answercontent", str(a, "content")));
            }
            return StubServer.Reply.json(json("question", question, "answers", answers));
        });

        r.put("qa/myquestions.php", q -> {
            JsonObject u = q.store.user(q.get("usernameid"));
            int id = u == null ? -1 : num(u, "id");
            JsonArray out = new JsonArray();
            for (JsonObject x : questions(q.store, x -> num(x, "userid") == id)) out.add(row(q.store, x));
            return StubServer.Reply.json(json("questions", out));
        });
    }

    /** Matching questions, newest first. */
    private static List<JsonObject> questions(Store s, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("qa", "questions")) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        out.sort((a, b) -> str(b, "created").compareTo(str(a, "created")));
        return out;
    }

    /** A question's answers, oldest first. */
    private static List<JsonObject> answers(Store s, int questionId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("qa", "answers")) {
            if (num(e.getAsJsonObject(), "questionid") == questionId) out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> str(a, "created").compareTo(str(b, "created")));
        return out;
    }

    private static JsonObject row(Store s, JsonObject x) {
        List<JsonObject> answers = answers(s, num(x, "id"));
        JsonObject latest = answers.isEmpty() ? null : answers.get(answers.size() - 1);
        return json("postid", str(x, "id"), "title", str(x, "title"), "name", name(s, x),
                "timedifference", ago(str(x, "created")), "numberofanswers", String.valueOf(answers.size()),
                "selchildid", num(x, "best_answer") == 0 ? null : str(x, "best_answer"),
                "answeredby", latest == null ? null : name(s, latest),
                "answeredtime", latest == null ? null : ago(str(latest, "created")));
    }

    /** The name of the user who wrote a question or an answer. */
    private static String name(Store s, JsonObject o) {
        JsonObject u = Store.byId(s.users(), num(o, "userid"));
        return u == null ? "" : str(u, "name");
    }

    /** "just now", "5 minutes ago", "3 hours ago", "2 days ago". */
    static String ago(String time) {
        long minutes = Duration.between(LocalDateTime.parse(time, Store.TIME), LocalDateTime.now()).toMinutes();
        if (minutes < 1) return "just now";
        if (minutes < 60) return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        return days + (days == 1 ? " day ago" : " days ago");
    }
}

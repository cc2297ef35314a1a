// Stand-in server routes for downloads: the teachers' download categories, their topics and files, and the downloads library tree.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import static stubserver.Store.num;
import static stubserver.Store.str;
import static stubserver.StubServer.error;
import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

/**
 * data.json "downloads": "parents" (id, category_name, description), "inner" (the same plus parent),
 * "children" (parent, file_title, file_name of the full PDF or "", k2_category_id, directory_name, text),
 * "directories" (directory name to its files: filename, text) and "library" (the downloads site:
 * categories with id, parent, title, description; items with id, category, title, description).
 * A category's topics are the main site's items of that category plus the files of its directory.
 */
final class DownloadRoutes {

    private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    static void register(Map<String, StubServer.Handler> r) {

        r.put("donation.fetchAppParentCategories", q -> StubServer.Reply.json(json("categories",
                categories(q.store, "parents", -1, true))));

        r.put("donation.fetchAppInnerParentCategories", q -> StubServer.Reply.json(json("innercategories",
                categories(q.store, "inner", Store.toInt(q.get("parentid")), false))));

        r.put("donation.fetchAppChildrenCategories", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : downloads(q.store).getAsJsonArray("children")) {
                JsonObject c = e.getAsJsonObject();
                if (num(c, "parent") == Store.toInt(q.get("childid"))) {
                    out.add(json("file_title", str(c, "file_title"), "file_name", str(c, "file_name"),
                            "k2_category_id", num(c, "k2_category_id"), "directory_name", str(c, "directory_name")));
                }
            }
            return StubServer.Reply.json(json("childrencategories", out));
        });

        r.put("donation.fetchAppCategoryTopics", q -> {
            JsonArray out = new JsonArray();
            int category = Store.toInt(q.get("k2_category_id"));
            for (JsonElement e : q.store.area("content").getAsJsonObject("main").getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (num(item, "category") == category) out.add(json("title", str(item, "title"), "id", num(item, "id")));
            }
            for (JsonElement e : directory(q.store, q.get("directory_name"))) {
                out.add(json("title", str(e.getAsJsonObject(), "filename"), "id", 0));
            }
            return StubServer.Reply.json(json("topics", out));
        });

        // A file of a category's directory, by name; .docx names are Word documents, the rest PDF.
        r.put("downloadpdf.downloadfromdirApp", q -> {
            for (JsonElement e : directory(q.store, q.get("directoryname"))) {
                JsonObject f = e.getAsJsonObject();
                if (str(f, "filename").equals(q.get("filename"))) return file(str(f, "filename"), str(f, "text"));
            }
            return StubServer.Reply.notFound();
        });

        // The full PDF of a children category, by its file name.
        r.put("downloadpdf.DownloadFullPDFMobile", q -> {
            for (JsonElement e : downloads(q.store).getAsJsonArray("children")) {
                JsonObject c = e.getAsJsonObject();
                if (!str(c, "file_name").isEmpty() && str(c, "file_name").equals(q.get("file_name"))) {
                    return file(str(c, "file_name"), str(c, "file_title") + "\n\n" + str(c, "text"));
                }
            }
            return StubServer.Reply.notFound();
        });

        // "<username>:<userid>:<categoryid>": the sub-categories, or when there are none the items, of a library category.
        r.put("androidappwebservices.fetchContent", q -> {
            String value = q.get("username_userid_subjectid");
            int cut = value.lastIndexOf(':');
            if (cut < 0 || q.store.user(value.substring(0, cut)) == null) return error("Please log in to view downloads");
            int id = Store.toInt(value.substring(cut + 1));
            JsonObject library = downloads(q.store).getAsJsonObject("library");
            JsonArray categories = new JsonArray(), items = new JsonArray();
            for (JsonElement e : library.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (num(c, "parent") == id) categories.add(row(c));
            }
            for (JsonElement e : library.getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject();
                if (num(i, "category") == id) items.add(row(i));
            }
            return ok("", "categories", categories, "items", items);
        });
    }

    private static JsonObject downloads(Store s) {
        return s.area("downloads");
    }

    /** A level of the teachers' categories; the parents send their id as a string, as the app parses it. */
    private static JsonArray categories(Store s, String key, int parent, boolean idAsText) {
        JsonArray out = new JsonArray();
        for (JsonElement e : downloads(s).getAsJsonArray(key)) {
            JsonObject c = e.getAsJsonObject();
            if (parent >= 0 && num(c, "parent") != parent) continue;
            out.add(json("category_name", str(c, "category_name"), "description", str(c, "description"),
                    "id", idAsText ? (Object) String.valueOf(num(c, "id")) : (Object) num(c, "id")));
        }
        return out;
    }

    private static JsonArray directory(Store s, String name) {
        JsonObject dirs = downloads(s).getAsJsonObject("directories");
        return dirs.has(name) ? dirs.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject row(JsonObject o) {
        return json("title", str(o, "title"), "description", str(o, "description"), "id", num(o, "id"));
    }

    private static StubServer.Reply file(String name, String text) throws IOException {
        List<String> lines = ContentRoutes.lines(text);
        return name.endsWith(".docx") ? StubServer.Reply.bytes(DOCX, ContentRoutes.docx(lines))
                : StubServer.Reply.bytes("application/pdf", ContentRoutes.pdf(lines));
    }
}

package com.lorlara.stub;

import static com.lorlara.stub.BackendStub.data;
import static com.lorlara.stub.BackendStub.keep;
import static com.lorlara.stub.BackendStub.kept;
import static com.lorlara.stub.BackendStub.record;
import static com.lorlara.stub.BackendStub.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** STAND-IN backend's endpoints (see BackendStub): one answer per endpoint the app calls. */
final class Routes {

    private Routes() {
    }

    /** The answer to one request, or null when no endpoint matches. */
    static JSONObject answer(String path, Map<String, String> q, String body) throws Exception {
        if (q.containsKey("prayer_request")) {
            return submission("prayer_requests", q, "prequest", "La demande de prière a été reçue");
        }
        if (q.containsKey("store")) {
            return store();
        }
        if (q.containsKey("purchase") && q.containsKey("fetch")) {
            return purchases(q.getOrDefault("email", ""));
        }
        if (q.containsKey("audio")) {
            return audio(q.getOrDefault("month", ""));
        }
        return null;
    }

    /** A form the app submits (prayer request, testimony): kept when it names an e-mail and a text. */
    private static JSONObject submission(String kind, Map<String, String> q, String textKey, String thanks) throws Exception {
        if (q.getOrDefault("email", "").isEmpty() || q.getOrDefault(textKey, "").isEmpty()) {
            return status(0, "Veuillez indiquer votre e-mail et votre message");
        }
        keep(kind, record(q, "email", "names", textKey, "lang"));
        return status(1, thanks);
    }

    /** The store's books grouped by their category ("devotional", "others"). */
    private static JSONObject store() throws Exception {
        JSONArray books = data("books.json").getJSONArray("books");
        JSONObject sections = new JSONObject();
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            JSONArray section = sections.optJSONArray(book.getString("category"));
            if (section == null) {
                sections.put(book.getString("category"), section = new JSONArray());
            }
            section.put(book);
        }
        return new JSONObject().put("books", sections);
    }

    /** The books bought with this e-mail (kept by purchase&add as "purchases": email, bookid, lang), once each. */
    private static JSONObject purchases(String email) throws Exception {
        JSONArray books = data("books.json").getJSONArray("books");
        JSONArray bought = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (JSONObject purchase : kept("purchases")) {
            if (!purchase.optString("email").equals(email) || !seen.add(purchase.optString("bookid"))) {
                continue;
            }
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                if (book.getString("id").equals(purchase.optString("bookid"))) {
                    bought.put(new JSONObject().put("book_id", book.getString("id"))
                            .put("bk_name", book.getString("book_title")).put("book_cover", book.getString("book_cover_img")));
                }
            }
        }
        return new JSONObject().put("response", bought);
    }

    /** The audio teachings of one month ("MM"), whatever the year. */
    private static JSONObject audio(String month) throws Exception {
        JSONArray all = data("audio.json").getJSONArray("audio");
        JSONArray items = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("date").substring(5, 7).equals(month)) {
                items.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("audio", items);
    }
}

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
import java.util.UUID;

/** STAND-IN backend's endpoints (see BackendStub): one answer per endpoint the app calls. */
final class Routes {

    private Routes() {
    }

    /** The answer to one request, or null when no endpoint matches. */
    static JSONObject answer(String path, Map<String, String> q, String body) throws Exception {
        if (q.containsKey("prayer_request")) {
            return submission("prayer_requests", q, "prequest", "La demande de prière a été reçue");
        }
        if (q.containsKey("new_testimony")) {
            return submission("testimonies", q, "testimony", "Le témoignage a été reçu");
        }
        if (path.equals("/api_subscription.php")) {
            return subscription(q.getOrDefault("email", ""));
        }
        if (q.containsKey("books") && q.containsKey("id")) {
            JSONArray books = data("books.json").getJSONArray("books");
            for (int i = 0; i < books.length(); i++) {
                if (books.getJSONObject(i).getString("id").equals(q.get("id"))) {
                    return new JSONObject().put("response", books.getJSONObject(i));
                }
            }
            return status(0, "Livre introuvable");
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
        if (q.containsKey("purchase")) {
            return purchase(q);
        }
        if (path.endsWith("/create.php")) {
            return paymentIntent(new JSONObject(body));
        }
        if (q.containsKey("donation")) {
            if (q.getOrDefault("txn_id", "").isEmpty() || q.getOrDefault("amount", "").isEmpty()) {
                return status(0, "Transaction inconnue");
            }
            keep("donations", record(q, "names", "email", "country", "status", "amount", "currency", "device_date",
                    "device_id", "txn_id", "pay_method", "zone_id", "zone_name", "lang"));
            return status(1, "Don enregistré");
        }
        return null;
    }

    /** ?purchase&add keeps a user's purchase of a book; ?purchase&check answers 1 once it is kept. */
    private static JSONObject purchase(Map<String, String> q) throws Exception {
        String email = q.getOrDefault("email", ""), bookId = q.getOrDefault("bookid", "");
        if (email.isEmpty() || bookId.isEmpty()) {
            return status(0, "Veuillez indiquer l'e-mail et le livre");
        }
        if (q.containsKey("add")) {
            keep("purchases", record(q, "email", "bookid", "lang"));
            return status(1, "Achat enregistré");
        }
        for (JSONObject p : kept("purchases")) {
            if (p.getString("email").equals(email) && p.getString("bookid").equals(bookId)) {
                return status(1, "Acheté");
            }
        }
        return status(0, "Non acheté");
    }

    /** create.php: a payment intent for {"amount" (cents), "currency"}; as Stripe, at least 50 cents. */
    private static JSONObject paymentIntent(JSONObject request) throws Exception {
        if (Double.parseDouble(request.getString("amount")) < 50) {
            throw new IllegalArgumentException("Amount must be at least 50 cents");
        }
        String id = "pi_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        return new JSONObject().put("clientSecret", id + "_secret_" + UUID.randomUUID().toString().replace("-", ""))
                .put("publishablekey", "pk_test_standin");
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

    /** The user's subscription as data/subscriptions.json lists it; inactive when not listed. */
    private static JSONObject subscription(String email) throws Exception {
        JSONArray subscribers = data("subscriptions.json").getJSONArray("subscribers");
        for (int i = 0; i < subscribers.length(); i++) {
            JSONObject s = subscribers.getJSONObject(i);
            if (s.getString("email").equalsIgnoreCase(email)) {
                return status(1, "ok").put("subscription_status", s.getString("status")).put("plan", s.getString("plan"));
            }
        }
        return status(1, "ok").put("subscription_status", "inactive").put("plan", "");
    }
}

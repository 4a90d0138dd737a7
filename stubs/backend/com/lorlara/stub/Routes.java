package com.lorlara.stub;

import static com.lorlara.stub.BackendStub.data;
import static com.lorlara.stub.BackendStub.keep;
import static com.lorlara.stub.BackendStub.kept;
import static com.lorlara.stub.BackendStub.record;
import static com.lorlara.stub.BackendStub.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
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
        if (q.containsKey("devotional")) {
            return devotional(q.getOrDefault("date", ""));
        }
        if (path.startsWith("/api-news/check")) {
            return newsCheck(q);
        }
        if (q.containsKey("news")) {
            return new JSONObject().put("response", list("news"));
        }
        if (q.containsKey("books")) {
            return q.containsKey("id") ? book(q.get("id")) : new JSONObject().put("response", list("books"));
        }
        if (q.containsKey("ads")) {
            return new JSONObject().put("success", 1).put("response", list("ads"));
        }
        if (path.equals("/api_v1/volunteer")) {
            return volunteer(q);
        }
        if (q.containsKey("stream")) {
            return data("stream.json");
        }
        if (q.containsKey("app_info")) {
            return data("app_info.json");
        }
        if (q.containsKey("login")) {
            return login(BackendStub.query(body));
        }
        if (q.containsKey("videos")) {
            return videos();
        }
        if (path.equals("/api_subscriber_bugfix.php")) {
            // a subscription is never granted by the stand-in
            return new JSONObject().put("result", new JSONArray().put(new JSONObject().put("success", "0")));
        }
        if (q.containsKey("new_testimony")) {
            return submission("testimonies", q, "testimony", "Le témoignage a été reçu");
        }
        if (path.equals("/api_subscription.php")) {
            return subscription(q.getOrDefault("email", ""));
        }
        if (q.containsKey("store")) {
            return store();
        }
        if (q.containsKey("audio")) {
            return audio(q.getOrDefault("month", ""));
        }
        if (q.containsKey("purchase")) {
            return q.containsKey("fetch") ? purchases(q.getOrDefault("email", "")) : purchase(q);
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

    /** The list a data file holds under its own name (books.json: "books"). */
    private static JSONArray list(String kind) throws Exception {
        return data(kind + ".json").getJSONArray(kind);
    }

    private static JSONObject book(String id) throws Exception {
        JSONArray books = list("books");
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString("id").equals(id)) {
                return new JSONObject().put("response", books.getJSONObject(i));
            }
        }
        return status(0, "Livre introuvable");
    }

    /** The devotional of the requested day (yyyy-MM-dd): the data's entries in turn, one a day. */
    private static JSONObject devotional(String date) throws Exception {
        JSONArray all = list("devotionals");
        JSONArray found = new JSONArray();
        try {
            LocalDate day = LocalDate.parse(date);
            found.put(new JSONObject(all.getJSONObject((int) (day.toEpochDay() % all.length())).toString())
                    .put("upload_date", day.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRENCH))));
        } catch (DateTimeParseException noDate) {
            // no devotional without a day
        }
        return new JSONObject().put("devotionals", found);
    }

    /** News is available while there is any; it counts as seen once answered to this e-mail on this day. */
    private static JSONObject newsCheck(Map<String, String> q) throws Exception {
        boolean available = list("news").length() > 0;
        JSONObject check = record(q, "email", "device_date");
        boolean seen = kept("news_seen").stream().anyMatch(r -> r.toString().equals(check.toString()));
        if (available && !seen) {
            keep("news_seen", check);
        }
        return new JSONObject().put("result", new JSONArray().put(new JSONObject()
                .put("available", available ? "1" : "0").put("status", seen ? "1" : "0")));
    }

    /** The news page: with an id that item (title, image, content), otherwise every item (title, image, excerpt). */
    static String newsPage(Map<String, String> q) throws Exception {
        JSONArray news = list("news");
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            if (!q.containsKey("id") || item.getString("id").equals(q.get("id"))) {
                page.append("<h2>").append(item.getString("title")).append("</h2><img src=\"").append(item.getString("img_url"))
                        .append("\" width=\"100%\"><p>").append(item.getString(q.containsKey("id") ? "content" : "excerpt")).append("</p>");
            }
        }
        return page.append("</body></html>").toString();
    }

    private static JSONObject volunteer(Map<String, String> q) throws Exception {
        if (q.getOrDefault("name", "").isEmpty() || q.getOrDefault("email", "").isEmpty()) {
            return new JSONObject().put("success", 0);
        }
        keep("volunteers", record(q, "name", "email", "zone", "lang"));
        return new JSONObject().put("success", 1);
    }

    /** The user of these e-mail and password, with the subscription as subscription() answers it. */
    private static JSONObject login(Map<String, String> form) throws Exception {
        JSONArray users = list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("email").equalsIgnoreCase(form.getOrDefault("email", ""))
                    && u.getString("password").equals(form.get("password"))) {
                JSONObject sub = subscription(u.getString("email"));
                return status(1, "Bienvenue").put("name", u.getString("name")).put("locale_code", u.getString("locale_code"))
                        .put("continent", u.getString("continent")).put("subscription_status", sub.getString("subscription_status"))
                        .put("subscription_plan", sub.getString("plan"));
            }
        }
        return status(0, "E-mail ou mot de passe incorrect");
    }

    /** All videos, and four of them in a random order as the featured ones. */
    private static JSONObject videos() throws Exception {
        JSONArray all = list("videos");
        List<Object> featured = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            featured.add(all.get(i));
        }
        Collections.shuffle(featured);
        return new JSONObject().put("TV_APP", new JSONObject().put("videos", all)
                .put("random_videos", new JSONArray(featured.subList(0, Math.min(4, featured.size())))));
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
        JSONArray books = list("books");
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
        JSONArray books = list("books");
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
        JSONArray all = list("audio");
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
        JSONArray subscriptions = list("subscriptions");
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject s = subscriptions.getJSONObject(i);
            if (s.getString("email").equalsIgnoreCase(email)) {
                return status(1, "ok").put("subscription_status", s.getString("status")).put("plan", s.getString("plan"));
            }
        }
        return status(1, "ok").put("subscription_status", "inactive").put("plan", "");
    }
}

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
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
        if (q.containsKey("news") || path.startsWith("/api-news/content")) {
            return new JSONObject().put("response", data("news.json").getJSONArray("news"));
        }
        if (q.containsKey("books")) {
            return new JSONObject().put("response", byId(data("books.json").getJSONArray("books"), q.get("id")));
        }
        if (q.containsKey("ads")) {
            return new JSONObject().put("success", 1).put("response", data("ads.json").getJSONArray("ads"));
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
        return null;
    }

    /** The devotional of the requested day (yyyy-MM-dd): the data's entries in turn, one a day. */
    private static JSONObject devotional(String date) throws Exception {
        JSONArray all = data("devotionals.json").getJSONArray("devotionals");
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
        boolean available = data("news.json").getJSONArray("news").length() > 0;
        JSONObject check = record(q, "email", "device_date");
        boolean seen = false;
        for (JSONObject r : kept("news_seen")) {
            seen |= r.toString().equals(check.toString());
        }
        if (available && !seen) {
            keep("news_seen", check);
        }
        return new JSONObject().put("result", new JSONArray().put(new JSONObject()
                .put("available", available ? "1" : "0").put("status", seen ? "1" : "0")));
    }

    /** All items, or those of one id. */
    private static JSONArray byId(JSONArray items, String id) throws Exception {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (id == null || id.equals(items.getJSONObject(i).getString("id"))) {
                found.put(items.get(i));
            }
        }
        return found;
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
        JSONArray users = data("users.json").getJSONArray("users");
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
        JSONArray all = data("videos.json").getJSONArray("videos");
        List<Object> featured = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            featured.add(all.get(i));
        }
        Collections.shuffle(featured);
        return new JSONObject().put("TV_APP", new JSONObject().put("videos", all)
                .put("random_videos", new JSONArray(featured.subList(0, Math.min(4, featured.size())))));
    }

    /** A form the app submits (prayer request, testimony): kept when it names an e-mail and a text. */
    private static JSONObject submission(String kind, Map<String, String> q, String textKey, String thanks) throws Exception {
        if (q.getOrDefault("email", "").isEmpty() || q.getOrDefault(textKey, "").isEmpty()) {
            return status(0, "Veuillez indiquer votre e-mail et votre message");
        }
        keep(kind, record(q, "email", "names", textKey, "lang"));
        return status(1, thanks);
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

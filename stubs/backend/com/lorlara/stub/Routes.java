package com.lorlara.stub;

import static com.lorlara.stub.BackendStub.data;
import static com.lorlara.stub.BackendStub.keep;
import static com.lorlara.stub.BackendStub.record;
import static com.lorlara.stub.BackendStub.status;

import org.json.JSONArray;
import org.json.JSONObject;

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
        if (q.containsKey("new_testimony")) {
            return submission("testimonies", q, "testimony", "Le témoignage a été reçu");
        }
        if (path.equals("/api_subscription.php")) {
            return subscription(q.getOrDefault("email", ""));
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

package com.folioreader.model.locators;

import org.json.JSONException;
import org.json.JSONObject;

/** STAND-IN for FolioReader's ReadLocator (com.folioreader, not served here): where reading last stopped. */
public class ReadLocator {
    public final String bookId, href, cfi;
    public final long created;

    public ReadLocator(String bookId, String href, long created, String cfi) {
        this.bookId = bookId;
        this.href = href;
        this.created = created;
        this.cfi = cfi;
    }

    /** The locator of this JSON ({"bookId", "href", "created", "locations": {"cfi"}}), or null if it isn't one. */
    public static ReadLocator fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new ReadLocator(o.getString("bookId"), o.getString("href"), o.optLong("created"),
                    o.getJSONObject("locations").optString("cfi"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}

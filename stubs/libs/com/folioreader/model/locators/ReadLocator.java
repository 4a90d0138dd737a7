package com.folioreader.model.locators;

import org.json.JSONException;
import org.json.JSONObject;

/** STAND-IN for FolioReader's ReadLocator (com.folioreader, not served here): the chapter where reading last stopped. */
public class ReadLocator {
    public final String href;

    private ReadLocator(String href) {
        this.href = href;
    }

    /** The locator of this JSON ({"href": chapter, ...}), or null if it isn't one. */
    public static ReadLocator fromJson(String json) {
        try {
            return new ReadLocator(new JSONObject(json).getString("href"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}

package com.folioreader;

import android.content.Context;
import android.content.Intent;

import com.folioreader.model.locators.ReadLocator;
import com.folioreader.ui.activity.FolioActivity;
import com.folioreader.util.AppUtil;
import com.lorlara.Util.App;

/**
 * STAND-IN for FolioReader (com.folioreader, an EPUB renderer not served here): openBook opens the EPUB
 * file in FolioActivity, a plain screen showing the book's text.
 */
public class FolioReader {
    private static FolioReader singleton;
    private final Context context;
    private ReadLocator readLocator;

    private FolioReader(Context context) {
        this.context = context;
    }

    public static synchronized FolioReader get() {
        if (singleton == null) {
            singleton = new FolioReader(App.getInstance());
        }
        return singleton;
    }

    public FolioReader setReadLocator(ReadLocator readLocator) {
        this.readLocator = readLocator;
        return this;
    }

    public ReadLocator getReadLocator() {
        return readLocator;
    }

    /** Saves the config, unless one is saved and overrideConfig is false. */
    public FolioReader setConfig(Config config, boolean overrideConfig) {
        if (overrideConfig || AppUtil.getSavedConfig(context) == null) {
            AppUtil.saveConfig(context, config);
        }
        return this;
    }

    public FolioReader openBook(String assetOrSdcardPath) {
        context.startActivity(new Intent(context, FolioActivity.class)
                .putExtra(FolioActivity.EXTRA_BOOK_PATH, assetOrSdcardPath).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return this;
    }
}

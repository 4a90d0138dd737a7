package com.folioreader;

import android.content.Context;
import android.content.Intent;

import com.folioreader.model.locators.ReadLocator;
import com.folioreader.ui.activity.FolioActivity;
import com.lorlara.Util.App;

/**
 * STAND-IN for FolioReader (com.folioreader, an EPUB renderer not served here): openBook opens the EPUB
 * file in FolioActivity, a plain screen showing the book's text, at the read locator's chapter.
 */
public class FolioReader {
    private static final FolioReader SINGLETON = new FolioReader();
    private ReadLocator readLocator;

    public static FolioReader get() {
        return SINGLETON;
    }

    public FolioReader setReadLocator(ReadLocator readLocator) {
        this.readLocator = readLocator;
        return this;
    }

    /** The stand-in reader has no settings (see Config). */
    public FolioReader setConfig(Config config, boolean overrideConfig) {
        return this;
    }

    public FolioReader openBook(String assetOrSdcardPath) {
        Context context = App.getInstance();
        context.startActivity(new Intent(context, FolioActivity.class)
                .putExtra(FolioActivity.EXTRA_BOOK_PATH, assetOrSdcardPath)
                .putExtra(FolioActivity.EXTRA_HREF, readLocator == null ? null : readLocator.href)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return this;
    }
}

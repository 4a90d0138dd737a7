package com.folioreader.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * STAND-IN for FolioReader's reader screen (com.folioreader, not served here): the EPUB's text, chapter
 * after chapter, scrolled to the chapter named by EXTRA_HREF if there is one.
 */
public class FolioActivity extends Activity {
    public static final String EXTRA_BOOK_PATH = "com.folioreader.extra.BOOK_PATH";
    public static final String EXTRA_HREF = "com.folioreader.extra.HREF";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        String href = getIntent().getStringExtra(EXTRA_HREF);
        int start = 0;
        try (ZipFile epub = new ZipFile(getIntent().getStringExtra(EXTRA_BOOK_PATH))) {
            SpannableStringBuilder book = new SpannableStringBuilder();
            for (ZipEntry entry : Collections.list(epub.entries())) {
                if (entry.getName().matches(".*\\.x?html?")) {
                    if (href != null && ("/" + entry.getName()).endsWith(href)) {
                        start = book.length();
                    }
                    String html = new Scanner(epub.getInputStream(entry), "UTF-8").useDelimiter("\\A").next();
                    book.append(Html.fromHtml(html.replaceAll("(?s)<head.*?</head>", "")));
                }
            }
            text.setText(book);
        } catch (IOException e) {
            text.setText(e.toString());
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
        final int offset = start;
        text.post(() -> {
            if (text.getLayout() != null) {
                scroll.scrollTo(0, text.getLayout().getLineTop(text.getLayout().getLineForOffset(offset)));
            }
        });
    }
}

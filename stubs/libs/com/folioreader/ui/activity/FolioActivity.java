package com.folioreader.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** STAND-IN for FolioReader's reader screen (com.folioreader, not served here): the EPUB's text, chapter after chapter. */
public class FolioActivity extends Activity {
    public static final String EXTRA_BOOK_PATH = "com.folioreader.extra.BOOK_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        try (ZipFile epub = new ZipFile(getIntent().getStringExtra(EXTRA_BOOK_PATH))) {
            StringBuilder html = new StringBuilder();
            for (ZipEntry entry : Collections.list(epub.entries())) {
                if (entry.getName().matches(".*\\.x?html?")) {
                    html.append(new Scanner(epub.getInputStream(entry), "UTF-8").useDelimiter("\\A").next());
                }
            }
            text.setText(Html.fromHtml(html.toString().replaceAll("(?s)<head.*?</head>", "")));
        } catch (IOException e) {
            text.setText(e.toString());
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}

/*
 * Shows the whole book as plain text converted by Html.fromHtml in one scrolling TextView, without
 * FolioReader's WebView-rendered chapters, styles or settings; an error while opening or parsing
 * the EPUB is shown as the exception's text in place of the book.
 */
package com.folioreader.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.widget.ScrollView;
import android.widget.TextView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN for FolioReader's reader screen (com.folioreader, not served here): the EPUB's text, chapter
 * after chapter in the order of the book's spine (container.xml, then the OPF's itemrefs), scrolled to the chapter named by EXTRA_HREF if there is one.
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
            String opf = ((Element) xml(epub, "META-INF/container.xml").getElementsByTagName("rootfile").item(0))
                    .getAttribute("full-path");
            Element pack = xml(epub, opf);
            Map<String, String> hrefs = new HashMap<>();
            NodeList items = pack.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                hrefs.put(((Element) items.item(i)).getAttribute("id"), ((Element) items.item(i)).getAttribute("href"));
            }
            NodeList spine = pack.getElementsByTagName("itemref");
            for (int i = 0; i < spine.getLength(); i++) {
                String name = opf.substring(0, opf.lastIndexOf('/') + 1) + hrefs.get(((Element) spine.item(i)).getAttribute("idref"));
                if (href != null && ("/" + name).endsWith(href)) {
                    start = book.length();
                }
                String html = new Scanner(epub.getInputStream(epub.getEntry(name)), "UTF-8").useDelimiter("\\A").next();
                book.append(Html.fromHtml(html.replaceAll("(?s)<head.*?</head>", "")));
            }
            text.setText(book);
        } catch (Exception e) {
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

    private static Element xml(ZipFile epub, String name) throws Exception {
        try (InputStream in = epub.getInputStream(epub.getEntry(name))) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }
}

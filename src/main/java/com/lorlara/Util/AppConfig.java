package com.lorlara.Util;

import java.util.ArrayList;
import java.util.List;

import app.data.model.AppInfo;
import app.model.Book;

public class AppConfig {
    public static final String LANGUAGE = "french";
    public static final String API_BASE_URL = "https://api.bookstore.example/";
    public static final String APP_INFO_URL = "https://api.ebookapp.example/api.php?app_info&lang=" + LANGUAGE;
    public static final String NEWS_URL = "https://backend.daily-devotions.example/api-news/check/?email=";
    public static final String prayerRequestUrl = "https://api.daily-devotions.example/api_v1/?prayer_request&email=";
    public static final String testimonyUrl = "https://api.daily-devotions.example/api_v1/?new_testimony";
    public static final String SUBSCRIPTION_STATUS_URL = "https://api.ebookapp.example/api_subscription.php";

    public static AppInfo appInfo;
    /** The book open in BookDetailActivity. */
    public static final List<Book> bookList = new ArrayList<>();
}

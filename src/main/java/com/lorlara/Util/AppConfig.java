package com.lorlara.Util;

import app.data.model.AppInfo;

public class AppConfig {
    public static AppInfo appInfo;
}

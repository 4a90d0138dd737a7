package app.data.model;

public class AppInfo {
    private final String appName, appLogo, appVersion, appAuthor, appContact, appEmail, appWebsite,
            appDescription, privacyPolicy, publisherId, interstitialAdId, interstitialAdClick, bannerAdId;
    private final boolean interstitialAd, bannerAd;

    public AppInfo(String appName, String appLogo, String appVersion, String appAuthor, String appContact,
                   String appEmail, String appWebsite, String appDescription, String privacyPolicy,
                   String publisherId, String interstitialAdId, String interstitialAdClick, String bannerAdId,
                   boolean interstitialAd, boolean bannerAd) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appVersion = appVersion;
        this.appAuthor = appAuthor;
        this.appContact = appContact;
        this.appEmail = appEmail;
        this.appWebsite = appWebsite;
        this.appDescription = appDescription;
        this.privacyPolicy = privacyPolicy;
        this.publisherId = publisherId;
        this.interstitialAdId = interstitialAdId;
        this.interstitialAdClick = interstitialAdClick;
        this.bannerAdId = bannerAdId;
        this.interstitialAd = interstitialAd;
        this.bannerAd = bannerAd;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getAppContact() {
        return appContact;
    }

    public String getAppEmail() {
        return appEmail;
    }

    public String getAppWebsite() {
        return appWebsite;
    }
}

/*
 * Holds the app's contact number, e-mail, website and privacy-policy text. The constructor sets
 * them once and the getters return them.
 */
package app.data.model;

public class AppInfo {
    /**
     * These fields are final, so an instance never changes after construction.
     */
    private final String appContact, appEmail, appWebsite, privacyPolicy;

    public AppInfo(String appName, String appLogo, String appVersion, String appAuthor, String appContact,
                   String appEmail, String appWebsite, String appDescription, String privacyPolicy,
                   String publisherId, String interstitialAdId, String interstitialAdClick, String bannerAdId,
                   boolean interstitialAd, boolean bannerAd) {
        this.appContact = appContact;
        this.appEmail = appEmail;
        this.appWebsite = appWebsite;
        this.privacyPolicy = privacyPolicy;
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

/*
 * Reads a deep link's query values from the target URI of Facebook app link data; each field is
 * null when its parameter is absent.
 */
package app;

import android.net.Uri;

import com.facebook.applinks.AppLinkData;

/**
 * The values of a deep link.
 */
public class DeepLink {
    public final String keyboardApp;
    public final String firstButton;
    public final String mainFeature;
    public final String color;
    public final String referrer;

    private DeepLink(Uri uri) {
        keyboardApp = uri.getQueryParameter("keyboardapp");
        firstButton = uri.getQueryParameter("firstbutton");
        mainFeature = uri.getQueryParameter("mainfeature");
        color = uri.getQueryParameter("color");
        referrer = uri.getQueryParameter("referrerfbad");
    }

    /**
     * The link data must carry a target URI, since every field is read from it.
     */
    public static DeepLink from(AppLinkData appLinkData) {
        return new DeepLink(appLinkData.getTargetUri());
    }
}

package com.privolor.keyboard.theme.supercolor.ads;

/**
 * The startup fullscreen native ad. Nothing loads it yet, so it is never shown.
 */
public final class NativeFullscreenAd {
    public static final NativeFullscreenAd instance = new NativeFullscreenAd();

    public boolean isLoaded() {
        return false;
    }

    /** True when the ad was shown. */
    public boolean show() {
        return false;
    }
}

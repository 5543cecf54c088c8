/*
 * Inflates a native ad layout, fills its headline, body and call-to-action texts from the ad, and
 * shows or hides the icon view.
 */
package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

/**
 * Fills a native ad layout from an ad.
 */
public class NativeAdViewBinder {
    private final Context context;

    public NativeAdViewBinder(Context context) {
        this.context = context;
    }

    /**
     * The layout must contain ad_headline, ad_body, ad_call_to_action and ad_icon; inflating with
     * a null parent leaves the root's layout params to the caller.
     */
    public View bind(NativeAd nativeAd, int layoutRes, boolean showIcon) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        ((TextView) view.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
        ((TextView) view.findViewById(R.id.ad_body)).setText(nativeAd.getBody());
        ((TextView) view.findViewById(R.id.ad_call_to_action)).setText(nativeAd.getCallToAction());
        view.findViewById(R.id.ad_icon).setVisibility(showIcon ? View.VISIBLE : View.GONE);
        // Each bind counts as one showing of the current home native ad, so binding the same ad
        // twice raises the count by two.
        AdsManager.get(context).nativeAds().onShown();
        return view;
    }
}

/*
 * Takes the interstitial loaded by AdsManager, marks it used and shows its headline until the
 * close button is tapped.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import ads.AdsManager;

/**
 * Shows the loaded interstitial; finishes with RESULT_OK when the user closes it.
 */
public class InterstitialAdActivity extends AppCompatActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, InterstitialAdActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAd ad = AdsManager.get(this).getInterstitial();
        // With nothing loaded, the screen closes at once with the default result, RESULT_CANCELED.
        if (ad == null) {
            finish();
            return;
        }
        // The ad is cleared before it is shown, so a second create, such as after recreation,
        // finds none and closes.
        AdsManager.get(this).onInterstitialShown();
        setContentView(R.layout.activity_interstitial);
        ((TextView) findViewById(R.id.interstitial_headline)).setText(ad.getHeadline());
        findViewById(R.id.interstitial_close).setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}

/*
 * Shows the shared text screen, whose message reflects the stored call screen enabled flag.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

/**
 * The call screen themes, and whether this app's call screen is on.
 */
public class CallscreensCarouselActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read only in onCreate, so the text stays the same if the flag changes while
        // this screen is open.
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.screen_text)).setText(CallScreenPrefs.isEnabled(this)
                ? R.string.call_screens_on : R.string.call_screens_off);
    }
}

/*
 * Shows the fixed help text on the shared text layout; it keeps no state.
 */
package com.privolor.keyboard.theme.supercolor.help;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

/**
 * How to set the theme, the wallpaper and the keyboard.
 */
public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared layout provides the single screen_text view, which is filled on the next
        // line.
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.screen_text)).setText(R.string.help_text);
    }
}

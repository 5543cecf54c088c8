/*
 * Shows, in one formatted string read once in onCreate, the user id followed by whether CCPA
 * applies, whether consent is required and whether consent is done.
 */
package com.privolor.keyboard.theme.supercolor.my_data;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import util.ConsentHelper;
import util.DeviceIds;

/**
 * What the app stores about the user: the user id and the consent state.
 */
public class MyDataActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.my_data_text, DeviceIds.getUserId(),
                ConsentHelper.isCcpa(this), ConsentHelper.isConsentRequired(this), ConsentHelper.isConsentDone(this)));
    }
}

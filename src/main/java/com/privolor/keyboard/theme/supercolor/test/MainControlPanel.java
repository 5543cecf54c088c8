/*
 * The testers' screen shows the user id and a switch bound to the stored test-device flag.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import util.ConsentHelper;
import util.DeviceIds;

/**
 * The testers' panel: the user id, and the switch that marks this device as a test device.
 */
public class MainControlPanel extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_panel);
        ((TextView) findViewById(R.id.control_user_id)).setText(DeviceIds.getUserId());
        CompoundButton testDevice = findViewById(R.id.control_test_device);
        // The saved state is set before the listener is attached, so loading it does not write it
        // straight back.
        testDevice.setChecked(ConsentHelper.isTestDevice(this));
        // Each toggle writes through to ConsentHelper at once; nothing else on the screen changes.
        testDevice.setOnCheckedChangeListener((button, checked) -> ConsentHelper.setTestDevice(this, checked));
    }
}

/*
 * Base for list screens: subclasses supply the items and what a tap does, and onCreate shows the
 * items in a plain ListView, opening InterstitialAdActivity on top first when asked.
 */
package com.privolor.keyboard.theme.supercolor;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import java.util.ArrayList;
import java.util.List;

import ads.AdsManager;
import api.ContentItem;

/**
 * A screen that lists content handed by Main and acts on a tapped item. Opened with
 * extra_show_interstitial, it shows the loaded interstitial first.
 */
public abstract class ContentListActivity extends AppCompatActivity {
    protected abstract List<ContentItem> items();

    protected abstract void onItemClick(ContentItem item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_list);
        // A null list becomes an empty one, so the adapter and the click handler always share a
        // real list.
        List<ContentItem> items = items() == null ? new ArrayList<>() : items();
        ListView list = findViewById(R.id.content_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        // Positions index the same list the adapter shows, so a tap maps to exactly the item
        // displayed.
        list.setOnItemClickListener((parent, view, position, id) -> onItemClick(items.get(position)));
        // Runs only on a fresh create, not when the screen is restored after recreation, so the ad
        // is not shown again; with no interstitial loaded, the list opens directly.
        if (savedInstanceState == null && getIntent().getBooleanExtra("extra_show_interstitial", false)
                && AdsManager.get(this).getInterstitial() != null) {
            startActivity(InterstitialAdActivity.newIntent(this));
        }
    }

    protected void setHeading(int textRes) {
        ((TextView) findViewById(R.id.content_title)).setText(textRes);
    }
}

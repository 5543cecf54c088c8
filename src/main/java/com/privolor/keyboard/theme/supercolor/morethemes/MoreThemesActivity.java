/*
 * Lists either the more-themes content or, when launched with the boolean extra
 * extra_use_kb_Carousel_content, the keyboards; the same flag picks both the heading and the rows.
 * Every tap hands the item's short name to Main, which opens that app or its store page.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.os.Bundle;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ContentListActivity;
import com.privolor.keyboard.theme.supercolor.Main;

import java.util.List;

import api.ContentItem;
import app.ContentCache;

/**
 * More theme apps, or the keyboards with extra_use_kb_Carousel_content; a tap opens the app or its
 * store page.
 */
public class MoreThemesActivity extends ContentListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeading(useKeyboards() ? R.string.keyboards_title : R.string.more_themes_title);
    }

    private boolean useKeyboards() {
        // Read from the intent on each call; a missing extra gives false, so the more-themes list
        // is the default.
        return getIntent().getBooleanExtra("extra_use_kb_Carousel_content", false);
    }

    @Override
    protected List<ContentItem> items() {
        return useKeyboards() ? ContentCache.get().getKeyboards(this) : ContentCache.get().getMoreThemes(this);
    }

    @Override
    protected void onItemClick(ContentItem item) {
        Main.openWaveAppOrStore(this, item.shortname);
    }
}

/*
 * Lists the keyboards from the content cache under the keyboards heading. A tap applies the tapped
 * keyboard through Main by its short name and group. items() supplies the rows and onItemClick
 * handles taps for the ContentListActivity base.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.os.Bundle;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ContentListActivity;
import com.privolor.keyboard.theme.supercolor.Main;

import java.util.List;

import api.ContentItem;
import app.ContentCache;

/**
 * The keyboards; a tap applies one.
 */
public class CustomizationActivity extends ContentListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeading(R.string.keyboards_title);
    }

    @Override
    protected List<ContentItem> items() {
        return ContentCache.get().getKeyboards(this);
    }

    @Override
    protected void onItemClick(ContentItem item) {
        // Both the short name and the group are passed, and Main decides how to use them.
        Main.applyThemeByName(this, item.shortname, item.group);
    }
}

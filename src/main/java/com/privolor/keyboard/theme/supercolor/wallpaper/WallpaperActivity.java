/*
 * Lists wallpapers from the content cache, or the best live wallpapers when
 * extra_show_best_wallpapers is true. Tapping a plain wallpaper stores its short name in two
 * stores and changes the heading. Tapping a live one records the click and opens the Wave live
 * wallpaper app at the item's detail screen if it is installed, or Main's live wallpaper fallback
 * if not.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.os.Bundle;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ContentListActivity;
import com.privolor.keyboard.theme.supercolor.Main;

import java.util.List;

import api.ContentItem;
import app.ContentCache;
import prefs.AppPrefs;
import storage.LocalStore;
import util.Links;

/**
 * The wallpapers, or the best live wallpapers with extra_show_best_wallpapers. A tap selects a
 * wallpaper, or opens a live one. Opened with extra_reward_action, the heading tells that the reward
 * was used on this visit.
 */
public class WallpaperActivity extends ContentListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reward extra takes priority: with both extras set, the heading is reward_used.
        setHeading(getIntent().getBooleanExtra("extra_reward_action", false) ? R.string.reward_used
                : showBest() ? R.string.live_wallpapers_title : R.string.set_wallpaper);
    }

    private boolean showBest() {
        return getIntent().getBooleanExtra("extra_show_best_wallpapers", false);
    }

    @Override
    protected List<ContentItem> items() {
        return showBest() ? ContentCache.get().getBestLiveWallpapers(this) : ContentCache.get().getWallpapers(this);
    }

    @Override
    protected void onItemClick(ContentItem item) {
        if (!showBest()) {
            AppPrefs.setSelectedWallpaper(this, item.shortname);
            // The short name is written to both AppPrefs and LocalStore; a change here must keep
            // the two in step.
            LocalStore.putString(this, "wallpaper_shortname", item.shortname);
            // The screen stays open, and only the heading shows that the choice was kept.
            setHeading(R.string.wallpaper_selected);
            return;
        }
        // The click is recorded before the install check, so it counts either way.
        AppPrefs.setApplyLiveWallpaperClicked(this);
        if (Main.isAppInstalled(this, Links.WAVE_LIVE_WALLPAPER_PACKAGE)) {
            Main.openWaveLiveWallpaper(this, "detail", item.shortname);
        } else {
            Main.openLiveWallpaperApp(this);
        }
    }
}

/*
 * Stores each content list as JSON under its own key in the content_cache preferences, so the
 * lists survive restarts. The single instance holds no state of its own.
 */
package app;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import api.ContentItem;

/**
 * The content lists last fetched, kept across restarts.
 */
public final class ContentCache {
    private static final ContentCache INSTANCE = new ContentCache();

    public static ContentCache get() {
        return INSTANCE;
    }

    /**
     * Returns null when this list was never stored; MainViewModel treats that like an empty list
     * and fetches.
     */
    public List<ContentItem> getKeyboards(Context context) {
        return read(context, "keyboards");
    }

    /**
     * The raw List is serialized as it is, and read() turns the stored JSON back into ContentItem
     * objects.
     */
    public void setKeyboards(Context context, List list) {
        write(context, "keyboards", list);
    }

    public List<ContentItem> getWallpapers(Context context) {
        return read(context, "wallpapers");
    }

    public void setWallpapers(Context context, List list) {
        write(context, "wallpapers", list);
    }

    public List<ContentItem> getBestLiveWallpapers(Context context) {
        return read(context, "best_live_wallpapers");
    }

    public void setBestLiveWallpapers(Context context, List list) {
        write(context, "best_live_wallpapers", list);
    }

    public List<ContentItem> getMoreThemes(Context context) {
        return read(context, "more_themes");
    }

    public void setMoreThemes(Context context, List list) {
        write(context, "more_themes", list);
    }

    private static List<ContentItem> read(Context context, String key) {
        String json = context.getSharedPreferences("content_cache", Context.MODE_PRIVATE).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, new TypeToken<List<ContentItem>>() { }.getType());
    }

    private static void write(Context context, String key, List list) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a read
        // right after a write already sees the new list.
        context.getSharedPreferences("content_cache", Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(list)).apply();
    }
}

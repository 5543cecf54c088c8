/*
 * Declares the content server's Retrofit endpoints. Each call returns an Rx Observable of a
 * content list or of the config, filed under the app's key.
 */
package api;

import com.privolor.keyboard.data.ConfigResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The content server.
 */
public interface ContentApi {
    static ContentApi get() {
        return ApiClient.create(ContentApi.class);
    }

    /**
     * page selects one page of results; MainViewModel asks for page 0.
     */
    @GET("keyboards")
    Observable<List<ContentItem>> fetchKeyboards(@Query("key") String key, @Query("page") int page);

    /**
     * engine names the wallpaper engine, for example unity, which MainViewModel passes.
     */
    @GET("wallpapers")
    Observable<List<ContentItem>> fetchWallpapers(@Query("key") String key, @Query("page") int page, @Query("engine") String engine);

    @GET("best_live_wallpapers")
    Observable<List<ContentItem>> fetchBestLiveWallpapers(@Query("key") String key, @Query("engine") String engine);

    @GET("more_themes")
    Observable<List<ContentItem>> fetchMoreThemes(@Query("key") String key, @Query("page") int page);

    @GET("config")
    Observable<ConfigResponse> fetchConfig(@Query("key") String key);
}

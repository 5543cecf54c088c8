package api;

import com.privolor.keyboard.data.GeoLocationResponse;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import app.App;
import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit services of the content and geo servers. The base URL is the api_base_url setting: the
 * string resource, or the JVM system property of that name when it is set.
 */
public final class ApiClient {
    public static <T> T create(Class<T> service) {
        String baseUrl = System.getProperty("api_base_url", App.context().getString(R.string.api_base_url));
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    public interface GeoService {
        @GET("geo")
        Observable<GeoLocationResponse> getLocation(@Query("key") String apiKey);
    }
}

package app;

import android.app.Application;
import android.content.Context;

/**
 * The application: hands its context to the code that has none passed in (settings, the user id).
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context context() {
        return context;
    }
}

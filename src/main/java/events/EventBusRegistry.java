package events;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event bus: a posted event reaches, on the main thread, each method marked @if_.h_2 of the
 * registered objects whose parameter type takes the event.
 */
public final class EventBusRegistry {
    private static final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public static void post(Object event) {
        new Handler(Looper.getMainLooper()).post(() -> deliver(event));
    }

    private static void deliver(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.isAnnotationPresent(if_.h_2.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (ReflectiveOperationException e) {
                        Log.e("EventBusRegistry", "deliver " + event, e);
                    }
                }
            }
        }
    }
}

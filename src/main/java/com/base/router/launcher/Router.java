package com.base.router.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.base.router.facade.Postcard;
import com.base.router.facade.callback.NavigationCallback;
import com.base.router.facade.template.ISyringe;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts screens by route path. Routes are a table from path to Activity: the SDK's own screens are
 * listed here by class name, and addRoute adds more.
 */
public class Router {
    private static final String TAG = "Router";
    private static final String SUFFIX_AUTOWIRED = "$$Router$$Autowired";
    private static final Router instance = new Router();

    private final Map<String, String> sdkRoutes = new HashMap<>();
    private final Map<String, Class<?>> routes = new HashMap<>();

    private Router() {
        sdkRoutes.put("/gsc_web/ContainerActivity", "com.calvalio.webcontainer.outer.WebContainerActivity");
    }

    public static Router getInstance() {
        return instance;
    }

    public synchronized void addRoute(String path, Class<? extends Activity> destination) {
        routes.put(path, destination);
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /**
     * Runs the target's {@code $$Router$$Autowired} class, which copies the intent extras into its
     * fields. A target without one is left as it is.
     */
    public void inject(Object target) {
        try {
            ISyringe syringe = (ISyringe) Class.forName(target.getClass().getName() + SUFFIX_AUTOWIRED)
                    .getConstructor().newInstance();
            syringe.inject(target);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no autowired class for " + target.getClass().getName());
        }
    }

    /**
     * No service is registered with this router, so every service lookup gives null.
     */
    public <T> T navigation(Class<? extends T> service) {
        return null;
    }

    public Object navigation(Context context, Postcard postcard, NavigationCallback callback) {
        Class<?> destination = findRoute(postcard.getPath());
        if (destination == null) {
            if (callback != null) {
                callback.onLost(postcard);
            }
            return null;
        }
        if (callback != null) {
            callback.onFound(postcard);
        }
        Context current = context != null ? context : applicationContext();
        Intent intent = new Intent(current, destination);
        intent.putExtras(postcard.getExtras());
        if (!(current instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        current.startActivity(intent);
        if (callback != null) {
            callback.onArrival(postcard);
        }
        return null;
    }

    private synchronized Class<?> findRoute(String path) {
        Class<?> destination = routes.get(path);
        if (destination == null && sdkRoutes.containsKey(path)) {
            try {
                destination = Class.forName(sdkRoutes.get(path));
                routes.put(path, destination);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "route class missing for " + path);
            }
        }
        return destination;
    }

    /**
     * The application of the running process, for callers that navigate without a context.
     */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context to navigate from", e);
        }
    }
}

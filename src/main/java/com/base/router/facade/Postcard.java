package com.base.router.facade;

import android.content.Context;
import android.os.Bundle;

import com.base.router.facade.callback.NavigationCallback;
import com.base.router.launcher.Router;

/**
 * A route path with the extras that go to its screen.
 */
public class Postcard {
    private final String path;
    private final Bundle extras = new Bundle();

    public Postcard(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    /**
     * Starts the route's screen from context, or from the application context when it is null.
     */
    public Object navigation(Context context, NavigationCallback callback) {
        return Router.getInstance().navigation(context, this, callback);
    }
}

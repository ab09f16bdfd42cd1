package com.base.router.facade.callback;

import com.base.router.facade.Postcard;

/**
 * Hears how a navigation ends: found and arrived, or lost when no route matches the path.
 */
public interface NavigationCallback {

    void onFound(Postcard postcard);

    void onLost(Postcard postcard);

    void onArrival(Postcard postcard);

    void onInterrupt(Postcard postcard);
}

package com.base.router.facade.callback;

import com.base.router.facade.Postcard;

/**
 * A NavigationCallback whose subclasses override only the steps they care about.
 */
public abstract class NavCallback implements NavigationCallback {

    @Override
    public void onFound(Postcard postcard) {
    }

    @Override
    public void onLost(Postcard postcard) {
    }

    @Override
    public abstract void onArrival(Postcard postcard);

    @Override
    public void onInterrupt(Postcard postcard) {
    }
}

/*
 * Base Activity that, once its base context is attached, builds a HookResources over the same
 * assets, metrics and configuration and writes it into the mResources field by reflection; if that
 * fails, the original resources stay in use.
 */
package com.gs.base.res;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.gs.base.utils.Reflector;

public class HookResourcesActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // getResources reads through the base context, so this must run after
        // super.attachBaseContext.
        Resources res = getResources();
        HookResources newRes = new HookResources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
        try {
            Reflector.with(this)
                    .field("mResources")
                    .set(newRes);
        } catch (Reflector.ReflectedException e) {
            e.printStackTrace();
        }
    }
}

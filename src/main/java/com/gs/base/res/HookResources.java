/*
 * Swaps resolved color values for replacements held in ResMapping, both in getColor results and in
 * the raw data of TypedArrays built from attributes. Lookups are keyed by the resolved color
 * value, not by the resource id, so every resource that resolves to a mapped color changes.
 */
package com.gs.base.res;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.gs.base.utils.Reflector;

public class HookResources extends Resources {

    public HookResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        TypedArray array = super.obtainAttributes(set, attrs);
        try {
            // Reads the array's internal int buffer by reflection; a failure here, or a null
            // buffer, is swallowed and the array comes back as the framework built it.
            int[] mData = (int[]) Reflector.with(array)
                    .field("mData")
                    .get();
            if (mData.length < 2) {
                return array;
            }
            // Replace mapped color values in the raw attribute data
            for (int i = 1; i < mData.length; i++) {
                int type = mData[i - 1];
                int value = mData[i];
                // Each int is checked against the int before it; if that one lies in the color-int
                // type range and a replacement exists, the value is overwritten in place, so the
                // returned array yields the replacement.
                if (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT
                        && ResMapping.getInstance().hasValue(value)) {
                    mData[i] = ResMapping.getInstance().getValue(value);
                }
            }
        } catch (Exception ignore) {
        }
        return array;
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        int color = super.getColor(id);
        // E.g. after register(0xFFFF0000, 0xFF00FF00), a resource resolving to opaque red comes
        // back as opaque green.
        if (ResMapping.getInstance().hasValue(color)) {
            color = ResMapping.getInstance().getValue(color);
        }
        return color;
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        int color = super.getColor(id, theme);
        if (ResMapping.getInstance().hasValue(color)) {
            color = ResMapping.getInstance().getValue(color);
        }
        return color;
    }
}

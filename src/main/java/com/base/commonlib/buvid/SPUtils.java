/*
 * Stores values in the private SharedPreferences file "base_common_sp" and picks the typed getter
 * or setter from the runtime type of the default or value: Boolean, Integer, Long and Float keep
 * their type, and anything else is stored as its string form. The udid and buvid helpers build on
 * get and put with fixed keys.
 */
package com.base.commonlib.buvid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The SDK's one key-value store. get returns the stored value with the type of the default,
 * or the default when the key is absent.
 */
public class SPUtils {
    public static final String FILE_NAME = "base_common_sp";
    private static final String KEY_UDID = "udid";
    private static final String KEY_CUR_BUVID = "cur_buvid";
    private static final String KEY_OLD_BUVID = "old_buvid";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default chooses the getter, so get(ctx, "n", 0) calls getInt and returns an Integer. A
     * key stored with a different type makes SharedPreferences throw ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = preferences(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A null default reads the key as a string and returns null when it is absent; any other
        // object falls back to its string form as the default.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object == null) {
            // Putting null removes the key, so a later get returns the default.
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get in this process sees the new value right away.
        editor.apply();
    }

    public static String getUdid(Context context) {
        return (String) get(context, KEY_UDID, "");
    }

    public static void putUdid(Context context, String udid) {
        put(context, KEY_UDID, udid);
    }

    /**
     * Null until a buvid has been stored with putBuvid.
     */
    public static PersistEnv getBuvid(Context context) {
        String curBuvid = (String) get(context, KEY_CUR_BUVID, "");
        // An empty stored buvid counts as absent, so callers get null rather than an empty id.
        if (TextUtils.isEmpty(curBuvid)) {
            return null;
        }
        return new PersistEnv(curBuvid, (String) get(context, KEY_OLD_BUVID, ""));
    }

    /**
     * Writes the two keys one after the other; a null oldBuvid removes the old key instead of
     * storing "null".
     */
    public static void putBuvid(Context context, PersistEnv env) {
        put(context, KEY_CUR_BUVID, env.curBuvid);
        put(context, KEY_OLD_BUVID, env.oldBuvid);
    }
}

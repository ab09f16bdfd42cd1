/*
 * Keeps one udid string in a hidden file in the app's external files directory. init must run
 * first: until it finds that directory, sFile stays null, reads give "" and writes do nothing.
 * Every I/O error is swallowed, so callers only ever see "" or a silent no-op.
 */
package com.base.commonlib.udid;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A copy of the udid in a file on external storage, kept apart from the preferences; "" when the
 * file can't be read.
 */
public class IdExternalStorageCache {
    private static final String FILE_NAME = ".udid";
    private static File sFile;

    public static void init(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            // getExternalFilesDir gives null when shared storage is unavailable; the cache then
            // stays off.
            sFile = dir == null ? null : new File(dir, FILE_NAME);
        } catch (Throwable e) {
            sFile = null;
        }
    }

    public static String getUdid() {
        if (sFile == null || !sFile.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(sFile)) {
            byte[] bytes = new byte[(int) sFile.length()];
            int read = in.read(bytes);
            // trim drops stray whitespace or a trailing newline around the stored id.
            return read <= 0 ? "" : new String(bytes, 0, read, StandardCharsets.UTF_8).trim();
        } catch (Throwable e) {
            return "";
        }
    }

    public static void setUdid(String udid) {
        if (sFile == null || udid == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(sFile)) {
            out.write(udid.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable ignored) {
        }
    }
}

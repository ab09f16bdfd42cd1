/*
 * Looks for the substrings in XPOSED and SUBSTRATE in three places: installed package names, class
 * names on the current call stack, and file paths mapped into this process. getHook runs all three
 * checks, ORs each flag across them, and returns a map with one overall boolean and a text list of
 * which substrings were seen. Each check starts from a Hook with both flags false and only ever
 * sets a flag to true. checkMaps swallows its own errors and then reports nothing found.
 */
package com.base.commonlib.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A mutable pair of flags; the static checks build one each and set its public fields directly.
 */
public class Hook {
    /**
     * MAPS is also the result-map key for the detail list, and XPOSED and SUBSTRATE serve both as
     * the lowercase substrings matched and as the labels written into that list.
     */
    public static final String MAPS = "maps";
    public static final String XPOSED = "xposed";
    public static final String SUBSTRATE = "substrate";

    public boolean xposed = false;
    public boolean substrate = false;

    public Hook() {

    }

    public Hook(boolean xposed, boolean substrate) {
        this.xposed = xposed;
        this.substrate = substrate;
    }

    public boolean both() {
        return xposed && substrate;
    }

    public boolean either() {
        return xposed || substrate;
    }

    public boolean neither() {
        return !xposed && !substrate;
    }

    /**
     * The "xposed" entry is true if either substring was seen by any check, so a substrate-only
     * finding also sets it.
     */
    public static Map<String, Object> getHook(Context context) {
        Map<String, Object> result = new HashMap<>();
        Hook packages = checkPackage(context.getApplicationContext());
        Hook exceptionStack = checkExceptionStack();
        Hook maps = checkMaps();
        boolean xposed = packages.xposed|| exceptionStack.xposed || maps.xposed;
        boolean substrate = packages.substrate || exceptionStack.substrate || maps.substrate;
        result.put("xposed", xposed || substrate);
        List<String> details = new ArrayList<>();
        if (xposed) {
            details.add(XPOSED);
        }
        if (substrate) {
            details.add(SUBSTRATE);
        }
        // The labels are rendered as text, e.g. both found gives "[xposed, substrate]" and none
        // gives "[]".
        result.put(MAPS, Arrays.deepToString(details.toArray()));
        return result;
    }

    /**
     * Matching is a case-sensitive substring test on each installed package name; a null
     * PackageManager leaves both flags false.
     */
    public static Hook checkPackage(Context context) {
        Hook hook = new Hook(false, false);
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo applicationInfo : applicationInfos) {
                if (applicationInfo.packageName.contains(XPOSED)) {
                    hook.xposed = true;
                }
                if (applicationInfo.packageName.contains(SUBSTRATE)) {
                    hook.substrate = true;
                }
            }
        }
        return hook;
    }

    public static Hook checkExceptionStack() {
        Hook hook = new Hook(false, false);
        try {
            // Throwing and catching at once captures the current thread's call stack, so every
            // caller frame's class name can be scanned.
            throw new Exception("hook");
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            if (stackTraceElements != null) {
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    if (stackTraceElement.getClassName().contains(XPOSED)) {
                        hook.xposed = true;
                    }
                    if (stackTraceElement.getClassName().contains(SUBSTRATE)) {
                        hook.substrate = true;
                    }
                }
            }
        }
        return hook;
    }

    public static Hook checkMaps() {
        Hook hook = new Hook(false, false);
        try {
            HashSet<String> libraries = new HashSet<>();
            // /proc/<pid>/maps lists this process's memory mappings, one per line, with any
            // backing file path as the last space-separated field.
            String mapsName = "/proc/" + android.os.Process.myPid() + "/maps";
            BufferedReader bufferedReader = new BufferedReader(new FileReader(mapsName));
            String line = bufferedReader.readLine();

            while(line != null) {
                // Only lines for .so or .jar files are kept, and the set collapses the many
                // mappings of one file into a single path.
                if(!TextUtils.isEmpty(line) && (line.endsWith(".so") || line.endsWith(".jar"))) {
                    int lastSpace = line.lastIndexOf(" ");
                    // For a line ending in " /system/lib/libc.so" this keeps
                    // "/system/lib/libc.so".
                    libraries.add(line.substring(lastSpace + 1));
                }

                line = bufferedReader.readLine();
            }

            bufferedReader.close();
            Iterator<String> iterator = libraries.iterator();
            while(iterator.hasNext()) {
                String library = iterator.next();
                if (library.contains(XPOSED)) {
                    hook.xposed = true;
                }

                if (library.contains(SUBSTRATE)) {
                    hook.substrate = true;
                }
            }

        } catch(Exception e) {
        }
        // Flags are set only after the whole file is read, so an exception while reading returns
        // both flags false.
        return hook;
    }



}

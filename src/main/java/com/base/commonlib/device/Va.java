/*
 * Reports whether the app seems to run inside another app's container, from three signals: the
 * files directory path contains one of VA_PACKAGES, this package appears more than once among
 * installed packages, or more than one process under this app's user name in ps output has a
 * /data/data directory. checkVirtual ORs the three into "1" or "0" and adds the process names from
 * the ps check, which stay empty unless that check matched. execByRuntime runs a command and
 * returns its standard output as text.
 */
package com.base.commonlib.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 虚拟环境检测
 */
public class Va {
    public static final String VIRTUAL = "virtual";
    public static final String VIRTUAL_PROC = "virtual_proc";

    /**
     * Android builds a uid as userId × 100000 + appId, so division and remainder split it apart.
     */
    private static final int PER_USER_RANGE = 100000;
    private static final String PS = "ps";
    /**
     * Process names excluded from the ps results, since the ps command itself or a shell can run
     * under this uid.
     */
    private static String[] EXEC = { PS, "sh"};
    private static String[] VA_PACKAGES = {"com.bly.dkplat", "com.by.chaos", "com.lbe.parallel",
            "com.excelliance.dualaid", "com.lody.virtual", "com.qihoo.magic"};


    public static Map<String,String> checkVirtual(Context context) {
        boolean pathMatch = path(context);
        boolean packageMatch = packages(context);
        Pair<Boolean, List<String>> uidMatch = uid(context);
        Map<String,String> result = new HashMap<>();
        // The ORs bind tighter than ?:, so "1" means any of the three checks matched.
        result.put(VIRTUAL, pathMatch || packageMatch || uidMatch.first ? "1" : "0");
        result.put(VIRTUAL_PROC, Arrays.deepToString(uidMatch.second.toArray()));
        return result;
    }

    /**
     * 1.获取应用文件目录
     * 2.检测目录是否包含已知双开应用的包名
     */
    private static boolean path(Context context) {
        // A match means the private files path contains one of the listed package names.
        String path = context.getFilesDir().getPath();
        for (String vaPackage : VA_PACKAGES) {
            if (path.contains(vaPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 2.检测包名：已安装列表中本应用包名出现多于一次
     */
    private static boolean packages(Context context) {
        try {
            int count = 0;
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
                for (PackageInfo packageInfo: packageInfoList) {
                    if (packageName.equals(packageInfo.packageName)) {
                        count ++;
                    }
                }
                // Normally this package is listed exactly once, so only a second entry counts.
                return count > 1;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * 3.生成当前进程的用户名（u{userId}_a{appId - 10000}），用于在 ps 输出中查找同一用户的进程
     */
    private static String userName() {
        int uid = android.os.Process.myUid();
        // For example, uid 1010123 gives userId 10 and appId 10123, and appIndex 10123 − 10000 =
        // 123, so the name is "u10_a123".
        int userId = uid / PER_USER_RANGE;
        int appId = uid % PER_USER_RANGE;
        int appIndex = appId - android.os.Process.FIRST_APPLICATION_UID;
        return "u" + userId + "_a" + appIndex;
    }

    private static Pair<Boolean, List<String>> uid(Context context) {
        int count = 0;
        List<String> result = new ArrayList<>();
        String userName = userName();
        try {
            String psResult = execByRuntime(PS);
            if (!TextUtils.isEmpty(psResult)) {
                for (String line : psResult.split("\n")) {
                    // ps lines with this user name as a whole column are processes of the same
                    // uid, and the last column is taken as the process name.
                    if (Arrays.asList(line.trim().split("\\s+")).contains(userName)) {
                        // Takes the text after the last space; with no space lastIndexOf gives −1,
                        // max clamps it to 0, and the whole line is used.
                        String pkg = line.substring(Math.max(0, line.lastIndexOf(" "))).trim();
                        if (!Arrays.asList(EXEC).contains(pkg)) {
                            result.add(pkg);
                            try {
                                File data = new File("/data/data/" + pkg);
                                // Only processes with a /data/data directory of that name are
                                // counted, though all non-excluded names are listed.
                                if (data.exists()) {
                                    count ++;
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        // This app's own process accounts for one match, so a second one is needed.
        boolean va = count > 1;
        // The collected names are returned only when the check matched.
        return new Pair<>(va, va ? result : new ArrayList<String>());
    }

    public static String execByRuntime(String cmdStr) {
        Process process = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // exec splits the string on whitespace and runs it directly, not through a shell; only
            // standard output is read.
            process = Runtime.getRuntime().exec(cmdStr);
            inputStreamReader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);
            char[] c = new char[4096];
            int read;
            StringBuilder sb = new StringBuilder();
            // read returns −1 at end of stream, which ends the loop.
            while ((read = bufferedReader.read(c)) > 0) {
                sb.append(c, 0, read);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (process != null) {
                    process.destroy();
                }
            } catch (Throwable e) {
            }
        }
        // Reached only after an exception in exec or reading; the streams and the process are
        // closed in finally either way.
        return null;
    }
}

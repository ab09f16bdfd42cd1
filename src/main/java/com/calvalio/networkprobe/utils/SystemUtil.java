/*
 * Logs the calling process's open file descriptors by listing /proc/<pid>/fd and, on API 21 and
 * later, the target each descriptor entry links to.
 */
package com.calvalio.networkprobe.utils;

import android.os.Build;
import android.system.Os;
import android.util.Log;

import java.io.File;

public class SystemUtil {
    /**
     * 功能描述：获取当前文件描述符等信息
     */
    public static void getFd() {

        File fdDir = new File("/proc/" + android.os.Process.myPid() + "/fd/");

        File[] fds = fdDir.listFiles();
        Log.d("NetstatCheck", "[getFd]" + "pid=" + android.os.Process.myPid());
        Log.d("NetstatCheck", "[getFd]" + "fd number: " + fds.length);

        for (File fd : fds) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Log.d("NetstatCheck", "[getFd]" + fd.getAbsolutePath());
                    // Each fd entry is a symbolic link; readlink shows what it refers to, and a
                    // failure for one entry is printed without stopping the loop.
                    Log.d("NetstatCheck", "[getFd] link:" + Os.readlink(fd.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Assigns integer codes to device and app attributes and maps each code to the field name used for
 * it in each Scene, with Scene.DEFAULT as the fallback. The static block fills codeNameMap once at
 * class load, giving each code its own Scene-to-name map, and getAttriNameByCode reads it to pick
 * the scene-specific name or, when that is missing or empty, the default one. Several declared
 * codes get no table entry, and looking them up returns null.
 */
package com.base.commonlib.device;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AttriMapTable {
    /**
     * Codes are neither in numeric order nor contiguous; each value must stay unique because it is
     * the key in codeNameMap.
     */
    public static final int CODE_UDID = 101;
    public static final int CODE_CUR_BUVID = 102;
    public static final int CODE_OLD_BUVID = 103;
    public static final int CODE_IMEI = 104;
    public static final int CODE_MAC = 105;
    public static final int CODE_ANDROID_ID = 106;
    public static final int CODE_OAID = 107;
    public static final int CODE_MODEL = 108;
    public static final int CODE_BRAND = 109;
    public static final int CODE_DP = 110;
    public static final int CODE_NET = 111;
    public static final int CODE_OPERATOR = 112;
    public static final int CODE_SUPPORTED_ABIS = 113;
    public static final int CODE_IS_ROOT = 114;
    /**
     * Separate code from CODE_NET, yet given the same default name "net" in the table below.
     */
    public static final int CODE_NET_FOR_RISK = 125;
    public static final int CODE_OS_VER = 127;
    public static final int CODE_CPU_COUNT = 129;
    public static final int CODE_CPU_MODEL = 133;
    public static final int CODE_BOOT = 135;
    public static final int CODE_EMU = 136;
    public static final int CODE_SENSOR = 137;
    public static final int CODE_NETWORK_STATE = 139;
    public static final int CODE_MEM = 140;
    public static final int CODE_CPU_FREQ = 141;
    public static final int CODE_CPU_VENDOR = 142;
    public static final int CODE_SIM_STATE = 143;
    public static final int CODE_BRIGHTNESS = 144;
    public static final int CODE_PROPS = 145;
    public static final int CODE_SYS = 146;
    /**
     * Declared among the 14x codes but its value is 216; lookups use the value, not the position.
     */
    public static final int CODE_OS = 216;
    public static final int CODE_CAMERA_NUM = 154;
    public static final int CODE_CAMERA_PIXEL = 155;
    public static final int CODE_TOTAL_SPACE = 156;
    public static final int CODE_AXPOSED = 157;
    public static final int CODE_MAPS = 158;
    public static final int CODE_FILES = 159;
    public static final int CODE_VIRTUAL = 160;
    public static final int CODE_CAMERA_ZOOM = 168;
    public static final int CODE_FLASHLIGHT = 169;
    public static final int CODE_SCREEN_INCH = 170;
    public static final int CODE_TIME_ZONE = 171;
    public static final int CODE_LANG = 172;
    public static final int CODE_KERNEL_VER = 173;
    public static final int CODE_FINGERPRINT = 183;
    public static final int CODE_HARDWARE = 184;
    public static final int CODE_RADIO_VER = 185;
    public static final int CODE_PRODUCT = 186;
    public static final int CODE_IS_DEBUG = 189;
    public static final int CODE_LOCAL_IP = 191;
    public static final int CODE_APK_SIGN = 193;
    public static final int CODE_USER_AGENT = 195;
    public static final int CODE_APP_PACKAGE_NAME = 196;
    public static final int CODE_APP_VER_CODE = 198;
    public static final int CODE_APP_VER = 199;
    public static final int CODE_APP_NAME = 200;
    public static final int CODE_TIME_TAMP = 201;
    public static final int CODE_BAT_HEALTH = 205;
    public static final int CODE_BAT_LEVEL = 206;
    public static final int CODE_OS_API = 212;
    public static final int CODE_SD_SIZE = 210;
    public static final int CODE_SYS_BUILD_TIME = 211;
    public static final int CODE_CHANNEL_ID = 121;
    public static final int CODE_SERIAL = 213;
    public static final int CODE_MANUFACTURER = 218;
    public static final int CODE_SYS_VER = 217;
    public static final int CODE_DEVICE = 219;
    public static final int CODE_HOST = 220;
    public static final int CODE_BOARD = 221;
    public static final int CODE_BAND = 222;
    public static final int CODE_DISPLAY = 223;
    public static final int CODE_SIM_OPERATOR = 225;
    public static final int CODE_BD_ID = 238;
    public static final int CODE_UID = 166;
    /**
     * Far outside the other values, which does not matter since the table is a hash map keyed by
     * value.
     */
    public static final int CODE_BD_INFO = 888;


    /**
     * 所有属性和名字的映射表
     */
    private static Map<Integer, Map<Scene, String>> codeNameMap = new HashMap<>();

    static {
        // Each code gets a new map because codeNameMap keeps the reference it is given; reusing
        // one already registered would change that earlier code's names too.
        Map<Scene, String> nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "udid");
        codeNameMap.put(CODE_UDID, nameMap);

        nameMap = new HashMap<>();
        // DEFAULT and REPORT share one name while BUSINESS differs; RISK has no entry and falls
        // back to DEFAULT, so it also gets "buvid_local".
        nameMap.put(Scene.DEFAULT, "buvid_local");
        nameMap.put(Scene.BUSINESS, "cur_buvid");
        nameMap.put(Scene.REPORT, "buvid_local");
        codeNameMap.put(CODE_CUR_BUVID, nameMap);

        nameMap = new HashMap<>();
        // Codes with only a DEFAULT entry give the same name whatever scene is requested.
        nameMap.put(Scene.DEFAULT, "old_buvid");
        codeNameMap.put(CODE_OLD_BUVID, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "imei");
        codeNameMap.put(CODE_IMEI, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "mac");
        // Only RISK differs; BUSINESS and REPORT fall back to "mac".
        nameMap.put(Scene.RISK, "wifimac");
        codeNameMap.put(CODE_MAC, nameMap);

        nameMap = new HashMap<>();
        // All four scenes are set, giving three names: BUSINESS "android_id", RISK "adid", DEFAULT
        // and REPORT "a_id".
        nameMap.put(Scene.DEFAULT, "a_id");
        nameMap.put(Scene.BUSINESS, "android_id");
        nameMap.put(Scene.REPORT, "a_id");
        nameMap.put(Scene.RISK, "adid");
        codeNameMap.put(CODE_ANDROID_ID, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "oaid");
        codeNameMap.put(CODE_OAID, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "model");
        codeNameMap.put(CODE_MODEL, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "brand");
        codeNameMap.put(CODE_BRAND, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "dp");
        // RISK gets "screen"; every other scene falls back to "dp".
        nameMap.put(Scene.RISK, "screen");
        codeNameMap.put(CODE_DP, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "net");
        codeNameMap.put(CODE_NET, nameMap);

        nameMap = new HashMap<>();
        // Like CODE_CUR_BUVID, RISK is absent and resolves to the DEFAULT "oid".
        nameMap.put(Scene.DEFAULT, "oid");
        nameMap.put(Scene.BUSINESS, "operators");
        nameMap.put(Scene.REPORT, "oid");
        codeNameMap.put(CODE_OPERATOR, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "support_abis");
        codeNameMap.put(CODE_SUPPORTED_ABIS, nameMap);

        nameMap = new HashMap<>();
        // All four scenes are listed, though only BUSINESS and REPORT differ from the DEFAULT
        // "root".
        nameMap.put(Scene.DEFAULT, "root");
        nameMap.put(Scene.BUSINESS, "is_root");
        nameMap.put(Scene.REPORT, "is_root");
        nameMap.put(Scene.RISK, "root");
        codeNameMap.put(CODE_IS_ROOT, nameMap);

        nameMap = new HashMap<>();
        // Same default name as CODE_NET, so two codes resolve to "net".
        nameMap.put(Scene.DEFAULT, "net");
        codeNameMap.put(CODE_NET_FOR_RISK, nameMap);

        nameMap = new HashMap<>();
        // REPORT repeats the DEFAULT value, so only RISK changes the result, to "osver"; BUSINESS
        // falls back to "sys_ver".
        nameMap.put(Scene.DEFAULT, "sys_ver");
        nameMap.put(Scene.RISK, "osver");
        nameMap.put(Scene.REPORT, "sys_ver");
        codeNameMap.put(CODE_OS_VER, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "cpu_count");
        codeNameMap.put(CODE_CPU_COUNT, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "cpu_model");
        codeNameMap.put(CODE_CPU_MODEL, nameMap);

        nameMap = new HashMap<>();
        // RISK repeats the DEFAULT "boot"; only REPORT differs, as "boot_time".
        nameMap.put(Scene.DEFAULT, "boot");
        nameMap.put(Scene.RISK, "boot");
        nameMap.put(Scene.REPORT, "boot_time");
        codeNameMap.put(CODE_BOOT, nameMap);

        nameMap = new HashMap<>();
        // RISK gets "emu"; REPORT repeats the DEFAULT "is_emu", and BUSINESS falls back to it.
        nameMap.put(Scene.DEFAULT, "is_emu");
        nameMap.put(Scene.RISK, "emu");
        nameMap.put(Scene.REPORT, "is_emu");
        codeNameMap.put(CODE_EMU, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "sensor");
        codeNameMap.put(CODE_SENSOR, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "network");
        codeNameMap.put(CODE_NETWORK_STATE, nameMap);

        nameMap = new HashMap<>();
        // Only RISK differs, as "mem"; the other scenes resolve to "total_ram".
        nameMap.put(Scene.DEFAULT, "total_ram");
        nameMap.put(Scene.RISK, "mem");
        nameMap.put(Scene.REPORT, "total_ram");
        codeNameMap.put(CODE_MEM, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "cpu_freq");
        codeNameMap.put(CODE_CPU_FREQ, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "cpu_vendor");
        codeNameMap.put(CODE_CPU_VENDOR, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "sim");
        codeNameMap.put(CODE_SIM_STATE, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "brightness");
        codeNameMap.put(CODE_BRIGHTNESS, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "props");
        codeNameMap.put(CODE_PROPS, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "sys");
        codeNameMap.put(CODE_SYS, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "os");
        codeNameMap.put(CODE_OS, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "camcnt");
        codeNameMap.put(CODE_CAMERA_NUM, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "campx");
        codeNameMap.put(CODE_CAMERA_PIXEL, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "total_rom");
        codeNameMap.put(CODE_TOTAL_SPACE, nameMap);

        nameMap = new HashMap<>();
        // Only REPORT differs, as "is_axposed"; BUSINESS falls back to "axposed".
        nameMap.put(Scene.DEFAULT, "axposed");
        nameMap.put(Scene.RISK, "axposed");
        nameMap.put(Scene.REPORT, "is_axposed");
        codeNameMap.put(CODE_AXPOSED, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "maps");
        codeNameMap.put(CODE_MAPS, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "files");
        codeNameMap.put(CODE_FILES, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "virtual");
        codeNameMap.put(CODE_VIRTUAL, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "camzoom");
        codeNameMap.put(CODE_CAMERA_ZOOM, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "camlight");
        codeNameMap.put(CODE_FLASHLIGHT, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "screen_inch");
        codeNameMap.put(CODE_SCREEN_INCH, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "time_zone");
        codeNameMap.put(CODE_TIME_ZONE, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "lang");
        codeNameMap.put(CODE_LANG, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "kernel_ver");
        codeNameMap.put(CODE_KERNEL_VER, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "finger_print");
        codeNameMap.put(CODE_FINGERPRINT, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "hardware");
        codeNameMap.put(CODE_HARDWARE, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "radio_ver");
        codeNameMap.put(CODE_RADIO_VER, nameMap);

        nameMap = new HashMap<>();
        // From here to the end every code sets only DEFAULT.
        nameMap.put(Scene.DEFAULT, "is_debug");
        codeNameMap.put(CODE_IS_DEBUG, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "local_ip");
        codeNameMap.put(CODE_LOCAL_IP, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "user_agent");
        codeNameMap.put(CODE_USER_AGENT, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "pkg_name");
        codeNameMap.put(CODE_APP_PACKAGE_NAME, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "app_name");
        codeNameMap.put(CODE_APP_NAME, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "bat_state");
        codeNameMap.put(CODE_BAT_HEALTH, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "bat_level");
        codeNameMap.put(CODE_BAT_LEVEL, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "sd_memory");
        codeNameMap.put(CODE_SD_SIZE, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "build_time");
        codeNameMap.put(CODE_SYS_BUILD_TIME, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "osapi");
        codeNameMap.put(CODE_OS_API, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "serial");
        codeNameMap.put(CODE_SERIAL, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "manu");
        codeNameMap.put(CODE_MANUFACTURER, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "device");
        codeNameMap.put(CODE_DEVICE, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "host");
        codeNameMap.put(CODE_HOST, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "board");
        codeNameMap.put(CODE_BOARD, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "band");
        codeNameMap.put(CODE_BAND, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "display");
        codeNameMap.put(CODE_DISPLAY, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "sim_operator");
        codeNameMap.put(CODE_SIM_OPERATOR, nameMap);

        nameMap = new HashMap<>();
        nameMap.put(Scene.DEFAULT, "bd_id");
        codeNameMap.put(CODE_BD_ID, nameMap);

        nameMap = new HashMap<>();
        // Last entry; a code added later needs both a constant and a block here, or its lookups
        // return null.
        nameMap.put(Scene.DEFAULT, "bd_info");
        codeNameMap.put(CODE_BD_INFO, nameMap);
    }


    /**
     * 根据场景获取对应的属性名
     */
    public static String getAttriNameByCode(int code, Scene scene) {
        // The field is assigned at its declaration, so this guard only matters if it is later set
        // to null.
        if (codeNameMap == null) {
            return null;
        }

        // The int is autoboxed as the key; codes without a block, such as CODE_UID, CODE_APP_VER,
        // CODE_CHANNEL_ID or CODE_SYS_VER, return null here.
        Map<Scene, String> sceneNameMap = codeNameMap.get(code);
        if (sceneNameMap == null) {
            return null;
        }

        // A missing scene entry and an empty name both fall back to DEFAULT; e.g. code 105 with
        // Scene.BUSINESS finds nothing and returns "mac", while Scene.RISK returns "wifimac". A
        // null scene also misses and falls back.
        String name = sceneNameMap.get(scene);
        if (TextUtils.isEmpty(name)) {
            return sceneNameMap.get(Scene.DEFAULT);
        } else {
            return name;
        }
    }

    /**
     * 返回默认属性名
     */
    public static String getAttriNameByCode(int code) {
        // For a code whose only entry is DEFAULT, every scene gives this same result.
        return getAttriNameByCode(code, Scene.DEFAULT);
    }
}

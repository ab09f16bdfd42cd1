/*
 * Copies readings from battery-change broadcasts into public static strings that other code can
 * read at any time, keeping the last values received. Numbers are stored as decimal text, and the
 * health extra is turned into a short code string.
 */
package com.base.commonlib.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatterReceiver extends BroadcastReceiver {
    /**
     * Defaults hold until the first ACTION_BATTERY_CHANGED arrives; each field is static and so
     * shared by all receiver instances.
     */
    public static String batteryLevel = "0";
    public static String batteryHealth = "unknown";
    public static String batteryTemp = "0";
    public static String voltage = "0";
    public static String technology = "0";
    public static String scale = "0";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // A missing int extra yields 0, and a missing technology string becomes the text
            // "null" through concatenation; an exception stops the updates midway and keeps what
            // was already written.
            try {
                // Reset first so a health value the switch does not match, such as cold, leaves
                // "unknown" instead of the previous reading.
                batteryHealth = "unknown";
                // 获得电量
                batteryLevel = "" + intent.getIntExtra("level", 0);
                // 温度
                batteryTemp = "" + intent.getIntExtra("temperature", 0);
                // 电压
                voltage = "" + intent.getIntExtra("voltage", 0);
                // 电池的技术支持
                technology = "" + intent.getStringExtra("technology");
                // 获得电池的刻度范围
                scale = "" + intent.getIntExtra("scale", 0);
                // Five health constants map to "1" through "5"; a missing extra defaults to
                // UNKNOWN and so gives "1".
                switch (intent.getIntExtra("health",
                        BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        batteryHealth = "1";
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        batteryHealth = "2";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        batteryHealth = "3";
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        batteryHealth = "4";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        batteryHealth = "5";
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }

        }
    }

}

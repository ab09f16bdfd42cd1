/*
 * Callback base whose activity-result and permission-result methods do nothing until a subclass
 * overrides them.
 */
package com.calvalio.webcontainer.jsbridge;

import android.content.Intent;

public class HookActivityResult {

    public static abstract class Callback {
        public void onActivityResult(int resultCode, Intent data) {
            //由子类实现
        }

        public  void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
           //由子类实现
        }

    }
}

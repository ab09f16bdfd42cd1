/*
 * Keeps one shared list of integer codes, replaced wholesale by setBlackList and searched by value
 * in isAttriInBlack.
 */
package com.base.commonlib.device;

import java.util.ArrayList;
import java.util.List;

public class AttriBlackHelper {
    /**
     * 被屏蔽的属性Code列表
     */
    private static List<Integer> blackList = new ArrayList<>();

    /**
     * 设置被屏蔽的属性列表
     */
    public static void setBlackList(List<Integer> list) {
        blackList.clear();
        // A null list throws here.
        blackList.addAll(list);
    }

    /**
     * 判断当前属性是否被屏蔽
     */
    public static boolean isAttriInBlack(int code) {
        return blackList.contains(code);
    }

}

package com.taldatec.sone.util;

public class LogHelper {

    /**
     * 这里的所有log输出都用该类，当前不输出任何内容
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
    }
}

package com.prirorio.mnm_android_commons;

public class StringUtils {

    /**
     * True when the string is not null and not blank.
     */
    public static boolean verifyString(String string) {
        return string != null && !string.trim().isEmpty();
    }
}

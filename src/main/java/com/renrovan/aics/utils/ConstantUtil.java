package com.renrovan.aics.utils;

public class ConstantUtil {
    /**
     * Set by the kit's caller before messages are built.
     */
    public static class InitParams {
        public static String gameId;
        public static String accountToken;
        public static String udid;
        public static String gameLanguage;
    }
}

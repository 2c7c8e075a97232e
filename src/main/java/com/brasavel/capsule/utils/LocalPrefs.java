package com.brasavel.capsule.utils;

public class LocalPrefs {

    /**
     * Key sent with the place suggestion requests.
     */
    public static final String BAIDU_AK = "capsule";
}

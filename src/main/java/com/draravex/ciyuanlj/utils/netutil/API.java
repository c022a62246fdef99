/*
 * Holds two fixed base address strings for the backend, shared as public constants.
 */
package com.draravex.ciyuanlj.utils.netutil;

public class API {
    //后台网址
    public final static String MAINS_URL = "https://api.server.example/lvjing_ciyuan/";
    public final static String OTHER_URL = "https://media.server.example/lvjing_ciyuan/";
}

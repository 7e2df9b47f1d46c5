package com.zenvolio.core.config;

/**
 * The app's server address: one setting (string resource server_host); request paths are relative to it.
 */
public class Url {
    public static String HOST = "http://localhost:8080/";
    public static String App_SHARE_URL = HOST + "share/app";

    public static void setHost(String host) {
        HOST = host;
        App_SHARE_URL = host + "share/app";
    }
}

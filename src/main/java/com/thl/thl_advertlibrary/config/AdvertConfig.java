package com.thl.thl_advertlibrary.config;

/**
 * Ad library settings: the ad-config server's address (set by RootApp) and the debug switch.
 */
public class AdvertConfig {
    public static String GENERAL_HOST_BUSS;
    public static boolean DEBUG = false;
}

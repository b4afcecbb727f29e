package com.thl.thl_advertlibrary.callback;

/**
 * The app's user state handed to the ad library (AdSdkConfig.init → AdvertConfig.initAdvert).
 */
public interface IUserinfo {
}

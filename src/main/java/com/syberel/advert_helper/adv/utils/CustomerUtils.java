/*
 * Builds a customer-service chat URL and opens it in Fhad_WebPageActivity. contactCustomer takes
 * the agent's id, name, avatar and image flag from the app config, or fixed defaults when no
 * config exists. getContactUrl fills any still-empty field with a default and adds the app name,
 * channel, device id, package name and version from AppBuildConfig.
 */
package com.syberel.advert_helper.adv.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AppBuildConfig;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

public class CustomerUtils {
    public static final String BASE_URL_SCAT = "http://oss.customer-service.example";

    /**
     * 获取跳转到客服聊天界面的url
     */
    private static String getContactUrl(String customId, String customNickname, String customAvatar, String userId, String nickname, String avatar, int customImg) {
        // The app name also feeds the default agent nickname, and the device id feeds the default
        // user id.
        String appName = AppBuildConfig.getInstance().getAppName(Utils.getApp());
        String channel = AppBuildConfig.getInstance().getChannel();
        String deviceId = AppBuildConfig.getInstance().getCustomDeviceID(Utils.getApp());

        //参数为空时使用默认值
        if (TextUtils.isEmpty(customId)) {
            // Values count as empty when they are null or "", per TextUtils.isEmpty.
            customId = "11556";
        }
        if (TextUtils.isEmpty(customNickname)) {
            customNickname = appName + "客服";
        }
        if (TextUtils.isEmpty(customAvatar)) {
            customAvatar = "https://resource.chat-assets.example/chat/imgs/ic_kefu.png";
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = "游客";
        }
        if (TextUtils.isEmpty(userId)) {
            // A device id of abc gives the user id 游客_abc.
            userId = "游客_" + deviceId;
        }
        if (TextUtils.isEmpty(avatar)) {
            avatar = "https://resource.chat-assets.example/chat/imgs/ic_yonghu.png";
        }
        // Each string is escaped with Uri.encode; customImg is an int and is appended as it is.
        String url = BASE_URL_SCAT + "/chat-client/index.html?user_id=" + Uri.encode(userId) +
                "&device_id=" + Uri.encode(deviceId) +
                "&avatar=" + Uri.encode(avatar) +
                "&nickname=" + Uri.encode(nickname) +
                "&package_name=" + Uri.encode(AppBuildConfig.getInstance().getPackageName()) +
                "&custom_id=" + Uri.encode(customId) +
                "&custom_nickname=" + Uri.encode(customNickname) +
                "&custom_avatar=" + Uri.encode(customAvatar) +
                "&app_name=" + Uri.encode(appName) +
                "&app_version=" + Uri.encode(AppBuildConfig.getInstance().getVersionName()) +
                "&channel=" + Uri.encode(channel) +
                "&custom_img=" + customImg +
                "&android_req_permission=1";

        return url;
    }

    /**
     * 联系客服
     */
    public static void contactCustomer(Activity activity, String userId, String nickname, String avatar) {
        // A null config selects the fallback branch with fixed agent details.
        FreeTimeModel appConfig = AppConfigUtils.INSTANCE.getAppConfig();
        if (appConfig != null) {
            // String.valueOf turns the numeric custom_id into text, so it is never empty here.
            // Empty nickname or avatar values from the config still fall back to the defaults in
            // getContactUrl.
            String customeId = String.valueOf(appConfig.custom_id);
            String custom_nickname = appConfig.custom_nickname;
            String custom_avatar = appConfig.custom_avatar;
            int custom_img = appConfig.custom_img;
            // Returns without opening anything when the activity is null, finishing or destroyed.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            String contactUrl = getContactUrl(customeId, custom_nickname, custom_avatar, userId, nickname, avatar, custom_img);
            Log.d("联系客服", contactUrl);
            // Posting to the UI thread lets callers start the page from a background thread.
            activity.runOnUiThread(() -> Fhad_WebPageActivity.openActivity(activity, contactUrl, "联系客服"));
        } else {
            String customeId = String.valueOf(11556);
            String custom_nickname = "客服";
            String custom_avatar = "https://resource.chat-assets.example/chat/imgs/ic_kefu.png";
            // The image flag is fixed at 0 when no config is available.
            String contactUrl = getContactUrl(customeId, custom_nickname, custom_avatar, userId, nickname, avatar, 0);
            Log.d("联系客服", "未分配客服信息,连接到默认客服。。。");
            Log.d("联系客服", contactUrl);
            activity.runOnUiThread(() -> Fhad_WebPageActivity.openActivity(activity, contactUrl, "联系客服"));
        }
    }

}

/*
 * Central constants: string keys for passing values between screens, numeric limits and a request
 * code, plus two album-entry methods whose bodies are empty so calling them has no effect.
 */
package com.garsatro.photomaster.config;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class RootConfig {
    public static final String UMENG_CHANNEL = "UMENG_CHANNEL";
    public static final String SELECT_RESULT = "select_result";
    public static final String SELECT_NAME = "select_name";
    /**
     * The key text is "select_video", which differs from the constant's name; senders and readers
     * must both use the constant.
     */
    public static final String SELECT_TYPE = "select_video";
    public static final String SELECT_PICS = "select_pics";
    public static final String EXPORT_PICS = "export_pics";

    /**
     * Like the other keys, only the string value matters, so two constants must never share a
     * value.
     */
    public static final String SELECT_FOLDER = "select_folder";

    //是否去跳转计算器
    public static final String FROM_CALCULATOR = "from_calculator";

    //跳转发送首页，要根据那个按钮进入发送页面
    public static final String NEXTACTIONKEY = "next_action_key";

    //跳转发送首页，发送的包
    public static final String SEND_MODEL = "send_model";

    public static final String LOGIN_TOKEN = "login_token";

    public static final int PHOTOSELECTCODE = 18;


    // 进入相册页面：当前为空实现
    public static void goAlbum(Activity activity, boolean flag) {
    }

    // 进入相册页面：当前为空实现
    public static void goAlbum(Fragment fragment, boolean flag) {
    }


    //最多选择文件个数
    public static final int SELECT_MAX = 5;


    public static final int DIALOG_WIDTH = 300;

    public static final int PASSWORD_LENG_MAX = 4;
}

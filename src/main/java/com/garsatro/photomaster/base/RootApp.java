/*
 * Application subclass that sets up shared services during the base App's plugin-init hook. It
 * stores itself as a static singleton and initializes LitePal. It registers the same package,
 * version, code and channel with the advert library and PackageUtil, plugs GlideImageLoader into
 * the image picker and sets the advert host. It also caches the screen size. getInstance returns
 * null until that hook has run.
 */
package com.garsatro.photomaster.base;

import android.app.Activity;
import android.util.DisplayMetrics;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.utils.PackageUtil;

import com.meltenix.imagepicker.base.SystemContext;
import com.rx.img.RxImagePicker;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.config.AppBuildConfig;

import org.litepal.LitePal;

public class RootApp extends App {
    public static RootApp app;
    public static int screenWidth;
    public static int screenHeight;

    @Override
    protected void initDatabaseAndOtherPlugin() {
        app = this;
        LitePal.initialize(this);

        AppBuildConfig.init("com.michurou.screenrec", "8.30.138",
                2024052038, "yingyongbao");
        PackageUtil.init("com.michurou.screenrec", "8.30.138",
                2024052038, "yingyongbao");
        // The image picker's context is set before RxImagePicker starts using the Glide loader.
        SystemContext.init(this);
        RxImagePicker.init(new GlideImageLoader());

        AdvertConfig.GENERAL_HOST_BUSS = "http://ads.example:8080";
        // Width and height are read in pixels once at startup and are not refreshed when the
        // display changes.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void back2App(Activity activity) {
        super.back2App(activity);
    }

    @Override
    protected void leaveApp(Activity activity) {
        super.leaveApp(activity);
    }

    public static RootApp getInstance() {
        return app;
    }
}

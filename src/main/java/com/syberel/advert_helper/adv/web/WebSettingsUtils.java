/*
 * Static helpers that mutate a caller's WebSettings and WebView in place with a fixed
 * configuration; the two methods are independent and keep no state.
 */
package com.syberel.advert_helper.adv.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebSettingsUtils {

    public static void initWebSettings(WebSettings settings) {
        // 关闭缩放
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        // 关闭概览模式和宽视口
        settings.setLoadWithOverviewMode(false);
        // Without a wide viewport, the layout width follows the view's width rather than a page's
        // viewport meta tag.
        settings.setUseWideViewPort(false);
        // 打开JS开关，单列布局
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Lets page scripts call window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持文件访问
        settings.setAllowContentAccess(true);
        // Pages loaded from file URLs may still be shown, but their scripts cannot read other
        // files or cross-origin content.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        // 开启数据库、表单和DOM存储
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(true);
        settings.setDomStorageEnabled(true);
        // 支持图片显示
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        // 设置默认编码
        settings.setDefaultTextEncodingName("utf-8");
        // 设置默认的字体大小
        settings.setDefaultFontSize(18);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public static void initWebViewConfig(WebView view) {
        // 滚动相关配置
        view.setScrollContainer(false);
        // With overlay off, scrollbars take their own space instead of drawing over page content.
        view.setHorizontalScrollbarOverlay(false);
        view.setVerticalScrollbarOverlay(false);
    }
}

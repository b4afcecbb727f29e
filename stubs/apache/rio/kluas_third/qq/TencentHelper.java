// Stand-in for the kluas_third QQ wrapper class apache.rio.kluas_third.qq.TencentHelper. No QQ SDK
// is here: sign-in and share answer onFailed with a message (on the main thread); openQQ starts
// the QQ app only when one is installed, else it says so.
package apache.rio.kluas_third.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class TencentHelper {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static void openQQ(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        if (intent == null) {
            Toast.makeText(context, "未安装QQ，请先安装QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void toTencentlogin(Activity activity, TencentListener listener) {
        fail(listener, "QQ登录暂不可用");
    }

    public static void toTencentShare(Activity activity, TencentListener listener, Bundle params) {
        if (params == null || TextUtils.isEmpty(params.getString("targetUrl"))) {
            fail(listener, "分享内容不完整");
        } else {
            fail(listener, "QQ分享暂不可用");
        }
    }

    private static void fail(TencentListener listener, String message) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailed(new Exception(message)));
        }
    }
}

// Stand-in for the kluas_third Alipay wrapper class apache.rio.kluas_third.alipay.AlipayUtils. No
// Alipay app or SDK is here, so a payment never completes: it answers, as Alipay does, with an
// AliPayEvent on EventBus, status "6001" (not paid, cancelled) for an order string, "4000"
// (failed) for an empty one. It never answers paid.
package apache.rio.kluas_third.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import apache.rio.kluas_third.alipay.event.AliPayEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AlipayUtils {
    private static final String TAG = "AlipayUtils";

    public static void ailiPay(String orderInfo, Activity activity) {
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(orderInfo)) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "支付未完成");
        }
        result.put("result", "");
        Log.d(TAG, "ailiPay " + orderInfo + " -> " + result.get("resultStatus"));
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new AliPayEvent(result)));
    }
}

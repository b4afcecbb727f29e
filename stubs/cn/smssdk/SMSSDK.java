// Stand-in for the MobTech SMS SDK class cn.smssdk.SMSSDK. No SMS leaves the machine: a request
// makes a random 4-digit code for that number, writes it to the log (tag "SMSSDK", "code for
// <phone>: <code>") as the text message would carry it, and answers "sent"; a submitted code is
// checked against it and answers through the registered EventHandlers (RESULT_COMPLETE, or
// RESULT_ERROR with the SDK's error text).
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SMSSDK {
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    private static final String TAG = "SMSSDK";

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
            handler.onRegister();
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        if (HANDLERS.remove(handler)) {
            handler.onUnregister();
        }
    }

    public static void unregisterAllEventHandler() {
        for (EventHandler handler : HANDLERS) {
            unregisterEventHandler(handler);
        }
    }

    public static void getVerificationCode(String country, String phone) {
        if (!validPhone(country, phone)) {
            fail(EVENT_GET_VERIFICATION_CODE, 603, "手机号码格式错误");
            return;
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CODES.put(key(country, phone), code);
        Log.i(TAG, "code for " + phone + ": " + code);
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent = CODES.get(key(country, phone));
        if (sent == null || !sent.equals(code)) {
            fail(EVENT_SUBMIT_VERIFICATION_CODE, 468, "需要校验的验证码错误");
            return;
        }
        CODES.remove(key(country, phone));
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", country);
        data.put("phone", phone);
        dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
    }

    private static boolean validPhone(String country, String phone) {
        if (phone == null) {
            return false;
        }
        return "86".equals(country) ? phone.matches("1\\d{10}") : phone.matches("\\d{5,15}");
    }

    private static String key(String country, String phone) {
        return country + ":" + phone;
    }

    private static void fail(int event, int status, String detail) {
        dispatch(event, RESULT_ERROR, new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}"));
    }

    private static void dispatch(int event, int result, Object data) {
        for (EventHandler handler : HANDLERS) {
            handler.afterEvent(event, result, data);
        }
    }
}

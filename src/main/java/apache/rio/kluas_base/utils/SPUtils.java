/*
 * Wraps SharedPreferences for app flags, counters and the saved login state. The generic put and
 * get choose the typed editor call or getter from the runtime type of the value or default, and
 * both work on the "screen_record" file. getInt and putInt use a separate "MyAppPrefs" file, so a
 * key written through one pair is not seen by the other. The user is stored as LoginBean.toString
 * JSON under LOGIN_INFO, and every user accessor calls getUser, which reads and parses that JSON
 * again on each call. Methods that use App.mContext need it to be set before they are called.
 */
package apache.rio.kluas_base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.bean.LoginBean;

import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {
    private static final String TAG = SPUtils.class.getSimpleName();
    public static String IS_Mark_ERASE_GUIDE_Not_SHOW = "is_mark_erase";
    public static final String LOGIN_INFO = "login_info";
    private static final String FILE_NAME = "screen_record";
    public static final String USER_ID = "user_id";
    public static final String VERSION_NAME = "version_name";
    public static final String TOKEN = "token";
    public static final String SHARE_INFO = "share_info";
    public static final String SP_VIDEO = "lp_video_sync";
    public static final String ADV_LAUNCH_NUM = "ADV_LAUNCH_NUM";
    public static final String KEY_SECRET_VAULT_PASSWORD_PASS = "jmxc_yzm";
    public static final String IS_PWD_SET = "is_pwd_set";
    public static final String SHOW_PWD_NOTIFY = "show_pwd_notify";
    public static final String IS_SHOW_PWD = "is_show_pwd";
    public static final String DIALOG_DELETE = "dialog_delete";
    public static final String DIALOG_EXPORT = "dialog_export";
    public static final String DIALOG_DISGUISE = "dialog_disguise";

    public static final String IS_FIRST = "is_first";
    public static final String SHOW_POLICY = "show_policy";
    public static final String ENCODE_NUM = "encode_num";
    public static final String IS_FROM_BACKGROUND = "is_from_background";
    public static final String IS_SHOW_FLOAT = "is_show_float";



    // 获取SharedPreferences
    private static SharedPreferences getSharedPreferences(Context context) {
        // This is a different file from FILE_NAME, so these int values are not visible to get,
        // contains, getAll or clear.
        return context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
    }

    // 获取int值
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getInt(key, defaultValue);
    }

    // 保存int值
    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = getSharedPreferences(context);
        // apply() writes to disk asynchronously, but a following getInt already sees the new
        // value.
        prefs.edit().putInt(key, value).apply();
    }

    //是否处于后台
    public static boolean getBackGroundState(Context context) {
        // The cast works because a Boolean default makes get call getBoolean. A value stored under
        // this key with another type makes getBoolean throw ClassCastException.
        return ((boolean) get(context.getApplicationContext(), SPUtils.IS_FROM_BACKGROUND, false));
    }
    public static void setBackGroundState(Context context,boolean isBackground) {
        put(context.getApplicationContext(), SPUtils.IS_FROM_BACKGROUND, isBackground);
    }

    //floatview show state
    public static boolean getShowFloatSate(Context context) {
        return ((boolean) get(context.getApplicationContext(), SPUtils.IS_SHOW_FLOAT, false));
    }
    public static void setShowFloatState(Context context,boolean isShow) {
        put(context.getApplicationContext(), SPUtils.IS_SHOW_FLOAT, isShow);
    }



    /*
     * Read user info
     * */
    public static LoginBean getUser() {
        // The default is an empty bean's JSON, so a user never saved parses to uid 0, isVip false,
        // and string fields holding the literal "null" (from toString), not Java null.
        String logInfoJson = (String) get(App.mContext, LOGIN_INFO, new LoginBean().toString());
        Gson gson = new Gson();
        LoginBean loginInfo = gson.fromJson(logInfoJson, LoginBean.class);
        return loginInfo;
    }

    public static void saveUser(LoginBean information) {
        // The merge below yields the same state as information. What is stored is its toString
        // JSON, with only nickname and avatar escaped.
        Log.d(TAG, "login info: uid=" + information.getUid());
        String logInfoJson = (String) get(App.mContext, LOGIN_INFO, new LoginBean().toString());
        Gson gson = new Gson();
        // Every field of the bean is copied over the stored one.
        LoginBean loginInfo = gson.fromJson(logInfoJson, LoginBean.class);
        loginInfo.setUid(information.getUid());
        loginInfo.setMobile(information.getMobile());
        loginInfo.setNickname(information.getNickname());
        loginInfo.setAvatar(information.getAvatar());
        loginInfo.setToken(information.getToken());
        loginInfo.setIsVip(information.getIsVip());
        loginInfo.setVipExpireDate(information.getVipExpireDate());
        loginInfo.setVipExpireText(information.getVipExpireText());
        loginInfo.setAvailable_times(information.getAvailable_times());
        loginInfo.setLogin_type(information.getLogin_type());
        loginInfo.setInvite(information.getInvite());
        put(App.mContext, LOGIN_INFO, loginInfo.toString());
        Lg.d(TAG, loginInfo.toString());
    }

    public static void clearLogin() {
        // Writing the empty bean's JSON, not removing the key, leaves uid 0, so isLogin turns
        // false while getUser still parses a bean.
        put(App.mContext, LOGIN_INFO, new LoginBean().toString());
    }

    public static String getUserId() {
        // Gives "0" when nobody is logged in.
        return getUser().getUid() + "";
    }

    public static String getToken() {
        return getUser().getToken();
    }

    public static boolean isVip() {
        return getUser().getIsVip();
    }

    public static boolean isLogin() {
        // uid stays 0 until LoginBean.updateLogin sets the server's user id and saveUser stores
        // it.
        return getUser().getUid()!= 0;
    }

    public static boolean isBindUser() {

        LoginBean loginBean = getUser();
        if (loginBean != null) {
            String loginType = loginBean.getLogin_type();
            // "null" is how a null login_type comes back after the toString and Gson round trip.
            // Bound means a real type other than "skip": for example "wechat" gives true, while
            // "skip", "SKIP", "null" or empty give false.
            if (!TextUtils.isEmpty(loginType) && !"null".equalsIgnoreCase(loginType)) {
                return !loginBean.getLogin_type().equalsIgnoreCase("skip") ? true : false;
            }
        }
        return false;
    }

    public static String getHeader() {
        return getUser().getAvatar();
    }
    public static String getVipDate() {
        return getUser().getVipExpireDate();
    }
    public static String getUserName(){
        // Stays null when neither a mobile nor a nickname is usable.
        String userName =null;
        LoginBean loginBean = getUser();
        String mobile = loginBean.getMobile();
        // Mobile wins over nickname. The literal "null" check catches fields that were null when
        // the bean was serialized.
        if(!TextUtils.isEmpty(mobile) &&!"null".equalsIgnoreCase(mobile)){
            userName = mobile;
        }else{
            String nickname = loginBean.getNickname();
            if(!TextUtils.isEmpty(nickname) &&!"null".equalsIgnoreCase(nickname)){
                userName = nickname;
            }
        }
        return userName;

    }


    //get encode num
    public static int getEncodeNum(){
        // The Integer default routes get to getInt, so the unboxing cast holds as long as the key
        // only ever stores ints.
        return (int) get(App.mContext, ENCODE_NUM, 0);
    }
    //add encode
    public static void addEncodeNum(){
        int mEncodeNum = (int) get(App.mContext, ENCODE_NUM, 0);
        put(App.mContext, ENCODE_NUM, ++mEncodeNum);
    }
    //del encode
    public static void subEncodeNum(){
        int mEncodeNum = (int) get(App.mContext, ENCODE_NUM, 0);
        // The counter never goes below zero: 5 becomes 4, 1 becomes 0, and 0 or a negative value
        // is set to 0.
        if(mEncodeNum > 1){
            put(App.mContext, ENCODE_NUM, --mEncodeNum);
        }else {
            put(App.mContext, ENCODE_NUM, 0);
        }
    }

    /**
     * 判断解锁保险箱
     */
    public static boolean isPassed(Context context) {
        // Reads false until setPassReslut has stored a result.
        return (boolean) get(context.getApplicationContext(), KEY_SECRET_VAULT_PASSWORD_PASS, false);
    }

    public static void setPassReslut(Context context,boolean isPassed) {
        put(context.getApplicationContext(), KEY_SECRET_VAULT_PASSWORD_PASS, isPassed);
    }

    /**
     * mark -> lp首次同步标记
     */
    public static boolean isFirstSyncLp(Context context) {
        // The default is true, so the first sync is treated as pending until setFirstSyncLp(false)
        // is stored.
        boolean isPassed = (boolean) get(context.getApplicationContext(), SP_VIDEO, true);
        return isPassed;
    }

    public static void setFirstSyncLp(Context context, boolean isFirst) {
        put(context.getApplicationContext(), SP_VIDEO, isFirst);
    }



    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The branch is chosen by runtime type. Any other type, such as Double, is stored as its
        // toString text (1.5 becomes "1.5"), and a null object throws NullPointerException at
        // toString.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // The default's type picks the getter. A null default, or a type with no branch, returns
        // null, and callers that cast the result to a primitive then throw NullPointerException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // Only removes the key from "screen_record"; a key of the same name in "MyAppPrefs" is
        // untouched.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clears every key in "screen_record", including LOGIN_INFO and the counters, but nothing
        // in "MyAppPrefs".
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // The returned map covers only the "screen_record" file.
        return sp.getAll();
    }


    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * The apply method is looked up once when the class is first used, and every call reuses
         * the result.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                // getMethod finds only a public method; if none exists the exception is swallowed
                // and null is returned.
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply() queues the write asynchronously. The early return keeps commit()
                    // from also running.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // This runs when apply() was not found or the reflective call threw. commit() writes
            // synchronously on the calling thread.
            editor.commit();
        }
    }
}

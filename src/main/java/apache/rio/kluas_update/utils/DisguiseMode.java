/*
 * Switches the app's launcher entry among activity aliases by leaving exactly one name from the
 * list enabled and the rest disabled. It also stores the chosen index in preferences under
 * SPUtils.IS_DISGUISE_MODE, where index 0 is the default and any other value means disguise mode.
 */
package apache.rio.kluas_update.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class DisguiseMode {

    //切换不同此列表中的字符串，其他不变即可实现图标和应用名称切换
    private static final String[] names = {
            ".SplashActivity"
            , ".Disguise1"
            , ".Disguise2"
            , ".Disguise3"
            , ".Disguise4"
            , ".Disguise5"
            , ".Disguise6"
            , ".Disguise7"
            , ".Disguise8"
            , ".Disguise9"
            , ".Disguise10"
            , ".Disguise11"
            , ".Disguise12"};


    /**
     * 设置别名（ activity-alias ）
     *
     * @param ctx    上下文
     * @param select 选择的下标
     *               {@link #names}
     */
    public static void setAlias(Context ctx, int select) {

        // The index is saved before the components change; select must be 0 to 12, one of the 13
        // names, or the array access below throws.
        SPUtils.put(ctx, SPUtils.IS_DISGUISE_MODE, select);
        int num = DisguiseMode.names.length;

        PackageManager packageManager = ctx.getPackageManager();

        // The target is enabled before the others are disabled, so the app is never left with
        // every alias off at once; DONT_KILL_APP keeps the running process alive.
        packageManager.setComponentEnabledSetting(new ComponentName(ctx, ctx.getPackageName() + DisguiseMode.names[select]),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        for (int i = 0; i < num; i++) {
            if (select != i) {
                packageManager.setComponentEnabledSetting(new ComponentName(ctx, ctx.getPackageName() + DisguiseMode.names[i]),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

}

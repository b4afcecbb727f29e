package apache.rio.kluas_update.utils;

/**
 * Static access to the app identity held by kluas_base PackageUtil (one store).
 */
public class PackageUtil {

    public static String getPackageName() {
        return apache.rio.kluas_base.utils.PackageUtil.getInstance().getPackageName();
    }
}

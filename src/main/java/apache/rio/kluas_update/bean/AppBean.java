package apache.rio.kluas_update.bean;

import com.google.gson.Gson;

/**
 * The newest version the update server holds. isUpdate: "1" download at once, "0" ask the user,
 * "2" update through an app market; isOut "1": no prompt. marketPackages is a comma list of market
 * package names; md5 is the lowercase hex digest of the file at appUrl.
 */
public class AppBean {
    private int versionCode;
    private String version;
    private String description;
    private String versionTime;
    private String appUrl;
    private String isUpdate;
    private String isOut;
    private String marketPackages;
    private String md5;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getVersionTime() {
        return versionTime;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getIsOut() {
        return isOut;
    }

    public String getMarketPackages() {
        return marketPackages;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

// Stand-in for the kluas_third bean apache.rio.kluas_third.qq.bean.ShareBean: what the app shares
// (title, description, url, icon); toString gives the JSON the app stores and reads back.
package apache.rio.kluas_third.qq.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

public class ShareBean {
    private String title;
    private String description;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(title) || TextUtils.isEmpty(url);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

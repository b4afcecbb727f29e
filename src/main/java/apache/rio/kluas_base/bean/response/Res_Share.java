package apache.rio.kluas_base.bean.response;

import com.google.gson.Gson;

/**
 * The data of /api/shareConfig. MineFragment caches toString and reads it back as a ShareBean,
 * so the field names are the ShareBean ones.
 */
public class Res_Share {
    private String title;
    private String description;
    private String url;
    private String icon;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

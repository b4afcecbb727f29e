package apache.rio.kluas_base.bean.response;

import com.google.gson.Gson;

/**
 * The data of /api/order with pay_type "ali": the order string handed to Alipay.
 */
public class Res_ali {
    private String link;

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

/*
 * Read-only package entry. price and origin are kept as the strings sent, so any arithmetic on
 * them needs parsing first.
 */
package apache.rio.kluas_base.bean.response;

/**
 * One VIP package of /api/getConfig type "price".
 */
public class Res_vipConfig {
    private String config_id;
    private String title;
    private String price;
    private String origin;

    public String getConfig_id() {
        return config_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getOrigin() {
        return origin;
    }
}

package apache.rio.kluas_base.bean.response;

/**
 * The data of /api/shopOrder; no caller reads its fields.
 */
public class Res_shopOrder {
}

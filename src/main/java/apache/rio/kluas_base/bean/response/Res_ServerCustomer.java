package apache.rio.kluas_base.bean.response;

/**
 * The data of /api/getConfig type "contact"; no caller reads its fields.
 */
public class Res_ServerCustomer {
}
